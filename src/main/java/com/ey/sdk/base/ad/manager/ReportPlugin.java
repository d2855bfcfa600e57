/*
 * Contract for event reporting plugins: init with params, then track events, set or add to user
 * properties, and set super properties.
 */
package com.ey.sdk.base.ad.manager;

import android.content.Context;

import org.json.JSONObject;

public interface ReportPlugin {

    void init(Context context, JSONObject config);

    void track(int type, String eventName, JSONObject params);

    void trackUserSet(String extra);

    void setSuperProperties(JSONObject superProperties);

    void trackUserAdd(String key, int value);
}
