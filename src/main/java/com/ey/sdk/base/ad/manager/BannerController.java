/*
 * Lazily created singleton that coordinates every Banner and NativeBanner ad. At construction it
 * collects them into one list and queues all of them, so the first scheduler ticks load each one.
 * After that, ads queue themselves through enqueueDelayed. A periodic task reloads one queued ad
 * per tick, about every 2 s. Showing is gated by two flags: paused, set by hideAll and cleared by
 * showBanners, and otherHidden, set through setOtherVisible. The banner position is read from
 * storage and updated by parseConfig.
 */
package com.ey.sdk.base.ad.manager;

import android.view.View;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BannerController {

    private static BannerController instance;
    /**
     * Starts paused, so canShow refuses every banner until showBanners is first called.
     */
    private boolean paused = true;
    private boolean otherHidden = false;
    private final ScheduledExecutorService scheduler;
    /**
     * Both enqueue and loadNextIdle lock on this deque, because it is touched from scheduler
     * threads.
     */
    private final Deque<BaseAd> pendingQueue = new ArrayDeque<>();
    private final List<BaseAd> banners = AdManager.getInstance().getAds(AdInstType.Banner);
    /**
     * Makes sure showBanners starts the periodic task only once.
     */
    private boolean scheduled = false;

    private String bannerPos = "";

    public BannerController() {
        // Native banners are appended to the list obtained for Banner, so one list holds both
        // kinds.
        banners.addAll(AdManager.getInstance().getAds(AdInstType.NativeBanner));
        // With three banners, the ticks at about 0.5 s, 2.5 s and 4.5 s load them one at a time.
        pendingQueue.addAll(banners);
        // Two threads shared by the periodic drain task and the one-shot delayed enqueues.
        scheduler = Executors.newScheduledThreadPool(2);
        bannerPos = StoreUtils.getString(SDKManager.getInstance().getMainActivity(), "AD_BANNER_POS");
        Log.d("banner control init ==================== size:" + banners.size() + ", banner pos:" + bannerPos);
    }

    public static BannerController getInstance() {
        if (instance == null) {
            synchronized (BannerController.class) {
                if (instance == null) {
                    instance = new BannerController();
                }
            }
        }
        return instance;
    }

    /**
     * Only keys that contain "ad_banner_pos" are stored and copied into config; all other keys are
     * skipped. If several keys match, the last one iterated wins. An exception ends the loop, but
     * keys already copied stay.
     */
    public void parseConfig(JSONObject json, JSONObject config) {
        try {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                boolean hasKey = false;
                if (key.contains("ad_banner_pos")) {
                    hasKey = true;
                    bannerPos = json.optString(key);
                    StoreUtils.putString(SDKManager.getInstance().getMainActivity(), "AD_BANNER_POS", bannerPos);
                }
                // 把参数设置进去
                if (hasKey) {
                    config.put(key, json.getString(key));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Banner qualifies only while it has no container view. A NativeBanner qualifies when it has
     * no view or its view is not GONE. Any other type is refused.
     */
    public boolean canShow(BaseAd bannerAd) {
        if (!isBannerEnabled()) {
            return false;
        }
        if (bannerAd.getInstType().equals(AdInstType.Banner) && null == bannerAd.getAdView()) {
            return true;
        }
        return bannerAd.getInstType().equals(AdInstType.NativeBanner) && (bannerAd.getAdView() == null || bannerAd.getAdView().getVisibility() != View.GONE);
    }

    /**
     * Setting paused also blocks canShow, so banners that become ready later are not shown until
     * showBanners runs.
     */
    public void hideAll() {
        paused = true;
        for (int i = 0; i < banners.size(); i++) {
            BaseAd item = banners.get(i);
            item.hide();
        }
    }

    private boolean isBannerEnabled() {
        return !paused && !otherHidden;
    }

    /**
     * The polled ad leaves the queue, so it is tried again only when one of its callbacks queues
     * it anew.
     */
    private void loadNextIdle() {
        synchronized (pendingQueue) {
            BaseAd baseAd;
            Log.d("idle banner ============================== load size:" + pendingQueue.size());
            if (pendingQueue.isEmpty()) {
                return;
            }
            baseAd = pendingQueue.pollFirst();
            if (null != baseAd) {
                baseAd.reload();
            }
        }
    }

    /**
     * Waits up to 1 s, then forces the stop. The scheduler field is final, so after this,
     * startScheduler and enqueueDelayed return early for good.
     */
    public void shutdownScheduler() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                scheduler.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    public void startScheduler() {
        if (scheduler.isShutdown()) {
            return;
        }
        scheduled = true;
        scheduler.scheduleWithFixedDelay(() -> {
            // Quick unlocked skip; loadNextIdle checks again under the lock.
            if (pendingQueue.isEmpty()) {
                return;
            }
            loadNextIdle();
        }, 500, 2000, TimeUnit.MILLISECONDS);
    }

    public int getBannerCount() {
        return banners.size();
    }

    private void enqueue(BaseAd banner) {
        synchronized (pendingQueue) {
            // A linear scan keeps each ad in the queue at most once.
            if (!pendingQueue.contains(banner)) {
                pendingQueue.addLast(banner);
            }
        }
    }

    public void enqueueDelayed(long delayMs, BaseAd banner) {
        if (scheduler.isShutdown()) {
            return;
        }
        scheduler.schedule(() -> enqueue(banner), delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Unpauses, starts the drain task on first use, and shows each ready banner that canShow
     * allows, tagged with scene.
     */
    public void showBanners(String scene) {
        paused = false;
        if (!scheduled) {
            startScheduler();
        }
        for (int i = 0; i < banners.size(); i++) {
            BaseAd item = banners.get(i);
            if (item.isReady()) {
                if (canShow(item)) {
                    item.setScene(scene);
                    item.show();
                }
            } else {
                // Banners that stopped retrying are queued for loading again
                if (item.isFailedTooOften()) {
                    enqueue(item);
                }
            }
        }
    }

    public String getBannerPos() {
        return bannerPos;
    }

    /**
     * The flag is recorded even while paused, but views are toggled only when not paused. Making
     * banners visible again also runs showBanners with an empty scene.
     */
    public void setOtherVisible(boolean visible) {
        Log.d("banner other ==================== flag:" + visible);
        otherHidden = !visible;
        if (paused) {
            return;
        }
        for (int i = 0; i < banners.size(); i++) {
            BaseAd item = banners.get(i);
            if (null != item.getAdView()) {
                item.getAdView().setVisibility(otherHidden ? View.GONE : View.VISIBLE);
            }
        }
        if (visible) {
            showBanners("");
        }
    }
}
