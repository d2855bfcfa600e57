/*
 * Base type that every network ad implementation extends. The listener is injected from outside,
 * and the rest is abstract apart from lifecycle hooks that do nothing.
 */
package com.ey.sdk.base.plugins.ad.base;

import android.app.Activity;
import android.view.View;

import com.ey.sdk.base.listener.ITargetListener;

import org.json.JSONObject;

/**
 * An ad network's implementation of one ad. It reports what happens to the listener that BaseAd
 * sets.
 */
public abstract class IBBaseAd {

    /**
     * Null until setAdListener runs, so a call on it before then throws.
     */
    protected ITargetListener listener;

    public void setAdListener(ITargetListener listener) {
        this.listener = listener;
    }

    public abstract void init(Activity activity, JSONObject extra);

    public abstract void load(String posId);

    public abstract void show();

    public abstract void hide();

    public abstract boolean isReady();

    public abstract boolean isLoading();

    public abstract View getContainer();

    public abstract double getRevenue();

    public abstract String getAdInfo();

    /**
     * The lifecycle hooks do nothing by default; an implementation overrides only the ones it
     * needs.
     */
    public void onCreate(Activity activity) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
