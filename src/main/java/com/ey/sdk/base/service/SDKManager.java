/*
 * Holds the SDK's start state and config. init stores the activity, replaces the default config
 * when one is given, and creates the ads. It then builds each plugin by class name, offers it to
 * the report, push and attribution managers, and, if the plugin is an IBCloud, starts it and
 * requests the cloud config. The cloud answer goes to BannerController together with the default
 * config. Other classes read the main activity, the config flags and the cloud plugin through the
 * getters.
 */
package com.ey.sdk.base.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.ad.manager.AdManager;
import com.ey.sdk.base.ad.manager.AdPluginRouter;
import com.ey.sdk.base.ad.manager.BannerController;
import com.ey.sdk.base.ad.manager.PluginInfo;
import com.ey.sdk.base.ad.manager.PushManager;
import com.ey.sdk.base.ad.manager.ReportManager;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.cloud.IBCloud;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDKManager {

    private static volatile SDKManager instance;
    private Activity mainActivity;
    /**
     * Starts empty, so every flag reads its default until init replaces it with default_config.
     */
    private JSONObject sdkConfig = new JSONObject();
    private IBCloud cloud;
    private long lastLoginTime;

    public static SDKManager getInstance() {
        if (instance == null) {
            synchronized (SDKManager.class) {
                if (instance == null) {
                    instance = new SDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * activity and config must be non-null. All ads are created before any plugin, and plugins are
     * handled in config order.
     */
    public void init(Activity activity, JSONObject config, IAdListener adListener) {
        this.mainActivity = activity;
        this.lastLoginTime = System.currentTimeMillis();
        JSONObject defConfig = config.optJSONObject("default_config");
        if (null != defConfig) {
            sdkConfig = defConfig;
        }
        AdManager.getInstance().initAds(activity, config.optJSONArray("ads"), adListener);

        Context context = activity.getApplicationContext();
        JSONArray plugins = config.optJSONArray("plugins");
        for (int i = 0; null != plugins && i < plugins.length(); i++) {
            JSONObject item = plugins.optJSONObject(i);
            try {
                // A missing class, a missing no-argument constructor, or a throw from any
                // manager's init skips the rest of this entry only; managers after the failing one
                // are never offered the plugin.
                Object plugin = Class.forName(item.optString("class")).getDeclaredConstructor().newInstance();
                JSONObject params = item.optJSONObject("params");
                PluginInfo pluginInfo = new PluginInfo(item.optString("name"), plugin, null == params ? new JSONObject() : params);
                ReportManager.getInstance().initPlugin(context, pluginInfo);
                PushManager.getInstance().initPlugin(context, pluginInfo);
                AdPluginRouter.getInstance().initPlugin(context, pluginInfo);
                // With several IBCloud plugins, getCloud returns the last one.
                if (plugin instanceof IBCloud) {
                    cloud = (IBCloud) plugin;
                    cloud.init(context, pluginInfo.getParams());
                    // The lambda reads the sdkConfig field when the answer arrives, not when the
                    // request is made.
                    cloud.reqCloudConfig(json -> BannerController.getInstance().parseConfig(json, sdkConfig));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("create plugin failed, config:" + item);
            }
        }
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public IBCloud getCloud() {
        return cloud;
    }

    public Map<String, Object> getDefConfig() {
        // A fresh map is built on each call, so changes to it never reach the config. A JSON null
        // value is kept as JSONObject.NULL, not as Java null.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> iterator = sdkConfig.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, sdkConfig.opt(key));
        }
        return map;
    }

    public boolean getClickCloseFlag(AdInstType instType) {
        // Reward gives the key reward_click_close. A missing key means false, and org.json also
        // accepts the string "true".
        return sdkConfig.optBoolean(instType.getAdInstType() + "_click_close");
    }

    public boolean isCountryFlag(Context context) {
        return !TextUtils.isEmpty(StoreUtils.getString(context, "COUNTRY_CODE"));
    }

    public void setCountryCode(Context context, String region) {
        StoreUtils.putString(context, "COUNTRY_CODE", region);
    }

    public boolean isCanReport(Context context) {
        // Reporting stays on unless can_report is given as false.
        return sdkConfig.optBoolean("can_report", true);
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }
}
