/*
 * Collects payment for one order. The dialog shows amount, role, game name, support phone and
 * version from the GrPayParams and GrUserExtraData given to the constructor, and offers WeChat and
 * Alipay rows. Tapping a row checks the params and that the matching app is installed. It then
 * sets isPaying and sends an upload through PayService with request code 24 for WeChat or 25 for
 * Alipay, passing this dialog as the callback. onResponse and onFailure route by that code to
 * weChatResult or aliPayResult. These either open a GrWebReDialog with the returned pay URL, show
 * the server message and allow a retry, or report failure and close.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.bean.RechargeBean;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.PayService;
import com.solsavio.sdk.utils.AppUtils;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;

public class GrPayDialog extends GrSmallDialog implements HttpCallBack {
	
	private ImageView closeBtn;
	private ImageView backBtn;
	private TextView titleText,gameMoney,gameName,roleName,phoneText,versionText;
	private RelativeLayout layoutWechat,layoutAlipay;
	private int payMoney;
	private GrUserExtraData extraData;
	private String serverId, orderid;
	private GrPayParams payParams;
	/**
	 * Set when an upload starts. It is cleared by dismiss, or by a result whose ret is neither 0
	 * nor 1. While it is set, taps on either payment row are ignored, so only one upload is in
	 * flight.
	 */
	private boolean isPaying = false;
	private TextView wechatDiscountText,alipayDiscountText;
	/**
	 * Holds the constructor's activity, which showNotInstalledPopup casts back to Activity.
	 */
	private Context context;
	public GrPayDialog(Activity activity, GrPayParams solsavioParams, GrUserExtraData extraData) {
		super(activity, GrR.style.gr_PayDialog_vivo);
		this.context = activity;
		this.payParams = solsavioParams;
		this.extraData = extraData;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Passes 0.43 and 0.9 to the base onStart. setCancelable(false) stops the back key from
		// closing the dialog, leaving the close button and the payment results as the ways this
		// class closes it.
		onStart(0.43,0.9);
		setCancelable(false);
	}
	
    @Override
	protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(GrR.layout.gr_pay_frame_solsavio, null);
	}
	
	@Override
	protected void initView(View layout){
		titleText = layout.findViewById(GrR.id.gr_dialog_title_bar);
		closeBtn = layout.findViewById(GrR.id.gr_dialog_title_bar_button_right);
		closeBtn.setOnClickListener(this);
		backBtn = layout.findViewById(GrR.id.gr_dialog_title_bar_button_left);
		backBtn.setOnClickListener(this);
		layoutWechat = layout.findViewById(GrR.id.gr_pay_solsavio_layout_wechat);
		layoutWechat.setOnClickListener(this);
		layoutAlipay = layout.findViewById(GrR.id.gr_pay_solsavio_layout_alipay);
		layoutAlipay.setOnClickListener(this);
		gameMoney = layout.findViewById(GrR.id.gr_pay_paymoney_solsavio);
		gameName = layout.findViewById(GrR.id.gr_pay_gamename_solsavio);
		roleName = layout.findViewById(GrR.id.gr_pay_rolename_solsavio);
		phoneText = layout.findViewById(GrR.id.gr_pay_solsavio_kf_phone);
		versionText = layout.findViewById(GrR.id.gr_pay_sdkversion);
		wechatDiscountText = layout.findViewById(GrR.id.gr_pay_solsavio_layout_wechat_discount);
		alipayDiscountText = layout.findViewById(GrR.id.gr_pay_solsavio_layout_alipay_discount);
	}
	
	@Override
	protected void update(View view) {
		
		if (payParams!=null){
			gameMoney.setText(""+payParams.getPaid_amount() );
			roleName.setText(""+payParams.getRoleName());
			// Price, server id and order id are copied here and are what the upload calls send.
			// An empty server id becomes the default "1" in onClick.
			payMoney = payParams.getPrice();
			serverId = "" +payParams.getServerId();
			orderid = payParams.getOrderID();
			// Both discount labels get the same text and are hidden when the discount is null or
			// empty.
			if(TextUtils.isEmpty(payParams.getDiscount())){//如果不为空，显示优惠文本
				wechatDiscountText.setVisibility(View.GONE);
				alipayDiscountText.setVisibility(View.GONE);
			}else{
				wechatDiscountText.setVisibility(View.VISIBLE);
				alipayDiscountText.setVisibility(View.VISIBLE);
				wechatDiscountText.setText(""+payParams.getDiscount());
				alipayDiscountText.setText(""+payParams.getDiscount());
			}
		}
		backBtn.setVisibility(View.GONE);
		closeBtn.setVisibility(View.VISIBLE);
		versionText.setText("Y" + GrControlCenter.getInstance().getVersion());
		phoneText.setText("客服电话：" + SPUtil.getString(context,"solsavio_kfaddress_phonenum"));
		gameName.setText("" + AppUtils.getApplicationName(context));
		titleText.setText("支付中心");
		setCanceledOnTouchOutside(false);
		// Only a flag value of exactly 1 hides a row. With null params both rows stay visible.
		if (payParams != null && payParams.getHideAlipay()==1){
			layoutAlipay.setVisibility(View.GONE);
		}
		if (payParams != null && payParams.getHideWx()==1){
			layoutWechat.setVisibility(View.GONE);
		}

	}
	
	@Override
	public void onClick(View v) {
		if (v == closeBtn) {
			dismiss();
		}
		if (v == layoutWechat) {
			if (isPaying) {
				return;
			}
			if (payParams == null) {
				LogUtil.i("toPay WdToBuyInfo is null");
				return;
			}

			// The defaults are written into payParams as well, so the uploaded params carry server
			// id "1" and a default product description when none was given.
			if (TextUtils.isEmpty(payParams.getServerId())) {
				payParams.setServerId("1");
				serverId = "1";
			}
			if (payParams.getProductDesc() == null) {
				payParams.setProductDesc("商品");
			}
	        // If the app is missing, a popup explains this and isPaying stays false, so the user
	        // can install it and tap again.
	        if(!AppUtils.isAppInstalled(context, "com.tencent.mm")){
				showNotInstalledPopup((Activity) context, "您未安装微信，请安装后重试！");
				return;
			} 
			isPaying = true;
			// The progress dialog stays up until weChatResult or aliPayResult hides it, which
			// happens for both a response and a failure.
			DialogHelper.showProgressDialog(context, GrR.style.gr_LoginDialog, "加载中...");
			// Request code 24 comes back as the callback's what argument and selects weChatResult.
			// The price is sent as its decimal string, for example 600 becomes "600".
			PayService.getInstance().weChatUpload(context,
	        		24, serverId, String.valueOf(payMoney), orderid,
	        		extraData,payParams,this);
		} 
		if (v == layoutAlipay) {
			if (isPaying) {
				return;
			}
			if (payParams == null) {
				LogUtil.i("toPay WdToBuyInfo is null");
				return;
			}

			if (TextUtils.isEmpty(payParams.getServerId())) {
				payParams.setServerId("1");
				serverId = "1";
			}
			if (payParams.getProductDesc() == null) {
				payParams.setProductDesc("商品");
			}
	        if(!AppUtils.isAppInstalled(context,"com.eg.android.AlipayGphone")){
				showNotInstalledPopup((Activity) context, "您未安装支付宝，请安装后重试！");
				return;
			} 
			isPaying = true;
			DialogHelper.showProgressDialog(context, GrR.style.gr_LoginDialog, "加载中...");
			// Same flow as WeChat, with request code 25 routed to aliPayResult.
			PayService.getInstance().aliPayUpload(context,
					25, serverId, String.valueOf(payMoney),orderid,extraData,
					payParams,this);
		}
    }
    
    /**
     * The popup size comes from the screen height in both orientations. On a 2340x1080 landscape
     * screen it is 702 by 486 pixels; on a 1080x2340 portrait screen it is 819 by 585.
     */
    private void showNotInstalledPopup(Activity ctx, String msg){
		PopupWindow popupWindow = new PopupWindow(ctx);
		View view = ctx.getLayoutInflater().inflate(GrR.layout.gr_pay_intercept, null);
	    popupWindow.setContentView(view);
	    DisplayMetrics dm = new DisplayMetrics();
	    ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    if (width > height) {
	    	popupWindow.setWidth((int) (0.65*height));
	    	popupWindow.setHeight((int) (0.45*height));
        } else {
        	popupWindow.setWidth((int) (0.35*height));
        	popupWindow.setHeight((int) (0.25*height));
        }
	    
	    // A tap outside dismisses the popup as well as the OK button. It is centered over this
	    // dialog's window.
	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setBackgroundDrawable(new ColorDrawable(0000000000));
	    
	    TextView textMsg = view.findViewById(GrR.id.gr_pay_intercept_msg);
	    textMsg.setText(msg);
	    TextView okButton = view.findViewById(GrR.id.gr_pay_intercept_okButtom);
	    okButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
    
	@Override
	public void dismiss() {
		// Resetting the flag here means any path that closes the dialog releases the payment
		// guard.
		isPaying = false;
		super.dismiss();
	}
	
	@Override
	public void show() {
		super.show();
	}

	private void weChatResult(RechargeBean recharge) {
		DialogHelper.hideProgressDialog();
		// A null result (which is what onFailure passes), an empty message, order id or pay URL,
		// or ret 0 all count as a failed order. The user sees a toast and the dialog closes.
		if (recharge == null
				|| TextUtils.isEmpty(recharge.getMsg())
				|| TextUtils.isEmpty(recharge.getOrderid())
				|| TextUtils.isEmpty(recharge.getPay_url()) || recharge.getRet() == 0) {
			ToastUtils.toastShow(getContext(),"提交数据失败，请重新下单");
			dismiss();
			LogUtil.i("wx params null , return");
			return;
		}
		// Any other ret besides 1 shows the server message and clears isPaying while the dialog
		// stays open, so the user can pick a method again.
		if (recharge.getRet() != 1) {
			ToastUtils.toastShow(getContext(), ""+recharge.getMsg());
			isPaying = false;
			return;
		}

		// Only the weixin_h5 pay way with a non-null referer URL passes that referer to
		// GrWebReDialog; every other success passes null. Both branches pass the order id from
		// payParams rather than the one in the response.
		if (recharge.getPay_way() != null && recharge.getPay_way().equals("weixin_h5")) {
			if (recharge.getReferer_url() != null) {
				new GrWebReDialog(getActivity(), recharge.getPay_url(),payParams.getOrderID(),recharge.getReferer_url(),"wei").show();
				dismiss();
				return;
			}
		}

		new GrWebReDialog(getActivity(), recharge.getPay_url(),payParams.getOrderID(),null,"wei").show();
		dismiss();
	}

	private void aliPayResult(RechargeBean recharge) {
		DialogHelper.hideProgressDialog();
		// Unlike weChatResult, the message and order id are only checked for null here, so empty
		// values still pass; the pay URL must be non-empty.
		if (recharge == null
				|| recharge.getMsg() == null
				|| recharge.getOrderid() == null
				|| TextUtils.isEmpty(recharge.getPay_url())
				|| recharge.getRet() == 0) {
			ToastUtils.toastShow(getContext(),"提交数据失败，请重新下单");
			dismiss();
			LogUtil.i("alipay params null , return");
			return;
		}
		
		if (recharge.getRet() != 1) {
			isPaying = false;
			ToastUtils.toastShow(getContext(), ""+recharge.getMsg());
			return;
		}
		
		new GrWebReDialog(getActivity(),recharge.getPay_url(),payParams.getOrderID(),null,"alipay").show();

		dismiss();
	}

	@Override
	public void onResponse(int what, Object response) {
		// Codes other than 24 and 25 fall through without action.
		switch (what) {
			case 24:
				weChatResult((RechargeBean) response);
				break;
				
			case 25:
				aliPayResult((RechargeBean) response);
				break;
		}
	}

	@Override
	public void onFailure(int what, String error) {
		switch (what) {
			case 24:
				weChatResult(null);
				break;
			case 25:
				aliPayResult(null);
				break;
		}
	}

}
