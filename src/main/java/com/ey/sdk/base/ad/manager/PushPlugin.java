/*
 * Contract a push plugin meets: init with its params, then openPush and pushMessage.
 */
package com.ey.sdk.base.ad.manager;

import android.content.Context;

import org.json.JSONObject;

public interface PushPlugin {

    void init(Context context, JSONObject config);

    void openPush();

    void pushMessage(String message);
}
