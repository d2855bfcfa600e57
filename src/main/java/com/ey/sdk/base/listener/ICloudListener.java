/*
 * Receives the whole cloud config as one JSON object once a request is answered.
 */
package com.ey.sdk.base.listener;

import org.json.JSONObject;

public interface ICloudListener {

    void onResult(JSONObject config);
}
