/*
 * Base for a remote config plugin: init with params, read one key synchronously, or request the
 * whole config through a listener.
 */
package com.ey.sdk.base.plugins.cloud;

import android.content.Context;

import com.ey.sdk.base.listener.ICloudListener;

import org.json.JSONObject;

public abstract class IBCloud {

    public abstract void init(Context context, JSONObject config);

    public abstract String getCloudConfig(String key);

    public abstract void reqCloudConfig(ICloudListener listener);
}
