package com.ey.sdk.ad.stub;

import android.view.View;

/**
 * Stand-in for an ad network's native banner: shown like the banner, but hide keeps the view and
 * makes it invisible.
 */
public class StubNativeBanner extends StubBanner {

    @Override
    public void hide() {
        if (null != container) {
            container.setVisibility(View.INVISIBLE);
        }
    }
}
