/*
 * Runs the game-side flow once under Robolectric and prints the outcome instead of asserting. The
 * remote template is set before init, so the cloud fetch finds top where the default config says
 * bottom. The main looper is then drained while loads, fetches and reports go on, and the results
 * are read back from static fields of YFDataAgent and TenjinSDK and from the EySdk log.
 */
package com.ey.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ey.sdk.base.ad.manager.AdManager;
import com.ey.sdk.base.ad.manager.BannerController;
import com.ey.sdk.base.ad.manager.PushManager;
import com.ey.sdk.base.ad.manager.ReportManager;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.pub.EasyPlatform;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tenjin.android.TenjinSDK;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example, no test: a game's part under Robolectric. It starts the SDK, shows
 * banners and a rewarded ad, tracks an event, sends a push, reads a cloud value and prints what
 * came back. Run it with: mvn -B test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Two stub-channel ads, a banner and a rewarded ad whose extra names max, plus four plugins
     * built by class name; only tenjin gets params, with revenue reporting turned on.
     */
    private static final String CONFIG = "{\"default_config\":{\"ad_banner_pos\":\"bottom\",\"can_report\":true},"
            + "\"ads\":[{\"channel\":\"stub\",\"ad_type\":\"Banner\",\"inst_type\":\"Banner\",\"pos_id\":\"banner_home\"},"
            + "{\"channel\":\"stub\",\"ad_type\":\"Reward\",\"inst_type\":\"Reward\",\"pos_id\":\"reward_main\",\"extra\":{\"ad_plug_name\":\"max\"}}],"
            + "\"plugins\":[{\"name\":\"eas\",\"class\":\"com.ey.sdk.report.eas.EasReport\"},"
            + "{\"name\":\"tenjin\",\"class\":\"com.ey.sdk.impute.tenjin.TenjinImpute\",\"params\":{\"app.key\":\"demo\",\"is_report_revenue\":true}},"
            + "{\"name\":\"firebase\",\"class\":\"com.ey.sdk.cloud.firebase.FirebaseCloud\"},"
            + "{\"name\":\"push\",\"class\":\"com.ey.sdk.push.stub.StubPush\"}]}";

    @Test
    public void run() throws Exception {
        // Set before init, because init starts the remote fetch.
        FirebaseRemoteConfig.getInstance().setServerTemplate(Collections.singletonMap("ad_banner_pos", "top"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener only prints, so the output shows each callback in the order it arrived.
        EasyPlatform.getInstance().init(activity, new JSONObject(CONFIG), new IAdListener() {
            public void onAdShow(String adType) {
                System.out.println("game: shown " + adType);
            }

            public void onAdReady(String adType) {
                System.out.println("game: ready " + adType);
            }

            public void onAdClick(String adType) {
                System.out.println("game: clicked " + adType);
            }

            public void onAdClose(String adType) {
                System.out.println("game: closed " + adType);
            }

            public void onAdReward(String adType) {
                System.out.println("game: rewarded " + adType);
            }

            public void onAdFailed(String adType, String msg) {
                System.out.println("game: failed " + adType);
            }
        });
        BannerController.getInstance().showBanners("home");
        // Three seconds of looper draining gives the banner loads and the remote fetch time to
        // complete before the reward is shown.
        runMainLooper(3000);
        // level_end is the scene; if no rewarded ad is ready yet, showReward only logs a warning.
        AdManager.getInstance().showReward("level_end");
        ReportManager.getInstance().track(1, "level_end", new JSONObject("{\"Level\":3}"));
        PushManager.getInstance().openPushPlugin();
        PushManager.getInstance().sendPushMessage("Your daily bonus is ready");
        runMainLooper(500);

        // Should print top, the remote value, rather than the default bottom.
        System.out.println("banner position from the remote config: " + BannerController.getInstance().getBannerPos());
        System.out.println("cloud value ad_banner_pos: " + EasyPlatform.getInstance().getCloudConfig("ad_banner_pos"));
        System.out.println("events reported: " + YFDataAgent.events);
        System.out.println("revenue sent to attribution: " + TenjinSDK.getInstance(activity, "demo").sent);
        // Push messages appear only in the log, so they are picked out under the EySdk tag by
        // their prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EySdk")) {
            if (item.msg.startsWith("stub push message")) {
                System.out.println(item.msg);
            }
        }
    }

    /**
     * Idles the main looper every 20 ms until millis of wall time have passed, so work posted from
     * background threads runs while those threads carry on.
     */
    private static void runMainLooper(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
