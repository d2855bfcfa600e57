/*
 * Entry point the game calls. init hands everything to SDKManager, and the other methods forward
 * to the report manager or to the cloud plugin that init set up.
 */
package com.ey.sdk.base.pub;

import android.app.Activity;

import com.ey.sdk.base.ad.manager.ReportManager;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.plugins.cloud.IBCloud;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONObject;

/**
 * The game's door to the SDK.
 */
public class EasyPlatform {

    private static volatile EasyPlatform instance;

    public static EasyPlatform getInstance() {
        if (instance == null) {
            synchronized (EasyPlatform.class) {
                if (instance == null) {
                    instance = new EasyPlatform();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, JSONObject config, IAdListener adListener) {
        SDKManager.getInstance().init(activity, config, adListener);
    }

    public void trackUserSet(String extra) {
        // extra goes through to ReportManager unchanged.
        ReportManager.getInstance().trackUserSet(extra);
    }

    public String getCloudConfig(String key) {
        // Null before init, or when no plugin is an IBCloud, so no key can be read then.
        IBCloud cloud = SDKManager.getInstance().getCloud();
        return null == cloud ? null : cloud.getCloudConfig(key);
    }
}
