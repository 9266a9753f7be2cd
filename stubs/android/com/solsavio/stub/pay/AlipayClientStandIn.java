/*
 * Stand-in for the outside Alipay payment client (its SDK can't be had here). Written from its
 * only caller, com.solsavio.gamesdk.alipay.GrMobileSecurePayer; not taken from any vendor SDK.
 * It never pays: every payment answers "cancelled".
 */
package com.solsavio.stub.pay;

import android.app.Activity;

/**
 * Alipay client stand-in: pay is a blocking call (run it off the main thread) that returns the
 * payment's status code.
 */
public class AlipayClientStandIn {

    /** Status code of a payment the user cancelled. */
    public static final String STATUS_CANCELLED = "6001";

    /**
     * @param activity  the screen a real client shows its pages over (not used here)
     * @param orderInfo the server-signed order string
     * @return the status code; always {@link #STATUS_CANCELLED}
     */
    public static String pay(Activity activity, String orderInfo) {
        return STATUS_CANCELLED;
    }
}
