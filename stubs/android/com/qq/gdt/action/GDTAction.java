/*
 * Stand-in for the outside ad-attribution SDK (GDTAction) that the channel code reports to. The
 * real SDK can't be had here; this plain replacement only writes each action to the Android log
 * (tag "GDTAction"). It is not the vendor's code.
 */
package com.qq.gdt.action;

import android.util.Log;

public class GDTAction {

    private static final String TAG = "GDTAction";

    public static void logAction(String actionType) {
        Log.i(TAG, actionType);
    }

    public static void logAction(String actionType, String value) {
        Log.i(TAG, actionType + ":" + value);
    }
}
