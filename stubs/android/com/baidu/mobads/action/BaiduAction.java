/*
 * Stand-in for the outside ad-attribution SDK (BaiduAction) that the channel code reports to. The
 * real SDK can't be had here; this plain replacement only writes each call to the Android log
 * (tag "BaiduAction"). It is not the vendor's code.
 */
package com.baidu.mobads.action;

import android.util.Log;

import java.util.Arrays;

public class BaiduAction {

    private static final String TAG = "BaiduAction";

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }

    public static void logAction(String actionType, String value) {
        Log.i(TAG, actionType + ":" + value);
    }
}
