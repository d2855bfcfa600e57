/*
 * Drives the SDK through its public entry points under Robolectric. It checks banner layout and
 * visibility, rewarded show and reload, retry limits, click-close, and the events and revenue that
 * reach the report and attribution classes. Each test starts the SDK with a config built by
 * SdkTestSupport, then waits on conditions, because loads and fetches complete on other threads.
 */
package com.ey.sdk.base.ad.manager;

import static com.ey.sdk.base.ad.manager.SdkTestSupport.EAS;
import static com.ey.sdk.base.ad.manager.SdkTestSupport.FIREBASE;
import static com.ey.sdk.base.ad.manager.SdkTestSupport.TENJIN;
import static com.ey.sdk.base.ad.manager.SdkTestSupport.ad;
import static com.ey.sdk.base.ad.manager.SdkTestSupport.config;
import static com.ey.sdk.base.ad.manager.SdkTestSupport.listenerOf;
import static com.ey.sdk.base.ad.manager.SdkTestSupport.start;
import static com.ey.sdk.base.ad.manager.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.pub.EasyPlatform;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tenjin.android.TenjinSDK;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 6: the start, banners, rewarded ads, click-close, ad events and ad revenue. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Records each callback the game receives, so tests can assert order and counts such as
     * show:banner.
     */
    private final SdkTestSupport.GameListener game = new SdkTestSupport.GameListener();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
    }

    /**
     * The template value top must win over the default bottom. The wait is needed because the
     * fetch answers later.
     */
    @Test
    public void startFeedsRemoteConfigToBannerController() throws Exception {
        FirebaseRemoteConfig.getInstance().setServerTemplate(Collections.singletonMap("ad_banner_pos", "top"));
        start(config("{\"ad_banner_pos\":\"bottom\"}", ad("Banner", "Banner", "b1", "stub"), FIREBASE), game);

        waitUntil(() -> "top".equals(BannerController.getInstance().getBannerPos()), 5000);
        assertEquals("top", EasyPlatform.getInstance().getCloudConfig("ad_banner_pos"));
        assertEquals(1, BannerController.getInstance().getBannerCount());
    }

    /**
     * Both ads have ad_type Banner, so each reports show:banner, giving a count of two. Hiding
     * other views sets both to GONE. hideAll removes the plain banner's view and detaches it,
     * while the native banner only turns INVISIBLE.
     */
    @Test
    public void bannersShowWhenReadyFollowOtherViewsAndHide() throws Exception {
        Activity activity = start(config("{}", ad("Banner", "Banner", "b1", "stub") + "," + ad("Banner", "NativeBanner", "n1", "stub")), game);
        BaseAd banner = AdManager.getInstance().getAds(AdInstType.Banner).get(0);
        BaseAd nativeBanner = AdManager.getInstance().getAds(AdInstType.NativeBanner).get(0);

        BannerController.getInstance().showBanners("home");
        waitUntil(() -> null != banner.getAdView() && null != nativeBanner.getAdView(), 8000);
        View view = banner.getAdView();
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        assertEquals(2, game.count("show:banner"));

        BannerController.getInstance().setOtherVisible(false);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.GONE, nativeBanner.getAdView().getVisibility());
        BannerController.getInstance().setOtherVisible(true);
        assertEquals(View.VISIBLE, nativeBanner.getAdView().getVisibility());

        BannerController.getInstance().hideAll();
        assertNull(banner.getAdView());
        assertNull(view.getParent());
        assertEquals(View.INVISIBLE, nativeBanner.getAdView().getVisibility());
    }

    /**
     * An empty pos_id makes every load fail. After the sixth failure, six more seconds pass with
     * no seventh, and only a new showBanners call brings another attempt.
     */
    @Test
    public void failingBannerStopsAfterSixTriesUntilShowBannersQueuesIt() throws Exception {
        start(config("{}", ad("Banner", "Banner", "", "stub")), game);

        BannerController.getInstance().showBanners("home");
        waitUntil(() -> game.count("failed:banner") == 6, 40000);
        long sixth = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - sixth > 6000, 7000);
        assertEquals(6, game.count("failed:banner"));

        BannerController.getInstance().showBanners("home");
        waitUntil(() -> game.count("failed:banner") == 7, 5000);
    }

    /**
     * The four callbacks arrive in order during show, reward_count is stored as 1, and the ad
     * becomes ready again without another call.
     */
    @Test
    public void shownRewardRewardsTheGameCountsAndReloads() throws Exception {
        start(config("{}", ad("Reward", "Reward", "r1", "stub")), game);
        BaseAd reward = AdManager.getInstance().getAds(AdInstType.Reward).get(0);
        waitUntil(reward::isReady, 5000);

        AdManager.getInstance().showReward("level_end");
        assertEquals(Arrays.asList("ready:reward", "show:reward", "reward:reward", "close:reward"), game.calls);
        assertEquals(1, StoreUtils.getInt(reward.activity, "reward_count", 0));
        waitUntil(reward::isReady, 5000);

        // A close with no reward callback before it still rewards the game
        game.calls.clear();
        listenerOf(reward).onAdClose();
        assertEquals(Arrays.asList("reward:reward", "close:reward"), game.calls);
    }

    /**
     * load_on_ui_thread false moves loads off the UI thread. The first ad fails six times and then
     * stops. The second entry's channel none makes newAdImpl look for
     * com.ey.sdk.ad.none.NoneReward, and with neither ad ready, showReward counts no show:reward.
     */
    @Test
    public void failingRewardStopsAfterSixTriesAndAnUnknownChannelShowsNothing() throws Exception {
        start(config("{\"load_on_ui_thread\":false}", ad("Reward", "Reward", "", "stub") + ","
                + "{\"channel\":\"none\",\"ad_type\":\"Reward\",\"inst_type\":\"Reward\",\"pos_id\":\"r2\"}"), game);

        waitUntil(() -> game.count("failed:reward") == 6, 25000);
        long sixth = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - sixth > 4000, 5000);
        assertEquals(6, game.count("failed:reward"));
        AdManager.getInstance().showReward("level_end");
        assertEquals(0, game.count("show:reward"));
    }

    /**
     * With reward_click_close on, a click followed by looper time starts the game's own activity
     * with FLAG_ACTIVITY_REORDER_TO_FRONT. A close right after a click clears the flag first, so
     * no activity is started.
     */
    @Test
    public void clickOnRewardBringsTheGameBackUnlessClosedFirst() throws Exception {
        Activity activity = start(config("{\"reward_click_close\":true}", ad("Reward", "Reward", "r1", "stub")), game);
        BaseAd reward = AdManager.getInstance().getAds(AdInstType.Reward).get(0);

        listenerOf(reward).onAdClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getClass().getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        listenerOf(reward).onAdClick();
        listenerOf(reward).onAdClose();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Showing with a JSON scene gives two sdk_ad events, revenue then hide, and the hide event
     * carries ad_scene shop. It also gives one revenue send to TenjinSDK, prefixed applovin.
     */
    @Test
    public void rewardEventsReachReportsAndRevenueReachesAttribution() throws Exception {
        start(config("{}", ad("Reward", "Reward", "r1", "max"), EAS, TENJIN), game);
        BaseAd reward = AdManager.getInstance().getAds(AdInstType.Reward).get(0);
        waitUntil(reward::isReady, 5000);

        AdManager.getInstance().showReward("{\"ad_scene\":\"shop\"}");
        waitUntil(() -> YFDataAgent.events.size() == 2, 5000);
        assertTrue(YFDataAgent.events.get(0).startsWith("sdk_ad "));
        assertTrue(YFDataAgent.events.get(0).contains("\"ad_action\":\"revenue\""));
        assertTrue(YFDataAgent.events.get(1).contains("\"ad_action\":\"hide\""));
        assertTrue(YFDataAgent.events.get(1).contains("\"ad_scene\":\"shop\""));
        assertEquals(1, TenjinSDK.getInstance(reward.activity, "key").sent.size());
        assertTrue(TenjinSDK.getInstance(reward.activity, "key").sent.get(0).startsWith("applovin:"));
    }
}
