/*
 * Connects an addiction-check task to on-screen dialogs. start stores the activity and hands it, a
 * type and this object as listener to the GrAddictionCheckTask singleton. The task then calls back
 * addiction, ageWarnTipsShow, ageWarnTipsDismiss or addictionShow. Result codes from addiction
 * become tip dialogs or GrAddictionDialog instances. tipHandler is registered with GrControlCenter
 * in the constructor and passed into each GrAddictionDialog; its messages 100201 and 100202 set or
 * clear isFcmShow and restart the task. The activity field is shared by every path, so start or
 * ageWarnTipsShow must set it before a code arrives.
 */
package com.gr.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.dialog.GrTipsContentDialog;
import com.solsavio.sdk.pluginInterface.GRAddictionCheck;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.HandlerUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.gr.sdk.addictioncheck.GrAddictionCheckTask;
import com.gr.sdk.addictioncheck.dialog.GrAddictionDialog;
import com.gr.sdk.addictioncheck.popupwindow.GrAgeWarnView;

public class AddictionCheckPluginSDK implements GRAddictionCheck, GrAddictionCheckTask.AddictionListener {

    private Activity activity;
    /**
     * Set when message 100201 shows a GrAddictionDialog and cleared by 100202. While it is set,
     * dialog() skips showing another one. tipContentDialog and addictionShow do not check it.
     */
    private boolean isFcmShow = false;

    public AddictionCheckPluginSDK(Activity act) {
        // tipHandler's field initialiser has already run before the constructor body, so the
        // handler registered here is not null. The act argument is not stored; activity is set
        // only by start and ageWarnTipsShow.
        GrControlCenter.getInstance().setFcmHandler(tipHandler);
    }

    @Override
    public boolean start(Activity act, int fcmType) {
        activity = act;
        GrAddictionCheckTask.getInstance().start(act, this, fcmType);
        return true;
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Reports every method name as supported, without looking at the argument.
        return true;
    }

    @Override
    public void pause() {
        GrAddictionCheckTask.getInstance().pauseBuzzerTimer();
    }

    @Override
    public void addiction(int code) {
        LogUtil.i("addiction : " + code);
        // Runs for every code, including codes outside 1 to 5, which then show no dialog.
        SPUtil.share(activity, "solsavio_login", false);
        if (code == 1) {
            tipContentDialog(activity, activity.getString(GrRUtil.string(activity, "gr_fcm_tips_0_17_years_limt")), 0);
        } else if (code == 2) {
            // Codes 2 and 3 share one format string and differ only in the value substituted: "3"
            // for code 2 and "1.5" for code 3.
            String message = String.format(activity.getString(GrRUtil.string(activity, "gr_fcm_tips_hours_limt")), "3");
            tipContentDialog(activity, message, 0);
        } else if (code == 3) {
            String message = String.format(activity.getString(GrRUtil.string(activity, "gr_fcm_tips_hours_limt")), "1.5");
            tipContentDialog(activity, message, 0);
        } else if (code == 4) {
            // Codes 4 and 5 use the same message resource and differ only in the type passed on, 1
            // versus 0.
            dialog(activity, activity.getString(GrRUtil.string(activity, "gr_fcm_tips")), 1);
        } else if (code == 5) {
            dialog(activity, activity.getString(GrRUtil.string(activity, "gr_fcm_tips")), 0);
        }
    }

    private void dialog(final Activity act, final String message, final int type) {
        // The dialog is created inside the posted runnable, so it is built on the main thread.
        // isFcmShow is read when the runnable runs, not when dialog() is called.
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isFcmShow) {
                    new GrAddictionDialog(act, type, tipHandler).show();
                }
            }
        });
    }

    private void tipContentDialog(final Activity act, final String msg, final int type) {
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new GrTipsContentDialog(act, msg, type).show();
            }
        });
    }

    private final WeakHandler tipHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Shows a type 1 dialog directly. It then sets isFcmShow so dialog() will not
                // stack a second one, and calls grUploadSDKBehavior with 13.
                case 100201:
                    new GrAddictionDialog(activity, 1, tipHandler).show();
                    isFcmShow = true;
                    GrAPI.getInstance().grUploadSDKBehavior(activity, 13);
                    break;
                case 100202:
                    isFcmShow = false;
                    // For 100202, an arg1 of 2 restarts the task through its no-argument start.
                    // Any other arg1 calls startFcm(180) instead.
                    if (msg.arg1 == 2) {
                        GrAddictionCheckTask.getInstance().start();
                    } else {
                        GrAddictionCheckTask.getInstance().startFcm(180);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Bound to the main looper, so the age warning view is started and dismissed on the UI thread
     * whichever thread sends the message. What 0 shows the view only when GrSDK reports isAgeWarn;
     * what 1 dismisses it only if it is showing.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (GrSDK.getInstance().isAgeWarn()) {
                        GrAgeWarnView.getInstance().startAgeWarnView(activity);
                    }
                    break;
                case 1:
                    if (GrAgeWarnView.getInstance().isShowing()) {
                        GrAgeWarnView.getInstance().dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public void ageWarnTipsDismiss(Activity activity) {
        LogUtil.i("ageWarnTipsDismiss");
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void ageWarnTipsShow(Activity activity) {
        LogUtil.i("ageWarnTipsShow");
        // Overwrites the shared activity field, so later addiction codes and message 100201 also
        // use this activity.
        this.activity = activity;
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
    }

    @Override
    public void addictionShow(Activity activity,int type) {
        // Unlike dialog(), this neither posts to the main thread nor checks isFcmShow.
        new GrAddictionDialog(activity, type, tipHandler).show();
    }

}
