/*
 * Runs delayed ad reloads on one background thread that the whole process shares.
 */
package com.ey.sdk.base.ad.manager;

import com.ey.sdk.base.common.log.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RewardScheduler {

    private static volatile RewardScheduler instance;
    /**
     * A single thread runs every reload, one at a time and in order of due time, so a reload never
     * runs on the UI thread.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public static RewardScheduler getInstance() {
        if (instance == null) {
            synchronized (RewardScheduler.class) {
                if (instance == null) {
                    instance = new RewardScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * failed only changes the log line; both cases call reload after delayMs, and a delay of zero
     * or less runs it as soon as the thread is free.
     */
    public void enqueueDelayed(long delayMs, BaseAd ad, boolean failed) {
        scheduler.schedule(() -> {
            Log.d("reward reload ============================= failed:" + failed + ", posId:" + ad.getPosId());
            ad.reload();
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
