/*
 * Instance kinds of an ad. The config's inst_type must equal the constant name, while the
 * lowercase key builds config keys such as reward_click_close.
 */
package com.ey.sdk.base.plugins.ad.cons;

public enum AdInstType {
    Banner("banner"),
    NativeBanner("native_banner"),
    Reward("reward");

    private final String adInstType;

    AdInstType(String adInstType) {
        this.adInstType = adInstType;
    }

    public String getAdInstType() {
        return adInstType;
    }
}
