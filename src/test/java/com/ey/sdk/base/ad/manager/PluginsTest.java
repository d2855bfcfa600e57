/*
 * Exercises each plugin on its own, either registered by hand through the same managers SDKManager
 * uses or started from a small config. It covers early event replay and lowercased keys in
 * EasReport, country code storage, remote config answers with and without a fetch, and attribution
 * polling. It also covers revenue and custom events sent to TenjinSDK and push routing. Results
 * are read from static fields of YFDataAgent and TenjinSDK, from StoreUtils and from the plugins'
 * own fields.
 */
package com.ey.sdk.base.ad.manager;

import static com.ey.sdk.base.ad.manager.SdkTestSupport.EAS;
import static com.ey.sdk.base.ad.manager.SdkTestSupport.config;
import static com.ey.sdk.base.ad.manager.SdkTestSupport.start;
import static com.ey.sdk.base.ad.manager.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.cloud.firebase.FirebaseCloud;
import com.ey.sdk.impute.tenjin.TenjinImpute;
import com.ey.sdk.push.stub.StubPush;
import com.ey.sdk.report.eas.EasReport;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tenjin.android.TenjinSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 6 to 12: the plugins, each wrapped in a PluginInfo and handed to its manager. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    /**
     * The Robolectric application context, used wherever a plugin or StoreUtils needs a Context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
    }

    /**
     * Registers a fresh EasReport with ReportManager using empty params.
     */
    private EasReport easReport() throws Exception {
        EasReport report = new EasReport();
        ReportManager.getInstance().initPlugin(app, new PluginInfo("eas", report, new JSONObject()));
        return report;
    }

    /**
     * params is parsed as JSON, so each test can set app.key and is_report_revenue.
     */
    private TenjinImpute tenjin(String params) throws Exception {
        TenjinImpute impute = new TenjinImpute();
        AdPluginRouter.getInstance().initPlugin(app, new PluginInfo("tenjin", impute, new JSONObject(params)));
        return impute;
    }

    /**
     * An event tracked before init waits in pendingEvents and is sent once init runs, with Step
     * lowercased to step. After that, an empty name and null params send nothing, so only level
     * joins the list. The user set, the super property and the user add each reach their own
     * field.
     */
    @Test
    public void reportsReachTheDataAgentAndEarlyEventsAreReplayedOnce() throws Exception {
        EasReport report = new EasReport();
        report.track(1, "early", new JSONObject("{\"Step\":1}"));
        ReportManager.getInstance().initPlugin(app, new PluginInfo("eas", report, new JSONObject()));
        waitUntil(() -> SDKManager.getInstance().isCountryFlag(app), 5000);
        assertEquals(Collections.singletonList("early {\"step\":1}"), YFDataAgent.events);
        assertTrue(report.pendingEvents.isEmpty());

        ReportManager.getInstance().track(1, "", new JSONObject());
        ReportManager.getInstance().track(1, "no_params", null);
        ReportManager.getInstance().track(1, "level", new JSONObject("{\"Score\":7}"));
        ReportManager.getInstance().trackUserSet("{\"vip\":1}");
        ReportManager.getInstance().setSuperProperties(new JSONObject("{\"ab\":\"b\"}"));
        ReportManager.getInstance().trackUserAdd("coins", 5);
        assertEquals(Arrays.asList("early {\"step\":1}", "level {\"score\":7}"), YFDataAgent.events);
        assertEquals(Collections.singletonList("{\"vip\":1}"), YFDataAgent.userSets);
        assertEquals("b", YFDataAgent.superProperties.optString("ab"));
        assertEquals(5, YFDataAgent.userAdds.get(0).get("coins"));
    }

    @Test
    public void eventsAreDroppedWhenReportingIsOff() throws Exception {
        start(config("{\"can_report\":false}", "", EAS), null);
        waitUntil(() -> SDKManager.getInstance().isCountryFlag(app), 5000);
        ReportManager.getInstance().track(1, "level", new JSONObject());
        assertTrue(YFDataAgent.events.isEmpty());
    }

    @Test
    public void countryCodeIsAskedOnceAndStored() throws Exception {
        EasReport report = easReport();
        waitUntil(() -> SDKManager.getInstance().isCountryFlag(app), 5000);
        assertEquals(Locale.getDefault().getCountry(), StoreUtils.getString(app, "COUNTRY_CODE"));

        SDKManager.getInstance().setCountryCode(app, "JP");
        report.setCountryCode();
        assertEquals("JP", StoreUtils.getString(app, "COUNTRY_CODE"));
    }

    @Test
    public void remoteConfigAnswersWithTheFetchedTemplate() throws Exception {
        Map<String, String> template = new HashMap<>();
        template.put("ad_banner_pos", "top");
        template.put("levels", "[1,2]");
        FirebaseRemoteConfig.getInstance().setServerTemplate(template);
        start(config("{\"gold\":\"5\"}", ""), null);
        FirebaseCloud cloud = new FirebaseCloud();
        cloud.init(app, new JSONObject());
        List<JSONObject> answers = new ArrayList<>();
        cloud.reqCloudConfig(answers::add);

        waitUntil(() -> answers.size() == 1, 5000);
        assertEquals("top", answers.get(0).getString("ad_banner_pos"));
        assertEquals(2, ((JSONArray) answers.get(0).get("levels")).getInt(1));
        assertEquals("5", answers.get(0).getString("gold"));
        assertEquals("top", cloud.getCloudConfig("ad_banner_pos"));
        cloud.reqCloudConfig(answers::add);
        assertEquals(2, answers.size());
    }

    @Test
    public void failedFetchAnswersQueuedRequestsOnceFromCacheElseDefaults() throws Exception {
        start(config("{\"gold\":\"5\"}", ""), null);
        FirebaseCloud cloud = new FirebaseCloud();
        cloud.init(app, new JSONObject());
        List<JSONObject> answers = new ArrayList<>();
        cloud.reqCloudConfig(answers::add);
        cloud.reqCloudConfig(answers::add);
        waitUntil(() -> cloud.configFetched, 5000);
        assertEquals(2, answers.size());
        assertEquals("5", answers.get(1).getString("gold"));
        assertNull(cloud.getCloudConfig("gold"));

        StoreUtils.putString(app, "FIREBASE_REMOTE", "{\"gold\":\"9\"}");
        FirebaseCloud cached = new FirebaseCloud();
        cached.init(app, new JSONObject());
        cached.reqCloudConfig(answers::add);
        waitUntil(() -> answers.size() == 3, 5000);
        assertEquals("9", answers.get(2).getString("gold"));
    }

    @Test
    public void attributionIsPolledUntilFoundAndSentAsUserProperties() throws Exception {
        Map<String, String> attribution = new HashMap<>();
        attribution.put("ad_network", "unity");
        attribution.put("campaign_id", "c7");
        TenjinSDK.getInstance(app, "key").setAttribution(attribution);
        easReport();
        TenjinImpute impute = tenjin("{\"app.key\":\"key\"}");

        waitUntil(() -> !YFDataAgent.userSets.isEmpty(), 12000);
        JSONObject sent = new JSONObject(YFDataAgent.userSets.get(0));
        assertEquals("unity", sent.getString("ad_network"));
        assertEquals("c7", sent.getString("campaign_id"));
        assertEquals("unity", StoreUtils.getString(app, "USER_AD_SOURCE"));
        waitUntil(impute.scheduler::isShutdown, 5000);

        // Once an ad network is stored, a later start does not poll
        assertNull(tenjin("{\"app.key\":\"other\"}").scheduler);
    }

    @Test
    public void revenueReachesTenjinOnlyForKnownNetworksWhenEnabled() throws Exception {
        tenjin("{\"app.key\":\"key\",\"is_report_revenue\":true}");
        AdPluginRouter.getInstance().onAdRevenue("max", "a", null);
        AdPluginRouter.getInstance().onAdRevenue("admob", "b", "c");
        AdPluginRouter.getInstance().onAdRevenue("tradplus", "d", null);
        AdPluginRouter.getInstance().onAdRevenue("stub", "e", null);
        assertEquals(Arrays.asList("applovin:a", "admob:b:c", "tradplus:d"), TenjinSDK.getInstance(app, "key").sent);

        SdkTestSupport.reset();
        tenjin("{\"app.key\":\"key\"}");
        AdPluginRouter.getInstance().onAdRevenue("max", "a", null);
        assertTrue(TenjinSDK.getInstance(app, "key").sent.isEmpty());
    }

    @Test
    public void customEventsReachTenjin() throws Exception {
        tenjin("{\"app.key\":\"key\"}");
        AdPluginRouter.getInstance().onCustomEvent("level_up", "");
        AdPluginRouter.getInstance().onCustomEvent("buy", "3");
        assertEquals(Arrays.asList("event:level_up", "event:buy:3"), TenjinSDK.getInstance(app, "key").sent);
    }

    @Test
    public void pushMessagesReachThePushPlugin() throws Exception {
        StubPush push = new StubPush();
        PushManager.getInstance().initPlugin(app, new PluginInfo("push", push, new JSONObject()));
        PushManager.getInstance().initPlugin(app, new PluginInfo("eas", new EasReport(), new JSONObject()));
        PushManager.getInstance().openPushPlugin();
        PushManager.getInstance().sendPushMessage("daily bonus");
        assertEquals(Collections.singletonList("daily bonus"), push.messages);
    }
}
