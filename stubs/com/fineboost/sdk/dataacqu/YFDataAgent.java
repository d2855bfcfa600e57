/*
 * Answers every callback at once on the caller's thread; an empty locale country gives
 * onRegFailed, and each event is kept as its name, a space and its JSON.
 */
package com.fineboost.sdk.dataacqu;

import android.app.Application;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.fineboost.sdk.dataacqu.listener.RegionCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the event data agent, a data service that no registry serves. Init succeeds, the
 * region is the device locale's country, and everything sent is kept in the lists below.
 */
public class YFDataAgent {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> userSets = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, Object>> userAdds = Collections.synchronizedList(new ArrayList<>());
    public static JSONObject superProperties;
    public static boolean logSwitch;

    public static void setLogSwitch(boolean on) {
        logSwitch = on;
    }

    public static void init(Application application, AcquInitCallBack callBack) {
        callBack.onInitSuccess();
    }

    public static void getRegion(RegionCallback callback) {
        String country = Locale.getDefault().getCountry();
        if (country.isEmpty()) {
            callback.onRegFailed("no country in the device locale");
        } else {
            callback.onRegSuccess(country);
        }
    }

    public static void setSuperProperties(JSONObject properties) {
        superProperties = properties;
    }

    public static void trackEvents(String eventName, String json) {
        events.add(eventName + " " + json);
    }

    public static void trackUserAdd(Map<String, Object> values) {
        userAdds.add(values);
    }

    public static void trackUserSet(String json) {
        userSets.add(json);
    }
}
