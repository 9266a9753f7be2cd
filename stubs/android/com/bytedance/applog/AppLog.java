/*
 * Stand-in for the outside ad-attribution SDK (AppLog) that the channel code reports to. The real
 * SDK can't be had here; this plain replacement only writes each call to the Android log (tag
 * "AppLog"). It is not the vendor's code.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class AppLog {

    private static final String TAG = "AppLog";

    private static final String DID = UUID.randomUUID().toString();

    /**
     * @return this install's device id for attribution
     */
    public static String getDid() {
        return DID;
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }

    public static void onEvent(String event, String value) {
        Log.i(TAG, event + ":" + value);
    }
}
