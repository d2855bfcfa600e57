/*
 * Thin wrapper over android.util.Log that tags every message EySdk, the tag the tests read back
 * through ShadowLog.
 */
package com.ey.sdk.base.common.log;

public class Log {

    private static final String TAG = "EySdk";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
