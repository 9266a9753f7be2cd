/*
 * Routes app lifecycle and conversion events to whichever attribution SDK the type parameter
 * names. Each call rereads the type from GrSDK's params, so GrSDK must be set up first, and a type
 * of 3 or any other value reports nothing.
 */
package com.gr.sdk.control;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.qq.gdt.action.GDTAction;
import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;

/**
 * Front end of the ad-attribution SDK that SOLSAVIO_INIT_SDK_TYPE selects (1 AppLog, 2 GDTAction,
 * 4 BaiduAction): lifecycle and the register, cart and pay conversions.
 */
public class SDKControl {

    private static SDKControl instance;

    private SDKControl() {
    }

    public static SDKControl getInstance() {
        if (instance == null) {
            instance = new SDKControl();
        }
        return instance;
    }

    private int getType() {
        return GrSDK.getInstance().getSDKParams().getInt("SOLSAVIO_INIT_SDK_TYPE");
    }

    public void onResume() {
        // Only the AppLog SDK (type 1) is told about resume and pause.
        if (getType() == 1) {
            AppLog.onResume(GrSDK.getInstance().getContext());
        }
    }

    public void onPause() {
        if (getType() == 1) {
            AppLog.onPause(GrSDK.getInstance().getContext());
        }
    }

    public void onDestroy() {
        LogUtil.i("SDKControl onDestroy");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only type 4 needs runtime permission results forwarded.
        if (getType() == 4) {
            BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reports a new account once; the SOLSAVIO_REGISTER_UP flag marks it as reported.
     */
    public void register(String account) {
        // The flag key is the prefix joined to the account, e.g. SOLSAVIO_REGISTER_UPabc for
        // account abc; it is written before the report and regardless of it, even when no SDK is
        // selected.
        SPUtil.share(GrSDK.getInstance().getContext(), "SOLSAVIO_REGISTER_UP" + account, true);
        report("REGISTER", account);
    }

    public void addCart(GrPayParams params) {
        // The value is the product id and price joined by a comma, just as pay joins the order id
        // and price.
        report("ADD_TO_CART", params.getProductId() + "," + params.getPrice());
    }

    public void pay(GrPayParams params) {
        report("PURCHASE", params.getOrderID() + "," + params.getPrice());
    }

    private void report(String action, String value) {
        int type = getType();
        if (type == 1) {
            AppLog.onEvent(action, value);
        } else if (type == 2) {
            GDTAction.logAction(action, value);
        } else if (type == 4) {
            BaiduAction.logAction(action, value);
        }
    }
}
