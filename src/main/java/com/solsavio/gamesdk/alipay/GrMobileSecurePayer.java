/*
 * Runs the Alipay client call on the shared pool thread, since that call returns only with the
 * client's result. The result string then goes to the caller's handler under the caller's what
 * code.
 */
package com.solsavio.gamesdk.alipay;

import android.app.Activity;
import android.os.Message;

import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SolsaVioThreadManager;
import com.solsavio.stub.pay.AlipayClientStandIn;

/**
 * 支付宝客户端支付: runs the Alipay client with the server-signed order string on a pool thread
 * and posts its status code to the handler (msg.what = what, msg.obj = status String).
 */
public class GrMobileSecurePayer {

    public void pay(final String noncestr, final WeakHandler handler, final int what, final Activity activity) {
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result = AlipayClientStandIn.pay(activity, noncestr);
                LogUtil.i("alipay result : " + result);
                // Message.obtain reuses a pooled message; sendMessage delivers it on the handler's
                // own looper, off the pool thread.
                Message msg = Message.obtain();
                msg.what = what;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }
}
