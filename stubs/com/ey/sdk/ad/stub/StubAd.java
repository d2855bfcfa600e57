package com.ey.sdk.ad.stub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.ey.sdk.base.plugins.ad.base.IBBaseAd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for an ad network (an ad service is not rebuilt here): the part its ads share. A load
 * answers on the main thread, ready, or failed when the pos id is empty. It earns nothing.
 */
public abstract class StubAd extends IBBaseAd {

    protected Activity activity;
    protected JSONObject extra;
    protected String posId = "";
    protected boolean ready = false;
    protected boolean loading = false;

    @Override
    public void init(Activity activity, JSONObject extra) {
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public void load(String posId) {
        this.posId = posId;
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            ready = !TextUtils.isEmpty(posId);
            if (ready) {
                listener.onAdReady();
            } else {
                listener.onAdFailed("no fill: empty pos id");
            }
        });
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public View getContainer() {
        return null;
    }

    @Override
    public double getRevenue() {
        return 0d;
    }

    @Override
    public String getAdInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("ad_plug_name", extra.optString("ad_plug_name", "stub"));
            info.put("ad_pos_id", posId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
