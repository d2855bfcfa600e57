/*
 * Prepares each test: reset clears the SDK singletons and the recorded data, config and ad build
 * the JSON setup, start brings up an activity and initialises the SDK with it, and waitUntil runs
 * the main looper until a condition holds. reset has to run before each start, or a test sees the
 * state of the one before. listenerOf lets a test fire network callbacks by hand. GameListener
 * records what the game is told, so tests can count it.
 */
package com.ey.sdk.base.ad.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.ITargetListener;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.pub.EasyPlatform;
import com.ey.sdk.base.service.SDKManager;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tenjin.android.TenjinSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Shared by the tests: a clean SDK, a small config, a started game and a wait on the main looper. */
final class SdkTestSupport {

    static final String EAS = "{\"name\":\"eas\",\"class\":\"com.ey.sdk.report.eas.EasReport\"}";
    static final String TENJIN = "{\"name\":\"tenjin\",\"class\":\"com.ey.sdk.impute.tenjin.TenjinImpute\",\"params\":{\"app.key\":\"key\",\"is_report_revenue\":true}}";
    static final String FIREBASE = "{\"name\":\"firebase\",\"class\":\"com.ey.sdk.cloud.firebase.FirebaseCloud\"}";

    /** Robolectric keeps static fields between tests, so every singleton starts again. */
    static void reset() throws Exception {
        // The controller is read before the loop below clears its field, because once the field is
        // null nothing is left to call shutdownScheduler on.
        Field controller = BannerController.class.getDeclaredField("instance");
        controller.setAccessible(true);
        if (null != controller.get(null)) {
            ((BannerController) controller.get(null)).shutdownScheduler();
        }
        // Every class listed must declare a static field named instance, or getDeclaredField
        // throws and reset fails; clearing the Remote Config and Tenjin instances also drops a
        // server template or attribution set by an earlier test.
        for (Class<?> type : new Class<?>[]{BannerController.class, AdManager.class, ReportManager.class, PushManager.class,
                AdPluginRouter.class, RewardScheduler.class, AdCloseHandler.class, SDKManager.class, EasyPlatform.class,
                FirebaseRemoteConfig.class, TenjinSDK.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // These lists are static final, so they are emptied rather than replaced.
        YFDataAgent.events.clear();
        YFDataAgent.userSets.clear();
        YFDataAgent.userAdds.clear();
    }

    /**
     * For example, ad("reward", "main", "p1", "stub") gives
     * {"channel":"stub","ad_type":"reward","inst_type":"main","pos_id":"p1","extra":{"ad_plug_name":"stub"}};
     * with an empty posId the stub network's load reports failed.
     */
    static String ad(String adType, String instType, String posId, String plugName) {
        return "{\"channel\":\"stub\",\"ad_type\":\"" + adType + "\",\"inst_type\":\"" + instType + "\",\"pos_id\":\"" + posId
                + "\",\"extra\":{\"ad_plug_name\":\"" + plugName + "\"}}";
    }

    /**
     * The ads argument is one or more ad strings already joined with commas, and defaults must be
     * JSON object text; with no plugins the list is "plugins":[], and bad JSON throws
     * JSONException.
     */
    static JSONObject config(String defaults, String ads, String... plugins) throws Exception {
        return new JSONObject("{\"default_config\":" + defaults + ",\"ads\":[" + ads + "],\"plugins\":[" + String.join(",", plugins) + "]}");
    }

    static Activity start(JSONObject config, IAdListener listener) {
        // setup() takes the activity through create, start and resume, so init gets a running
        // activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EasyPlatform.getInstance().init(activity, config, listener);
        return activity;
    }

    /**
     * The condition is checked before each round, so one that already holds returns at once
     * without idling; with timeoutMs 1000 that gives about 50 rounds of 20 ms before the assertion
     * fails.
     */
    static void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idling runs tasks posted to the main looper, such as a stub load's answer, and the
            // sleep gives other threads, such as Tenjin's attribution thread, time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The listener through which the ad network reports to the ad. */
    static ITargetListener listenerOf(BaseAd ad) throws Exception {
        // The field is declared on IBBaseAd, not on the subclass, so it is looked up there and
        // read from ad.adImpl.
        Field field = IBBaseAd.class.getDeclaredField("listener");
        field.setAccessible(true);
        return (ITargetListener) field.get(ad.adImpl);
    }

    /** The game's listener: keeps each callback as "callback:adType". */
    static class GameListener implements IAdListener {
        /**
         * Callbacks may arrive on other threads, so the list is synchronized.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        public void onAdShow(String adType) {
            calls.add("show:" + adType);
        }

        public void onAdReady(String adType) {
            calls.add("ready:" + adType);
        }

        public void onAdClick(String adType) {
            calls.add("click:" + adType);
        }

        public void onAdClose(String adType) {
            calls.add("close:" + adType);
        }

        public void onAdReward(String adType) {
            calls.add("reward:" + adType);
        }

        /**
         * The message is dropped, so failures are told apart only by ad type.
         */
        public void onAdFailed(String adType, String msg) {
            calls.add("failed:" + adType);
        }

        int count(String call) {
            // The lock is held because frequency iterates the list, which a synchronized list does
            // not guard on its own.
            synchronized (calls) {
                return Collections.frequency(calls, call);
            }
        }
    }
}
