package com.tenjin.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tenjin attribution SDK, which no registry serves. It keeps what it was sent;
 * after connect, attribution answers on its own thread with an empty map (an organic install)
 * unless setAttribution gave one.
 */
public class TenjinSDK {

    public interface AttributionCallback {
        void onSuccess(Map<String, String> data);
    }

    private static TenjinSDK instance;
    public final String apiKey;
    public final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    private Map<String, String> attribution = new HashMap<>();
    private boolean connected = false;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null || !instance.apiKey.equals(apiKey)) {
            instance = new TenjinSDK(apiKey);
        }
        return instance;
    }

    public void setAttribution(Map<String, String> data) {
        attribution = data;
    }

    /**
     * Events are only kept in sent here; the real SDK sends them to Tenjin's servers.
     */
    public void eventWithName(String name) {
        sent.add("event:" + name);
    }

    public void eventWithNameAndValue(String name, int value) {
        sent.add("event:" + name + ":" + value);
    }

    public void eventAdImpressionAppLovin(Object ad) {
        sent.add("applovin:" + ad);
    }

    public void eventAdImpressionAdMob(Object adValue, Object ad) {
        sent.add("admob:" + adValue + ":" + ad);
    }

    public void eventAdImpressionTradPlus(Object ad) {
        sent.add("tradplus:" + ad);
    }

    public void connect() {
        connected = true;
    }

    /**
     * Attribution here is a copy of the map setAttribution gave, not data from Tenjin's servers.
     */
    public void getAttributionInfo(AttributionCallback callback) {
        if (!connected) {
            return;
        }
        Map<String, String> data = new HashMap<>(attribution);
        new Thread(() -> callback.onSuccess(data)).start();
    }
}
