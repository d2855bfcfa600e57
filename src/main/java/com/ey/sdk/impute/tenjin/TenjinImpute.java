/*
 * Forwards custom events and ad revenue impressions to the Tenjin SDK, and looks up the install's
 * attribution. init creates the SDK from the configured key. When no ad network is stored under
 * USER_AD_SOURCE, init starts a single-thread scheduler that asks for attribution every 5 s, for
 * at most five attempts. An attribution reply copies its non-empty fields into user properties,
 * stores the ad network and shuts the scheduler down. Running past the attempt limit shuts the
 * scheduler down as well. Revenue reporting stays off unless the config sets is_report_revenue.
 */
package com.ey.sdk.impute.tenjin;

import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.impute.IBImpute;
import com.ey.sdk.base.pub.EasyPlatform;
import com.tenjin.android.TenjinSDK;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TenjinImpute extends IBImpute {
    public Context context;
    public TenjinSDK sdk;
    /**
     * Stays false unless the config contains is_report_revenue.
     */
    public boolean reportRevenue = false;
    public ScheduledExecutorService scheduler;

    /**
     * Counts attribution queries started; only the scheduler's single thread changes it.
     */
    public int attemptCount = 0; // 尝试次数计数器

    @Override
    public void init(Context context, JSONObject cfg) {
        this.context = context;
        String appKey = cfg.optString("app.key");
        Log.d("Tenjin init begin appkey:" + appKey);
        // An empty key returns before the SDK is created, so sdk stays null, events and revenue
        // are ignored, and no polling starts.
        if (TextUtils.isEmpty(appKey)) return;
        if (cfg.has("is_report_revenue")) reportRevenue = cfg.optBoolean("is_report_revenue");
        Log.d("Tenjin StarApp ============= isReportRevenue:" + reportRevenue);
        sdk = TenjinSDK.getInstance(context, appKey);

        //判断是否已查询 如果没查询过广告信息则需查询
        String userAdLabel = StoreUtils.getString(this.context, "USER_AD_SOURCE");
        Log.d("Tenjin user ad network ============= :" + userAdLabel);
        // A stored ad network means attribution was already received in an earlier run, so polling
        // is skipped.
        if (TextUtils.isEmpty(userAdLabel)) {
            // A single thread means queries never run in parallel.
            scheduler = Executors.newScheduledThreadPool(1);
            scheduleQueries();
        }
    }

    @Override
    public void onCustomEvent(String eventName, String values) {
        try {
            if (sdk != null) {
                if (TextUtils.isEmpty(values)) {
                    sdk.eventWithName(eventName);
                } else {
                    // values must be integer text: "3" sends 3, while "1.5" throws
                    // NumberFormatException, which is caught, and the event is dropped.
                    sdk.eventWithNameAndValue(eventName, Integer.parseInt(values));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataReport(String revenuePlatform, Object data, Object extra) {
        Log.d("Tenjin onDataReport ============= isReportRevenue:" + reportRevenue + ", channel:" + revenuePlatform);
        if (reportRevenue && sdk != null) {
            if (TextUtils.isEmpty(revenuePlatform)) {
                return;
            }
            //如果包含max 则为applovin
            if (revenuePlatform.contains("max")) {
                sdk.eventAdImpressionAppLovin(data);
            } else if (revenuePlatform.contains("admob")) {
                sdk.eventAdImpressionAdMob(data, extra);
            } else if (revenuePlatform.contains("tradplus")) {
                sdk.eventAdImpressionTradPlus(data);
            }
        }
    }

    public final void scheduleQueries() {
        // The first run comes 5 s after init, and each later run 5 s after the previous one
        // finishes, because the delay is fixed rather than the rate.
        scheduler.scheduleWithFixedDelay(this::queryAttribution, 5000, 5000, TimeUnit.MILLISECONDS);
    }

    private void queryAttribution() {
        Log.d("Tenjin query ============= source");
        // Runs one to five each start a query. The sixth run, reached only if no reply has stopped
        // the scheduler, shuts it down instead.
        if (attemptCount < 5) { // 检查尝试次数
            attemptCount++; // 增加尝试次数

            sdk.connect();
            // The reply arrives asynchronously and each attempt registers its own callback, so
            // handleAttribution can run once for each attempt that gets a reply.
            sdk.getAttributionInfo(this::handleAttribution);
        } else {
            // shutdown stops further runs from being scheduled, and the null and isShutdown checks
            // make repeat calls do nothing.
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdown();
                try {
                    // Wait for existing tasks to terminate
                    if (!scheduler.awaitTermination(3, TimeUnit.SECONDS)) {
                        scheduler.shutdownNow(); // Cancel currently executing tasks
                    }
                } catch (InterruptedException ie) {
                    // Re-cancel if current thread also interrupted
                    scheduler.shutdownNow();
                    // Preserve interrupt status
                    Thread.currentThread().interrupt();
                }
            }
        }
    }


    /**
     * Copies non-empty string fields into user properties.
     */
    private void handleAttribution(Map<String, String> campaign) {
        try {
            Log.d("Tenjin query ============= onSuccess");
            JSONObject adInfo = new JSONObject();
            // Each of the six keys is copied only when it is present and non-empty. Only
            // ad_network is also persisted, and that is the value init checks to skip polling on
            // the next launch.
            if (campaign.containsKey("ad_network")) {
                String ad_network = campaign.get("ad_network");
                Log.d("Tenjin ad network ============= " + ad_network);
                if (!TextUtils.isEmpty(ad_network)) {
                    adInfo.put("ad_network", ad_network);
                    StoreUtils.putString(this.context, "USER_AD_SOURCE", ad_network);
                }
            }

            if (campaign.containsKey("campaign_id")) {
                String campaign_id = campaign.get("campaign_id");
                Log.d("Tenjin campaign id ============= " + campaign_id);
                if (!TextUtils.isEmpty(campaign_id)) adInfo.put("campaign_id", campaign_id);
            }
            if (campaign.containsKey("campaign_name")) {
                String campaign_name = campaign.get("campaign_name");
                Log.d("Tenjin campaign name ============= " + campaign_name);
                if (!TextUtils.isEmpty(campaign_name)) adInfo.put("campaign_name", campaign_name);
            }
            if (campaign.containsKey("remote_campaign_id")) {
                String remote_campaign_id = campaign.get("remote_campaign_id");
                Log.d("Tenjin remote campaign id ============= " + remote_campaign_id);
                if (!TextUtils.isEmpty(remote_campaign_id))
                    adInfo.put("remote_campaign_id", remote_campaign_id);
            }
            if (campaign.containsKey("site_id")) {
                String site_id = campaign.get("site_id");
                Log.d("Tenjin site id ============= " + site_id);
                if (!TextUtils.isEmpty(site_id)) adInfo.put("site_id", site_id);
            }
            if (campaign.containsKey("creative_name")) {
                String creative_name = campaign.get("creative_name");
                Log.d("Tenjin creative name ============= " + creative_name);
                if (!TextUtils.isEmpty(creative_name)) adInfo.put("creative_name", creative_name);
            }

            // A reply with an empty ad_network sends no properties and stores nothing, yet polling
            // still stops below, so the next launch polls again.
            if (adInfo.length() > 0) {
                EasyPlatform.getInstance().trackUserSet(adInfo.toString());
            }

            // scheduler is null when init found a stored ad network and never started polling.
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdown();
                try {
                    // Wait for existing tasks to terminate
                    if (!scheduler.awaitTermination(3, TimeUnit.SECONDS)) {
                        scheduler.shutdownNow(); // Cancel currently executing tasks
                    }
                } catch (InterruptedException ie) {
                    // Re-cancel if current thread also interrupted
                    scheduler.shutdownNow();
                    // Preserve interrupt status
                    Thread.currentThread().interrupt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
