/*
 * Keeps a single push plugin, which initPlugin stores and initialises, and forwards open and send
 * calls to it. Before a plugin is set, those calls do nothing. Plugin exceptions are only logged.
 */
package com.ey.sdk.base.ad.manager;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

public class PushManager {

    private static volatile PushManager instance;
    private PushPlugin pushPlugin;

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    public void openPushPlugin() {
        if (null != pushPlugin) {
            try {
                pushPlugin.openPush();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("push plugin openPush failed." + pushPlugin.getClass().getName());
            }
        }
    }

    public void initPlugin(Context context, PluginInfo pluginInfo) {
        // A plugin that is not a PushPlugin is rejected, and any plugin set earlier stays.
        if (!(pluginInfo.getPlugin() instanceof PushPlugin)) {
            Log.w("plugin is not implement push");
            return;
        }
        try {
            // The plugin is stored before init runs, so it replaces any earlier one and is kept
            // even if init throws.
            pushPlugin = (PushPlugin) pluginInfo.getPlugin();
            pushPlugin.init(context, pluginInfo.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("push initPlugin error: " + e.getMessage());
        }
    }

    public void sendPushMessage(String message) {
        if (null != pushPlugin) {
            try {
                pushPlugin.pushMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("push plugin pushMessage failed." + pushPlugin.getClass().getName());
            }
        }
    }
}
