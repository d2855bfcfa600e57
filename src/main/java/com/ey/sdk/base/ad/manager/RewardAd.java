/*
 * Reward-video wrapper that relays its implementation's callbacks to IAdListener, logs each one
 * and records tracking events through trackEvent. Reloads go through RewardScheduler, which is
 * told whether the reload follows a failure. The rewarded flag links the reward and close
 * callbacks: if no reward callback arrived during a show, the close grants it, so the listener
 * gets one reward per show. A click can also start the click-close flow when SDKManager enables it
 * for this type.
 */
package com.ey.sdk.base.ad.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.ITargetListener;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONObject;

public class RewardAd extends BaseAd {

    /**
     * Set by onAdReward, and read and cleared by onAdClose.
     */
    private boolean rewarded = false;

    public RewardAd(Activity activity, String channel, AdType adType, AdInstType instType, String posId, JSONObject extra, IAdListener adListener) {
        this.posId = posId;
        createAd(activity, channel, instType, posId, extra, new ITargetListener() {
            @Override
            public void onAdShow() {
                Log.d(instType.getAdInstType() + " ============================= onAdShow channel:" + channel);
                if (null != adListener) {
                    adListener.onAdShow(adType.getAdType());
                }
                // Increments the persisted show counter for this instance type.
                countShow();
                trackEvent(adType.getAdType(), "play", "");
            }

            @Override
            public void onAdFailed(String msg) {
                Log.e(instType.getAdInstType() + " ============================= onAdFailed msg:" + msg);
                if (null != adListener) {
                    adListener.onAdFailed(adType.getAdType(), "");
                }
                failCount++;
                // Retries after 3 s as a failed reload; the sixth failure in a row schedules no
                // retry.
                if (failCount < maxFailures) {
                    scheduleLoad(3000, true);
                }
                // msg becomes ad_message in the event, cut to 300 characters.
                trackEvent(adType.getAdType(), "load_failed", msg);
            }

            @Override
            public void onAdReady() {
                Log.d(instType.getAdInstType() + " ============================= onAdReady index:" + index + ", posId:" + posId + "channel:" + channel);
                if (null != adListener) {
                    adListener.onAdReady(adType.getAdType());
                }
                trackEvent(adType.getAdType(), "load_success", "");
                failCount = 0;
            }

            @Override
            public void onAdClick() {
                Log.d(instType.getAdInstType() + " ============================= onAdClick channel:" + channel);
                if (null != adListener) {
                    adListener.onAdClick(adType.getAdType());
                }
                trackEvent(adType.getAdType(), "click", "");

                // When enabled for this type, the AdManager flag is set and handleClickClose runs
                // on the main thread 500 ms later. onAdRevenue clears the flag again.
                if (SDKManager.getInstance().getClickCloseFlag(instType)) {
                    AdManager.getInstance().setClickClose(true);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> AdManager.getInstance().handleClickClose(), 500);
                }
            }

            @Override
            public void onAdClose() {
                Log.d(instType.getAdInstType() + " ============================= onAdClose channel:" + channel);
                if (null != adListener) {
                    // The reward is also granted on close when no reward callback came
                    if (!rewarded) {
                        adListener.onAdReward(adType.getAdType());
                    }
                    adListener.onAdClose(adType.getAdType());
                }
                // Cleared for every close, so the next show starts without a recorded reward even
                // when no listener is set.
                rewarded = false;
                // Reloads 2 s after the close, as a normal reload and not a failure retry.
                scheduleLoad(2000, false);
                trackEvent(adType.getAdType(), "hide", "");
                // Close handling is notified last, after the reload is scheduled and the hide
                // event is recorded.
                AdCloseHandler.getInstance().onAdClosed();
            }

            @Override
            public void onAdReward() {
                Log.d(instType.getAdInstType() + " ============================= onAdReward channel:" + channel);
                if (null != adListener) {
                    adListener.onAdReward(adType.getAdType());
                }
                rewarded = true;
            }

            @Override
            public void onAdRevenue(Object args1, Object args2) {
                Log.d(instType.getAdInstType() + " ============================= onAdRevenue channel:" + channel);
                trackEvent(adType.getAdType(), "revenue", "");
                reportRevenue(args1, args2);
                AdManager.getInstance().setClickClose(false);
            }
        });
    }

    /**
     * The failed flag is passed through unchanged to RewardScheduler.
     */
    private void scheduleLoad(long delayMs, boolean failed) {
        RewardScheduler.getInstance().enqueueDelayed(delayMs, this, failed);
    }

}
