package com.ey.sdk.ad.stub;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for an ad network's banner: a plain placeholder view at the bottom of the activity.
 * A show reports show, then revenue; hide removes the view.
 */
public class StubBanner extends StubAd {

    protected View container;

    @Override
    public void show() {
        if (null == container) {
            TextView view = new TextView(activity);
            view.setText("Ad " + posId);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.DKGRAY);
            view.setGravity(Gravity.CENTER);
            activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150, Gravity.BOTTOM));
            container = view;
        }
        container.setVisibility(View.VISIBLE);
        listener.onAdShow();
        listener.onAdRevenue(getAdInfo(), getRevenue());
    }

    @Override
    public void hide() {
        if (null != container) {
            ((ViewGroup) container.getParent()).removeView(container);
            container = null;
        }
    }

    @Override
    public View getContainer() {
        return container;
    }
}
