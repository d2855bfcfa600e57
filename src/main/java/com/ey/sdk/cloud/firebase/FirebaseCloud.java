/*
 * Fetches remote configuration on a background thread, keeps the fetched values in memory and
 * hands them to callers as one JSON object. Listeners that ask before a fetch outcome is known are
 * queued in pendingListeners and answered once, when fetchAndActivate either succeeds or fails;
 * after that, requests are answered at once. Either outcome sets configFetched, which decides
 * whether reqCloudConfig queues a listener or answers it directly. buildConfig turns the stored
 * values into JSON and saves that JSON locally. When no values are held, it falls back to the
 * saved copy and then to the SDK's default config.
 */
package com.ey.sdk.cloud.firebase;

import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.listener.ICloudListener;
import com.ey.sdk.base.plugins.cloud.IBCloud;
import com.ey.sdk.base.service.SDKManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseCloud extends IBCloud {
    public Context context;

    //配置是否已拉取
    public boolean configFetched = false;
    //是否已回调
    public boolean listenersNotified = false;
    //远程云参数
    public Map<String, FirebaseRemoteConfigValue> remoteValues = new HashMap<>();
    //等待回调
    public final ArrayList<ICloudListener> pendingListeners = new ArrayList<>();


    /**
     * Failure still counts as fetched, so later requests are answered immediately. Queued
     * listeners get buildConfig from whatever remoteValues already holds, which uses the cache or
     * the defaults when the map is empty.
     */
    private void onFetchFailure(Exception e) {
        Log.d("firebase Config params onFailure: " + e.getMessage());
        configFetched = true;
        //如果没回调 则进行一次回调
        if (!listenersNotified) {
            listenersNotified = true;
            //给所有等待的配置发送回调
            for (ICloudListener l : pendingListeners) {
                // buildConfig runs once per listener, so each listener gets its own JSONObject,
                // and the cache is rewritten each time remote values exist.
                l.onResult(buildConfig());
            }
        }
    }

    /**
     * Runs on every completion, but only a successful task changes state; an unsuccessful one is
     * left to onFetchFailure, which is registered on the same task.
     */
    private void onFetchComplete(long beginTime, FirebaseRemoteConfig mFirebaseRemoteConfig, Task<Boolean> task) {
        if (task.isSuccessful()) {
            // Integer division gives whole seconds: a 2500 ms fetch logs 2.
            Log.i("firebase cloud ==================================== fetch time:" + (System.currentTimeMillis() - beginTime) / 1000);
            configFetched = true;
            // The Boolean result is only logged; the values are read from getAll whether or not it
            // is true.
            boolean updated = task.getResult();
            Log.d("firebase Config params updated flag: " + updated);
            remoteValues = mFirebaseRemoteConfig.getAll();
            //如果没回调 则进行一次回调
            if (!listenersNotified) {
                listenersNotified = true;
                //给所有等待的配置发送回调
                for (ICloudListener l : pendingListeners) {
                    l.onResult(buildConfig());
                }
            }
        }
    }

    //初始化过程
    @Override
    public void init(Context context, JSONObject config) {
        Log.d("firebase cloud ================================ begin");
        new Thread(() -> {
            try {
                // The context is set only once this thread runs, and saveCache and loadCache read
                // it.
                this.context = context;
                long beginTime = System.currentTimeMillis();
                FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600).build();
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                // The same SDK defaults are buildConfig's last fallback.
                mFirebaseRemoteConfig.setDefaultsAsync(SDKManager.getInstance().getDefConfig());
                // Both listeners attach to the same task; on failure the complete listener also
                // runs but returns without action because the task is unsuccessful.
                mFirebaseRemoteConfig.fetchAndActivate()
                        .addOnCompleteListener(task -> onFetchComplete(beginTime, mFirebaseRemoteConfig, task))
                        .addOnFailureListener(FirebaseCloud.this::onFetchFailure);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("firebase cloud ================================ error msg:" + e.getMessage());
            }
        }).start();
    }


    //获取配置
    @Override
    public String getCloudConfig(String key) {
        // Returns null for an unknown key, and for every key while the map is still empty before a
        // successful fetch.
        FirebaseRemoteConfigValue value = remoteValues.get(key);
        if (null != value) {
            return value.asString();
        }
        return null;
    }

    //请求
    @Override
    public void reqCloudConfig(ICloudListener l) {
        // The listener is queued until either fetch callback runs; after that it is answered on
        // the caller's thread.
        if (!configFetched) {
            pendingListeners.add(l);
        } else {
            l.onResult(buildConfig());
        }
    }

    //构建配置
    public final JSONObject buildConfig() {
        // Each value is parsed as a nested object if it starts with "{", as an array if it starts
        // with "[", and is kept as a string otherwise. For example, "[1,2]" becomes a JSONArray
        // and "12" stays the string "12".
        JSONObject config = new JSONObject();
        try {
            //如果没数据 读取缓存数据
            if (remoteValues.size() == 0) {
                String cache = loadCache();
                if (!TextUtils.isEmpty(cache)) {
                    return new JSONObject(cache);
                } else {
                    return new JSONObject(SDKManager.getInstance().getDefConfig());
                }
            }
            Iterator<String> iterator = remoteValues.keySet().iterator();
            // The inner do-while skips keys whose value is null. Once the iterator is exhausted,
            // the built object is saved to the cache and returned.
            while (true) {
                String key;
                do {
                    if (!iterator.hasNext()) {
                        saveCache(config.toString());
                        return config;
                    }
                    key = iterator.next();
                } while (null == remoteValues.get(key));
                // A value that starts with "{" but is not valid JSON throws here, so that key is
                // left out and the loop continues with the rest.
                try {
                    if (remoteValues.get(key).asString().startsWith("{")) {
                        config.put(key, new JSONObject(remoteValues.get(key).asString()));
                    } else if (remoteValues.get(key).asString().startsWith("[")) {
                        config.put(key, new JSONArray(remoteValues.get(key).asString()));
                    } else {
                        config.put(key, remoteValues.get(key).asString());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // Reached when the cached or default config fails to parse, in which case the empty
            // object is returned.
            e.printStackTrace();
            return config;
        }
    }


    public void saveCache(String config) {
        StoreUtils.putString(context, "FIREBASE_REMOTE", config);
    }

    public String loadCache() {
        // The stored string is returned only while no remote values are held; otherwise "" is
        // returned, which buildConfig treats as having no cache.
        if (remoteValues.size() == 0) {
            String config = StoreUtils.getString(this.context, "FIREBASE_REMOTE");
            if (!TextUtils.isEmpty(config)) {
                return config;
            }
        }
        return "";
    }
}
