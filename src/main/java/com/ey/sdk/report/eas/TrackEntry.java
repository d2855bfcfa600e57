/*
 * Plain holder of one early event's type, name and params; the replay reads its public fields.
 */
package com.ey.sdk.report.eas;

import org.json.JSONObject;

/**
 * An event tracked before the data agent's init, kept for the replay.
 */
public class TrackEntry {
    public int type;
    public String eventName;
    public JSONObject params;

    public TrackEntry(int type, String eventName, JSONObject params) {
        this.type = type;
        this.eventName = eventName;
        this.params = params;
    }
}
