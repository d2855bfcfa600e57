/*
 * Base for attribution plugins that AdPluginRouter registers and then feeds with ad revenue and
 * custom events.
 */
package com.ey.sdk.base.plugins.impute;

import android.content.Context;

import org.json.JSONObject;

public abstract class IBImpute {

    public abstract void init(Context context, JSONObject config);

    public abstract void onCustomEvent(String eventName, String values);

    public abstract void onDataReport(String revenuePlatform, Object data, Object extra);
}
