/*
 * Callbacks an IBBaseAd raises for its own ad, with no ad type; revenue carries two untyped
 * objects.
 */
package com.ey.sdk.base.listener;

public interface ITargetListener {

    void onAdShow();

    void onAdFailed(String msg);

    void onAdReady();

    void onAdClick();

    void onAdClose();

    void onAdReward();

    void onAdRevenue(Object args1, Object args2);
}
