/*
 * Shows toasts from any thread by posting the work through HandlerUtil to the main thread, and
 * returns silently when context or text is null. The String and resource-id overloads share one
 * path: the id version resolves the text first and then delegates. show stretches a toast past the
 * platform's two fixed lengths by showing the same toast again on a timer and cancelling it once
 * the requested duration has passed.
 */
package com.solsavio.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具，可在任意线程调用（切到主线程显示）。
 */
public class ToastUtils {

    // Toast.LENGTH_LONG 的实际时长约 3.5 秒，超过时需要重新显示
    private static final long LONG_DELAY = 3500;
    /**
     * The re-show step is shorter than the 3.5 s long length, so each refresh lands before the
     * previous showing would end.
     */
    private static final long RESHOW_INTERVAL = 3000;

    private ToastUtils() {
    }

    public static void toastShow(final Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param resId 字符串资源 id
     */
    public static void toastShow(final Context context, final int resId) {
        if (context == null) {
            return;
        }
        String msg;
        try {
            // A missing id throws; catching it means a bad id only logs and shows nothing.
            msg = context.getString(resId);
        } catch (Exception e) {
            LogUtil.e("toastShow: no string resource " + resId);
            return;
        }
        toastShow(context, msg);
    }

    public static void showLong(final Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 显示指定时长的 Toast
     *
     * @param duration 显示时长（毫秒）
     */
    public static void show(final Context context, final String msg, final int duration) {
        if (context == null || msg == null) {
            return;
        }
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(context,
                        msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.show();
                // 超过 LENGTH_LONG 的部分定时重新显示
                for (long delay = RESHOW_INTERVAL; delay + LONG_DELAY - RESHOW_INTERVAL < duration; delay += RESHOW_INTERVAL) {
                    HandlerUtil.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.show();
                        }
                    }, delay);
                }
                // The cancel always runs at duration, so a short value such as 1000 ms ends the
                // toast before its natural length.
                HandlerUtil.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, duration);
            }
        });
    }
}
