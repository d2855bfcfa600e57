/*
 * Keeps the IBImpute plugins registered at start and fans revenue and custom events out to each
 * one in registration order. A plugin name is registered only once; a later plugin with the same
 * name is ignored. One plugin throwing does not stop the others from getting the call.
 */
package com.ey.sdk.base.ad.manager;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.impute.IBImpute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdPluginRouter {

    private static volatile AdPluginRouter instance;
    private final Map<String, PluginInfo> pluginInfos = new HashMap<>();
    private final List<IBImpute> imputes = new ArrayList<>();

    public static AdPluginRouter getInstance() {
        if (instance == null) {
            synchronized (AdPluginRouter.class) {
                if (instance == null) {
                    instance = new AdPluginRouter();
                }
            }
        }
        return instance;
    }

    public void initPlugin(Context context, PluginInfo pluginInfo) {
        // SDKManager offers every plugin here, so each plugin that is not an IBImpute only logs
        // this warning.
        if (!(pluginInfo.getPlugin() instanceof IBImpute)) {
            Log.w("plugin is not implement IImpute");
            return;
        }
        try {
            // The plugin is added to the list before init runs, so one whose init throws stays
            // registered and still receives events.
            if (!pluginInfos.containsKey(pluginInfo.getName())) {
                pluginInfos.put(pluginInfo.getName(), pluginInfo);
                IBImpute impute = (IBImpute) pluginInfo.getPlugin();
                imputes.add(impute);
                impute.init(context, pluginInfo.getParams());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Impute initPlugin error:" + e.getMessage());
        }
    }

    /**
     * plugName, args1 and args2 pass through unchanged as the plugin's revenuePlatform, data and
     * extra.
     */
    public void onAdRevenue(String plugName, Object args1, Object args2) {
        for (IBImpute impute : imputes) {
            try {
                impute.onDataReport(plugName, args1, args2);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("impute plugin onDataReport failed." + impute.getClass().getName());
            }
        }
    }

    public void onCustomEvent(String eventName, String values) {
        for (IBImpute impute : imputes) {
            try {
                impute.onCustomEvent(eventName, values);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("impute plugin onCustomEvent failed." + impute.getClass().getName());
            }
        }
    }
}
