/*
 * Immutable bundle of a plugin's config name, its instance and its params. SDKManager builds one
 * per plugins entry and offers it to each manager, and AdPluginRouter keys duplicates on the name.
 */
package com.ey.sdk.base.ad.manager;

import org.json.JSONObject;

public class PluginInfo {

    private final String name;
    private final Object plugin;
    private final JSONObject params;

    public PluginInfo(String name, Object plugin, JSONObject params) {
        this.name = name;
        this.plugin = plugin;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public Object getPlugin() {
        return plugin;
    }

    public JSONObject getParams() {
        return params;
    }
}
