/*
 * Static logging front end: every method logs under the one shared TAG, and the static debug flag
 * is the only state, changed only through isDebug.
 */
package com.solsavio.sdk.utils;

import android.util.Log;

import com.solsavio.sdk.net.utils.RuntimeContext;

/**
 * SDK日志工具，tag 为 RuntimeContext.SOLSAVIO_LOG_TAG。
 * i/d/w 只在调试开关打开时输出，e 总是输出。
 */
public class LogUtil {

    private static final String TAG = RuntimeContext.SOLSAVIO_LOG_TAG;

    // 调试开关，isDebug(boolean) 设置
    private static boolean debug = true;

    private LogUtil() {
    }

    /**
     * 设置调试开关（名字像查询，实际是设置），同时同步给 RuntimeContext
     *
     * @param isDebug 是否输出调试日志
     */
    public static void isDebug(boolean isDebug) {
        debug = isDebug;
        RuntimeContext.setDebug(isDebug);
    }

    public static void i(String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null" instead of handing null to
            // Log.
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (debug) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * 错误日志，带自定义tag
     *
     * @param tag   日志tag
     * @param msg   日志内容
     * @param level 调用方传0，未使用
     */
    public static void e(String tag, String msg, int level) {
        // The custom tag goes into the message, not the log tag: tag pay with msg failed logs "pay
        // : failed" under TAG.
        Log.e(TAG, tag + " : " + msg);
    }
}
