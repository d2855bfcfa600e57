package com.fineboost.sdk.dataacqu.listener;

/**
 * Stand-in for the data agent's init callback (the data service is not served).
 */
public interface AcquInitCallBack {

    void onInitSuccess();

    void onInitFailed(String msg);
}
