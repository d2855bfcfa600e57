/*
 * Lazily created singleton whose one job is to clear AdManager's click-close flag when a
 * fullscreen ad closes, so a later handleClickClose does nothing.
 */
package com.ey.sdk.base.ad.manager;

public class AdCloseHandler {

    private static volatile AdCloseHandler instance;

    public static AdCloseHandler getInstance() {
        if (instance == null) {
            synchronized (AdCloseHandler.class) {
                if (instance == null) {
                    instance = new AdCloseHandler();
                }
            }
        }
        return instance;
    }

    // The fullscreen ad has closed, so a pending click-close is dropped
    public void onAdClosed() {
        AdManager.getInstance().setClickClose(false);
    }
}
