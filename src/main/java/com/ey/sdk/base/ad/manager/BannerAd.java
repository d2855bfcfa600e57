/*
 * Wraps an ad implementation created by BaseAd.createAd and turns its callbacks into IAdListener
 * calls, with the ad type string as argument. Reloads are never started here directly: each one is
 * handed to BannerController with a delay, and the controller's scheduler later pops it from its
 * pending queue. A failed load retries after 3 s until the failure limit is reached. A close
 * reloads after 1 s, and a native banner refreshes after each revenue callback. When a load
 * succeeds, the controller decides whether the banner is shown.
 */
package com.ey.sdk.base.ad.manager;

import android.app.Activity;
import android.view.View;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.ITargetListener;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;

import java.util.Random;

import org.json.JSONObject;

public class BannerAd extends BaseAd {

    public BannerAd(Activity activity, String channel, AdType adType, AdInstType instType, String posId, JSONObject extra, IAdListener adListener) {
        this.posId = posId;
        createAd(activity, channel, instType, posId, extra, new ITargetListener() {
            @Override
            public void onAdShow() {
                Log.d(instType.getAdInstType() + " ============================= onAdShow channel:" + channel);
                if (null != adListener) {
                    adListener.onAdShow(adType.getAdType());
                }
            }

            @Override
            public void onAdFailed(String msg) {
                Log.e(instType.getAdInstType() + " ============================= onAdFailed msg:" + msg);
                if (null != adListener) {
                    // The listener always gets an empty message, so msg reaches only the log.
                    adListener.onAdFailed(adType.getAdType(), "");
                }
                // failCount counts failures in a row: failures 1 to 5 each schedule a retry, and
                // the sixth does not. After that, BannerController.showBanners queues the banner
                // again because isFailedTooOften is then true.
                failCount++;
                if (failCount < maxFailures) {
                    scheduleLoad(3000);
                }
            }

            @Override
            public void onAdReady() {
                Log.d(instType.getAdInstType() + " ============================= onAdReady channel:" + channel);
                if (null != adListener) {
                    adListener.onAdReady(adType.getAdType());
                }
                // Clearing the count means the next run of failures gets the full six attempts
                // again.
                failCount = 0;
                if (BannerController.getInstance().canShow(BannerAd.this)) {
                    show();
                }
                // Raising the view only matters when several banners are registered and may
                // overlap in the same layout.
                if (getAdView() != null && getAdView().getVisibility() == View.VISIBLE && BannerController.getInstance().getBannerCount() > 1) {
                    getAdView().bringToFront();
                }
            }

            @Override
            public void onAdClick() {
                Log.d(instType.getAdInstType() + " ============================= onAdClick channel:" + channel);
                if (null != adListener) {
                    adListener.onAdClick(adType.getAdType());
                }
            }

            @Override
            public void onAdClose() {
                Log.d(instType.getAdInstType() + " ============================= onAdClose channel:" + channel);
                if (null != adListener) {
                    adListener.onAdClose(adType.getAdType());
                }
                scheduleLoad(1000);
            }

            @Override
            public void onAdReward() {
                Log.d(instType.getAdInstType() + " ============================= onAdReward channel:" + channel);
                if (null != adListener) {
                    adListener.onAdReward(adType.getAdType());
                }
            }

            @Override
            public void onAdRevenue(Object args1, Object args2) {
                Log.d(instType.getAdInstType() + " ============================= onAdRevenue channel:" + channel);
                // Native banners refresh after a random delay of 10 to 19 seconds
                if (instType.equals(AdInstType.NativeBanner)) {
                    scheduleLoad(10000 + new Random().nextInt(10) * 1000);
                }
                // Revenue is forwarded for every banner type, not only native ones.
                reportRevenue(args1, args2);
            }
        });
    }

    /**
     * The banner is queued after delayMs and loaded on a later scheduler tick; a banner already
     * waiting in the queue is not added twice.
     */
    private void scheduleLoad(long delayMs) {
        BannerController.getInstance().enqueueDelayed(delayMs, this);
    }
}
