package com.ey.sdk.report.eas;

import org.json.JSONObject;

/**
 * An event tracked before the data agent's init, kept for the replay.
 */
public class TrackEntry {
    public int finder;
    public String eventName;
    public JSONObject params;

    public TrackEntry(int finder, String eventName, JSONObject params) {
        this.finder = finder;
        this.eventName = eventName;
        this.params = params;
    }
}
