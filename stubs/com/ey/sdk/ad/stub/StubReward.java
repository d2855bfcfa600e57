package com.ey.sdk.ad.stub;

/**
 * Stand-in for an ad network's rewarded ad: a show plays through at once and reports show,
 * revenue, reward and close. It must be loaded again after that.
 */
public class StubReward extends StubAd {

    @Override
    public void show() {
        ready = false;
        listener.onAdShow();
        listener.onAdRevenue(getAdInfo(), getRevenue());
        listener.onAdReward();
        listener.onAdClose();
    }

    @Override
    public void hide() {
    }
}
