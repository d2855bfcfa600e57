package com.fineboost.sdk.dataacqu.listener;

/**
 * Stand-in for the data agent's region callback (the data service is not served).
 */
public interface RegionCallback {

    void onRegSuccess(String region);

    void onRegFailed(String msg);
}
