/*
 * Links the UnionPay client's start to its answer. pay registers one shared callback with
 * GrPlatform and launches the client; the callback later filters the activity results and maps
 * them to pay UiMessages.
 */
package com.solsavio.gamesdk.utils;

import android.app.Activity;
import android.content.Intent;

import com.solsavio.gamesdk.GrPlatform;
import com.solsavio.sdk.imp.GRActivityCallbackAdapter;
import com.solsavio.sdk.interfaces.GRActivityCallback;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.UiMessageUtils;
import com.solsavio.stub.pay.UnionPayClientStandIn;

/**
 * 银联支付: starts the UnionPay client with the server's transaction number. The client answers
 * through the game activity's onActivityResult, which reaches GrPlatform.onActivityResult; the
 * callback registered here turns it into the pay result UiMessage: -979 success, 11 failed,
 * -152 cancelled.
 */
public class UnionpayUtils {

    /**
     * One static instance serves all pays, so every registration hands GrPlatform the same object.
     */
    private static final GRActivityCallback RESULT_CALLBACK = new GRActivityCallbackAdapter() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Other request codes belong to other callers; a result without data sends no pay
            // message at all.
            if (requestCode != UnionPayClientStandIn.REQUEST_CODE || data == null) {
                return;
            }
            String payResult = data.getStringExtra(UnionPayClientStandIn.EXTRA_PAY_RESULT);
            LogUtil.i("unionpay result : " + payResult);
            // The match is case-insensitive; a missing or unknown result string falls to the
            // failed branch, since equalsIgnoreCase(null) is false.
            if ("success".equalsIgnoreCase(payResult)) {
                UiMessageUtils.getInstance().send(-979);
            } else if ("cancel".equalsIgnoreCase(payResult)) {
                UiMessageUtils.getInstance().send(-152);
            } else {
                UiMessageUtils.getInstance().send(11);
            }
        }
    };

    /**
     * @param tn   transaction number from the server (do=unionpay)
     * @param mode "00" production
     */
    public static void pay(Activity activity, String tn, String mode) {
        // Registered once: GrPlatform ignores a callback it already holds.
        GrPlatform.newInstance().setActivityCallbacks(RESULT_CALLBACK);
        // Registration comes before the launch, so the callback is in place before any result can
        // return.
        UnionPayClientStandIn.startPay(activity, tn, mode);
    }
}
