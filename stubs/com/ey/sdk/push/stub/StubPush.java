/*
 * Keeps and logs each message pushed after openPush; messages before it are dropped.
 */
package com.ey.sdk.push.stub;

import android.content.Context;

import com.ey.sdk.base.ad.manager.PushPlugin;
import com.ey.sdk.base.common.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for a push service's plugin: after openPush it keeps and logs each pushed message.
 */
public class StubPush implements PushPlugin {

    public final List<String> messages = new ArrayList<>();
    private boolean opened = false;

    @Override
    public void init(Context context, JSONObject config) {
        Log.d("stub push init:" + config);
    }

    @Override
    public void openPush() {
        opened = true;
    }

    @Override
    public void pushMessage(String message) {
        if (opened) {
            messages.add(message);
            Log.d("stub push message:" + message);
        }
    }
}
