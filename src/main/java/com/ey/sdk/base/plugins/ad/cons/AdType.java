/*
 * Ad formats; a config ad_type must equal a constant name, such as Reward, or initAds skips the
 * entry.
 */
package com.ey.sdk.base.plugins.ad.cons;

public enum AdType {
    Banner("banner"),
    Reward("reward");

    private final String adType;

    AdType(String adType) {
        this.adType = adType;
    }

    public String getAdType() {
        return adType;
    }
}
