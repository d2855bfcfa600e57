/*
 * Callbacks the game hands to init; each one carries the ad kind as a string.
 */
package com.ey.sdk.base.listener;

public interface IAdListener {

    void onAdShow(String adType);

    void onAdReady(String adType);

    void onAdClick(String adType);

    void onAdClose(String adType);

    void onAdReward(String adType);

    void onAdFailed(String adType, String msg);
}
