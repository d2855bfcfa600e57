/*
 * Sends analytics events and user properties through YFDataAgent, holding events in memory until
 * the agent's background init reports success. track queues entries while initialized is false.
 * The success callback sets the flag, replays the queue through track, then asks for the device
 * region unless isCountryFlag already returns true. track and trackOnReport are synchronized on
 * the instance, so queued and live events pass through the same lock.
 */
package com.ey.sdk.report.eas;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.plugins.report.IBReport;
import com.ey.sdk.base.service.SDKManager;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.fineboost.sdk.dataacqu.listener.RegionCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EasReport extends IBReport {
    public Context context;
    public final ArrayList<TrackEntry> pendingEvents = new ArrayList<>();
    public boolean initialized = false;

    //初始化
    @Override
    public void init(Context c, JSONObject cfg) {
        this.context = c;
        //启动日志
        YFDataAgent.setLogSwitch(true);
        // The context must be an Application, or this cast throws before the init thread starts.
        Application application = (Application) c;
        new Thread(() -> YFDataAgent.init(application, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                Log.d("eas onInitSuccess");
                //事件回调
                initialized = true;
                trackOnReport();
                //获取国家标识
                setCountryCode();
            }

            @Override
            public void onInitFailed(String s) {
                // After a failure initialized stays false, so every later event keeps queueing.
                Log.d("eas onInitFailed " + s);
            }
        })).start();
    }

    public void setCountryCode() {
        if (SDKManager.getInstance().isCountryFlag(context)) return;
        //获取设备所在地区
        YFDataAgent.getRegion(new RegionCallback() {
            @Override
            public void onRegSuccess(String region) {
                Log.d("eas getRegion code:" + region);
                // The region string goes to the SDK unchanged; a failed lookup stores nothing.
                SDKManager.getInstance().setCountryCode(context, region);
            }

            @Override
            public void onRegFailed(String s) {

            }
        });
    }

    //设置用户公共属性
    @Override
    public void setSuperProperties(JSONObject user) {
        Log.d("setSuperProperties ===================== info:" + user.toString());
        YFDataAgent.setSuperProperties(user);
    }

    //上报事件
    @Override
    public synchronized void track(int type, String eventName, JSONObject params) {
        if (initialized) {
            // Once initialized, events with an empty name, null params or isCanReport false are
            // dropped rather than queued, and replayed events face the same check.
            if (TextUtils.isEmpty(eventName) || params == null || !SDKManager.getInstance().isCanReport(context)) {
                Log.d("event report ====================================== limit");
                return;
            }
            // The firstframe check below runs on the converted params, not on the caller's object.
            params = BaseUtils.toLowerKeyJson(params);
            Log.d("eventName " + eventName + " params " + params);
            YFDataAgent.trackEvents(eventName, params.toString());
            if (params.has("firstframe")) {
                //打印首帧时间
                Log.i("game first frame ====================================== time:" + (System.currentTimeMillis() - SDKManager.getInstance().getLastLoginTime()));
            }
        } else {
            // Params are queued as given, and conversion happens when they are replayed.
            pendingEvents.add(new TrackEntry(type, eventName, params));
        }
    }

    //启动后 回调所有数据
    public synchronized void trackOnReport() {
        // Events replay in arrival order, and the list is cleared afterwards, so each queued event
        // is passed to track once.
        if (pendingEvents.size() > 0) {
            for (TrackEntry track : pendingEvents) {
                track(track.type, track.eventName, track.params);
            }
        }
        pendingEvents.clear();
    }

    /**
     * 用户属性新增计算
     */
    @Override
    public void trackUserAdd(String key, int value) {
        try {
            // The single key and value are wrapped in a map for the agent, and any exception is
            // caught.
            HashMap<String, Object> map = new HashMap<>();
            map.put(key, value);
            YFDataAgent.trackUserAdd(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackUserSet(String extra) {
        YFDataAgent.trackUserSet(extra);
    }
}
