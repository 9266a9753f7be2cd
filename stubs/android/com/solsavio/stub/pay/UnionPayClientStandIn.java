/*
 * Stand-in for the outside UnionPay payment client (its SDK can't be had here). Written from its
 * only caller, com.solsavio.gamesdk.utils.UnionpayUtils; not taken from any vendor SDK.
 * It never pays: every payment answers "cancel".
 */
package com.solsavio.stub.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * UnionPay client stand-in. Like a client that runs its own screen for a result, it answers
 * through the calling activity's onActivityResult (request code {@link #REQUEST_CODE}, result
 * data extra {@link #EXTRA_PAY_RESULT}), posted to the main thread.
 */
public class UnionPayClientStandIn {

    /** Request code of the answer delivered to onActivityResult. */
    public static final int REQUEST_CODE = 10;
    /** Result data extra: "success", "fail" or "cancel". */
    public static final String EXTRA_PAY_RESULT = "pay_result";

    /**
     * @param tn   the server's transaction number
     * @param mode "00" production, "01" test
     */
    public static void startPay(final Activity activity, String tn, String mode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra(EXTRA_PAY_RESULT, "cancel");
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    // The real UnionPay client answers only after its own payment screen closes,
                    // so the caller is paused and resumed around it. Here the answer is delivered
                    // while the caller never leaves the foreground.
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
