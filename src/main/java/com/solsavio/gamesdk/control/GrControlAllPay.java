/*
 * Starts a payment through one of two payment libraries, each inside a block on one lock shared by
 * all instances, so only one payment call runs at a time. The instance keeps the context and
 * handler from the constructor; setHandler replaces the handler and setAlipayId must run before
 * upmpPay, which passes that id on. Both methods return at once on a null transferInfo, and any
 * exception becomes a failure toast instead of propagating.
 */
package com.solsavio.gamesdk.control;

import android.app.Activity;
import android.content.Context;

import com.solsavio.gamesdk.alipay.GrMobileSecurePayer;
import com.solsavio.gamesdk.base.GRR;
import com.solsavio.gamesdk.bean.GrTransferInfo;
import com.solsavio.gamesdk.utils.UnionpayUtils;
import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.ToastUtils;

public class GrControlAllPay {
	private static final Object lock = new Object();
	private Context context;
	private WeakHandler handler;
	private String alipayId = null;

	public GrControlAllPay(Context context, WeakHandler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}
	
	public void setHandler(WeakHandler handler) {
		this.handler = handler;
	}
	
	public void setAlipayId(String id) {
		this.alipayId = id;
	}
	
	public void upmpPay(Context context, int resultCode, GrTransferInfo transferInfo) {
		if (transferInfo == null) {
			LogUtil.i("payByAlipay WdToBuyInfo is null");
			return;
		}

		synchronized (lock) {
			try {
				// The Activity cast uses the context field from the constructor, while the failure
				// toast uses the context argument.
				UnionpayUtils.pay((Activity)this.context, alipayId, "00");
			} catch (Exception ex) {
				ex.printStackTrace();
				ToastUtils.toastShow(context,GRR.string.solsavio_remote_call_failed);
			}
		}
	}

    public void alipay(int resultCode, GrTransferInfo transferInfo, String noncestr) {
        if (transferInfo == null) {
            LogUtil.i("payByAlipay WdToBuyInfo is null");
            return;
        }

        synchronized (lock) {
            try {
                // The payer reports to whichever handler was set last; a context that is not an
                // Activity throws here and ends in the toast.
                new GrMobileSecurePayer().pay(noncestr,handler, -973, (Activity) context);
            } catch (Exception ex) {
                ex.printStackTrace();
                ToastUtils.toastShow(context,GRR.string.solsavio_remote_call_failed);
            }
        }

    }
}
