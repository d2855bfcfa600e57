/*
 * Creates the configured ads at start, hands them out by inst type, builds network implementations
 * by class name, and shows the first ready rewarded ad. initAds fills the ads list once, in config
 * order; getAds and showReward only read it. The clickClose flag is shared state: setClickClose
 * raises or clears it from outside, and handleClickClose consumes it to bring the game's activity
 * back to the front.
 */
package com.ey.sdk.base.ad.manager;

import android.app.Activity;
import android.content.Intent;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {

    private static volatile AdManager instance;
    /**
     * Holds every ad that was built without an exception, in config order; entries that failed are
     * simply absent.
     */
    private final List<BaseAd> ads = new ArrayList<>();
    private volatile boolean clickClose = false;

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rewarded ads start loading here, while banners are only created. A bad entry, such as an
     * ad_type or inst_type that matches no constant name and makes valueOf throw, is logged and
     * skipped. The index is the position in the config array, so if entry 0 fails, the next ad
     * still gets index 1.
     */
    public void initAds(Activity activity, JSONArray adConfigs, IAdListener adListener) {
        for (int i = 0; null != adConfigs && i < adConfigs.length(); i++) {
            JSONObject item = adConfigs.optJSONObject(i);
            try {
                String channel = item.optString("channel");
                AdType adType = AdType.valueOf(item.optString("ad_type"));
                AdInstType instType = AdInstType.valueOf(item.optString("inst_type"));
                String posId = item.optString("pos_id");
                JSONObject extra = item.optJSONObject("extra");
                if (null == extra) {
                    extra = new JSONObject();
                }
                BaseAd ad;
                if (instType.equals(AdInstType.Reward)) {
                    ad = new RewardAd(activity, channel, adType, instType, posId, extra, adListener);
                    ad.load(posId);
                } else {
                    ad = new BannerAd(activity, channel, adType, instType, posId, extra, adListener);
                }
                ad.setIndex(i);
                ads.add(ad);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("create ad failed, config:" + item);
            }
        }
    }

    public List<BaseAd> getAds(AdInstType instType) {
        List<BaseAd> list = new ArrayList<>();
        for (BaseAd ad : ads) {
            if (ad.getInstType().equals(instType)) {
                list.add(ad);
            }
        }
        return list;
    }

    /**
     * The class name is built from the channel and inst type: channel stub with Reward gives
     * com.ey.sdk.ad.stub.StubReward. A missing class or a failing constructor yields null. The
     * channel needs at least one character, because the name is built before the try.
     */
    public IBBaseAd newAdImpl(AdInstType instType, String channel) {
        String className = "com.ey.sdk.ad." + channel + "." + channel.substring(0, 1).toUpperCase() + channel.substring(1) + instType.name();
        try {
            return (IBBaseAd) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e("ad impl not found:" + className);
            return null;
        }
    }

    public boolean isLoadOnUiThread() {
        // A missing key means loading on the UI thread. A present value is read through toString,
        // so false, "false" or a JSON null (which reads as "null") all give false.
        Object flag = SDKManager.getInstance().getDefConfig().get("load_on_ui_thread");
        return null == flag || Boolean.parseBoolean(flag.toString());
    }

    public void setClickClose(boolean clickClose) {
        this.clickClose = clickClose;
    }

    // Brings the game's activity back to the front after a click on an ad, unless a close or revenue cleared the flag
    public void handleClickClose() {
        if (!clickClose) {
            return;
        }
        // The flag is cleared before the activity starts, so each raised flag brings the game
        // forward at most once.
        clickClose = false;
        Activity activity = SDKManager.getInstance().getMainActivity();
        Log.d("click close ============================= bring to front");
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public void showReward(String scene) {
        for (BaseAd ad : getAds(AdInstType.Reward)) {
            if (ad.isReady()) {
                ad.setScene(scene);
                ad.show();
                return;
            }
        }
        Log.w("no reward ad ready, scene:" + scene);
    }
}
