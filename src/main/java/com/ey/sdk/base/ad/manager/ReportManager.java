/*
 * Fans each tracking call out to every registered ReportPlugin, in registration order. Each plugin
 * call has its own try/catch, so one failing plugin does not stop the others. Registration happens
 * through initPlugin, which ignores plugins of other types and any plugin whose name is already
 * known.
 */
package com.ey.sdk.base.ad.manager;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReportManager {

    private static volatile ReportManager instance;
    /**
     * Keyed by plugin name and used only to skip duplicate registrations.
     */
    private final Map<String, PluginInfo> pluginInfos = new HashMap<>();
    private final List<ReportPlugin> reporters = new ArrayList<>();

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    public void initPlugin(Context context, PluginInfo pluginInfo) {
        if (!(pluginInfo.getPlugin() instanceof ReportPlugin)) {
            Log.w("plugin is not implement IReport");
            return;
        }
        try {
            // A second plugin with the same name is ignored, even if it is a different object.
            if (!pluginInfos.containsKey(pluginInfo.getName())) {
                pluginInfos.put(pluginInfo.getName(), pluginInfo);
                ReportPlugin reportPlugin = (ReportPlugin) pluginInfo.getPlugin();
                // The reporter is added before init, so it stays registered and keeps receiving
                // calls even if its init throws.
                reporters.add(reportPlugin);
                reportPlugin.init(context, pluginInfo.getParams());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Report initPlugin error:" + e.getMessage());
        }
    }

    public void track(int type, String name, JSONObject properties) {
        for (ReportPlugin plugin : reporters) {
            try {
                // Every plugin receives the same properties object.
                plugin.track(type, name, properties);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("report plugin track failed." + plugin.getClass().getName());
            }
        }
    }

    public void trackUserSet(String name) {
        for (ReportPlugin plugin : reporters) {
            try {
                plugin.trackUserSet(name);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("report plugin trackUserSet failed." + plugin.getClass().getName());
            }
        }
    }

    public void setSuperProperties(JSONObject superProperties) {
        for (ReportPlugin plugin : reporters) {
            try {
                plugin.setSuperProperties(superProperties);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("report plugin setSuperProperties failed." + plugin.getClass().getName());
            }
        }
    }

    public void trackUserAdd(String key, int value) {
        for (ReportPlugin plugin : reporters) {
            try {
                plugin.trackUserAdd(key, value);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("report plugin trackUserAdd failed." + plugin.getClass().getName());
            }
        }
    }
}
