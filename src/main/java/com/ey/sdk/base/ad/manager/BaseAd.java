/*
 * Base for ad wrappers. It holds an IBBaseAd obtained from AdManager.newAdImpl and forwards load,
 * show, hide and lifecycle calls to it. When no implementation exists, every call does nothing or
 * returns a default. Subclass constructors must call createAd first, because it sets adImpl,
 * activity and instType, which the other methods read. It also keeps the failure count and flags
 * that the schedulers and controllers read, and builds tracking events from the implementation's
 * ad-info JSON.
 */
package com.ey.sdk.base.ad.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.listener.ITargetListener;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAd {

    protected IBBaseAd adImpl;
    protected Activity activity;
    protected String channel;
    protected AdInstType instType;
    protected JSONObject extra;

    protected String posId;

    protected int index = 0;

    /**
     * Counts consecutive load failures; subclasses increase it on failure and reset it on success.
     */
    protected int failCount = 0;
    protected final int maxFailures = 6;

    protected String scene = "";
    protected boolean rewardFlag = false;
    protected boolean oldNative = false;
    /**
     * True from the start of load until adImpl.load returns, including the wait for the UI thread.
     */
    protected boolean loading = false;

    /**
     * Fields are set first, then the implementation is created and initialised before the listener
     * is attached, and onCreate runs last. If newAdImpl returns null, the ad stays inert.
     */
    protected void createAd(Activity activity, String channel, AdInstType instType, String posId, JSONObject extra, ITargetListener listener) {
        Log.d("create base ad ============================= channel:" + channel + ", type:" + instType + ", posId:" + posId);
        this.activity = activity;
        this.channel = channel;
        this.instType = instType;
        this.posId = posId;
        this.extra = extra;

        adImpl = AdManager.getInstance().newAdImpl(instType, channel);
        if (null != adImpl) {
            adImpl.init(activity, extra);
            adImpl.setAdListener(listener);
        }
        this.onCreate(activity);
    }

    public void load(String posId) {
        if (null != adImpl) {
            loading = true;
            // Off the UI-thread path, the load runs synchronously on the calling thread. Otherwise
            // it is posted to the activity, and loading stays true until the posted task finishes,
            // so isBusy reports true meanwhile.
            if (!AdManager.getInstance().isLoadOnUiThread()) {
                adImpl.load(posId);
                loading = false;
            } else {
                activity.runOnUiThread(() -> {
                    adImpl.load(posId);
                    loading = false;
                });
            }
        }
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public View getAdView() {
        if (null != adImpl) {
            return adImpl.getContainer();
        }
        return null;
    }

    public String getPosId() {
        return posId;
    }

    public double getRevenue() {
        if (null != adImpl) {
            return adImpl.getRevenue();
        }
        return 0d;
    }

    public AdInstType getInstType() {
        return this.instType;
    }

    public void hide() {
        if (null != adImpl) {
            adImpl.hide();
        }
    }

    /**
     * True when the implementation reports ready but has no container view yet.
     */
    public boolean needsLoad() {
        return getAdView() == null && isReady();
    }

    public boolean isBusy() {
        return isAdLoading() || loading;
    }

    public boolean isAdLoading() {
        if (null != adImpl) {
            return adImpl.isLoading();
        }
        return false;
    }

    public boolean isFailedTooOften() {
        return failCount >= maxFailures;
    }

    public boolean isReady() {
        if (null != adImpl) {
            return adImpl.isReady();
        }
        return false;
    }

    public boolean isLoadingFlag() {
        return loading;
    }

    /**
     * Reloads with the posId stored by createAd.
     */
    public void reload() {
        load(posId);
    }

    public void destroy() {
        if (null != adImpl) {
            adImpl.onDestroy();
        }
    }

    public void pause() {
        if (null != adImpl) {
            adImpl.onPause();
        }
    }

    public void resume() {
        if (null != adImpl) {
            adImpl.onResume();
        }
    }

    public void show() {
        if (null != adImpl) {
            adImpl.show();
        }
    }

    public String getChannel() {
        return channel;
    }

    public String getAdInfo() {
        if (null != adImpl) {
            return adImpl.getAdInfo();
        }
        return null;
    }

    public void setRewardFlag(boolean rewardFlag) {
        this.rewardFlag = rewardFlag;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOldNative(boolean oldNative) {
        this.oldNative = oldNative;
    }

    /**
     * One persisted counter per instance type, under the key "<type>_count", shared by all ads of
     * that type. The read and write are separate steps.
     */
    public void countShow() {
        int count = StoreUtils.getInt(this.activity, instType.getAdInstType() + "_count", 0);
        count++;
        StoreUtils.putInt(this.activity, instType.getAdInstType() + "_count", count);
    }

    public void onCreate(Activity activity) {
        if (null != adImpl) {
            adImpl.onCreate(activity);
        }
    }

    /**
     * Needs getAdInfo to return JSON text. If it is null or malformed, the exception is printed
     * and nothing is reported. The "ad_plug_name" field picks the plugin the revenue is routed to.
     */
    public void reportRevenue(Object args1, Object args2) {
        try {
            JSONObject adCustomJson = new JSONObject(getAdInfo());
            if (adCustomJson.has("ad_plug_name")) {
                AdPluginRouter.getInstance().onAdRevenue(adCustomJson.optString("ad_plug_name"), args1, args2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackEvent(String adTrackType, String eventName, String adCode) {
        try {
            JSONObject adCustomJson = new JSONObject(getAdInfo());
            adCustomJson.putOpt("ad_action", eventName);
            adCustomJson.putOpt("ad_type", adTrackType);
            adCustomJson.putOpt("ad_inst_type", instType.getAdInstType());
            // A scene given as JSON is merged into the event, otherwise it is sent as is
            if (!TextUtils.isEmpty(scene) && scene.trim().startsWith("{")) {
                try {
                    JSONObject sceneJson = new JSONObject(scene);
                    Iterator<String> iterator = sceneJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object value = sceneJson.get(key);
                        adCustomJson.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    adCustomJson.putOpt("ad_scene", scene);
                }
            } else {
                adCustomJson.putOpt("ad_scene", scene);
            }
            adCustomJson.putOpt("ad_num", "1");
            if (eventName.contains("load_failed")) {
                // A 500-character message keeps its first 300 characters; adCode must be non-null
                // for load_failed events.
                adCustomJson.putOpt("ad_message", adCode.length() > 300 ? adCode.substring(0, 300) : adCode);
            } else {
                adCustomJson.putOpt("ad_old_native", this.oldNative ? "1" : "0");
                // Set to "1" when the reward flag is set or the ad is a Reward ad.
                adCustomJson.putOpt("ad_reward", this.rewardFlag || this.instType.equals(AdInstType.Reward) ? "1" : "0");
            }

            // Only click, hide and revenue events are sent, all with type 10 and name "sdk_ad";
            // other event names stop here.
            switch (eventName) {
                case "click":
                case "hide":
                case "revenue":
                    ReportManager.getInstance().track(10, "sdk_ad", adCustomJson);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
