/*
 * Shows the pay choices for one order and turns a click into an order request to GrPayService,
 * with this dialog as the HttpCallBack. Before any click, update() copies the server id, amount
 * and order id from the GrTransferInfo and GrPayParams given to the constructor. onResponse then
 * routes by request code (24 WeChat web, 25 Alipay web, 29 UnionPay, 30 Alipay client) to a
 * handler that opens the pay page or client and dismisses. isPaying blocks a second click while a
 * request is out; failures toast, dismiss and send 11.
 */
package com.solsavio.gamesdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.gamesdk.GrPlatform;
import com.solsavio.gamesdk.activity.GrWebReActivity;
import com.solsavio.gamesdk.bean.AlipayOrderResult;
import com.solsavio.gamesdk.bean.GrTransferInfo;
import com.solsavio.gamesdk.bean.RechargeWebJavaBean;
import com.solsavio.gamesdk.control.GrControlAllPay;
import com.solsavio.gamesdk.control.GrControlCenter;
import com.solsavio.gamesdk.service.GrPayService;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.dialog.GrSmallDialog;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.utils.AppUtils;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.UiMessageUtils;

/**
 * 第三方平台支付中心: the third-platform twin of sdk GrPayDialog (same layout). WeChat and Alipay
 * pay through the web pay page (GrWebReActivity, whose closing sends -290); with the backend's
 * alipay_way 1 Alipay pays through the Alipay client instead, and a UnionPay row pays through
 * the UnionPay client. Results go to SolsavioSDK as UiMessages: -979 paid, 11 failed,
 * -152 cancelled (also sent when the dialog is closed without paying).
 */
public class GrPayDialog extends GrSmallDialog implements HttpCallBack {

    /** GrControlAllPay hands the Alipay client's answer to the handler with this what. */
    private static final int ALIPAY_RESULT = -973;

    private ImageView closeBtn;
    private ImageView backBtn;
    private TextView titleText, gameMoney, gameName, roleName, phoneText, versionText;
    private RelativeLayout layoutWechat, layoutAlipay;
    /**
     * A plain View that the frame layout does not declare; initView inflates it and inserts it
     * among the pay rows.
     */
    private View layoutUnionpay;
    private TextView wechatDiscountText, alipayDiscountText;

    private GrTransferInfo info;
    private GrPayParams payParams;
    /**
     * Filled by update(), so clicks must come after it has run; all three are passed as strings to
     * every order request.
     */
    private String serverId, payMoney, orderid;
    /**
     * Blocks a second payment request while one is in flight; reset by a retryable answer.
     */
    private boolean isPaying = false;

    /**
     * Receives the Alipay client's status code (msg.obj): 9000 paid, 6001 cancelled, anything
     * else failed.
     */
    private WeakHandler payHandler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ALIPAY_RESULT) {
                String status = (String) msg.obj;
                LogUtil.i("alipay status : " + status);
                if ("9000".equals(status)) {
                    UiMessageUtils.getInstance().send(-979);
                } else if ("6001".equals(status)) {
                    UiMessageUtils.getInstance().send(-152);
                } else {
                    UiMessageUtils.getInstance().send(11);
                }
            }
            return false;
        }
    });

    public GrPayDialog(Activity activity, GrTransferInfo info, GrPayParams payParams) {
        super(activity, GrR.style.gr_PayDialog_vivo);
        this.info = info;
        this.payParams = payParams;
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStart(0.43, 0.9);
        // Back key and outside touches cannot close the payment dialog; only the close button or
        // a started payment does.
        setCancelable(false);
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrR.layout.gr_pay_frame_solsavio, null);
    }

    @Override
    protected void initView(View layout) {
        titleText = layout.findViewById(GrR.id.gr_dialog_title_bar);
        closeBtn = layout.findViewById(GrR.id.gr_dialog_title_bar_button_right);
        closeBtn.setOnClickListener(this);
        backBtn = layout.findViewById(GrR.id.gr_dialog_title_bar_button_left);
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

        // 银联支付 row, placed right below the Alipay row.
        ViewGroup rows = (ViewGroup) layoutAlipay.getParent();
        // Inflating against rows with attachToRoot false gives the row the parent's layout params
        // without adding it. addView then puts it at the Alipay index + 1, e.g. index 2 when
        // Alipay is the second row.
        layoutUnionpay = LayoutInflater.from(getActivity())
                .inflate(GrRUtil.layout(getActivity(), "gr_ui_pay_unionpay_item"), rows, false);
        rows.addView(layoutUnionpay, rows.indexOfChild(layoutAlipay) + 1);
        layoutUnionpay.setOnClickListener(this);
    }

    @Override
    protected void update(View view) {
        gameMoney.setText("" + payParams.getPaid_amount());
        roleName.setText("" + payParams.getRoleName());
        // String concatenation turns a null value into the text "null", so a missing payServerId
        // is sent as "null" rather than failing.
        serverId = "" + info.getValueByKey("payServerId");
        payMoney = String.valueOf(payParams.getPrice());
        orderid = payParams.getOrderID();
        // One discount text serves both the WeChat and Alipay rows; the UnionPay row never shows
        // one.
        if (TextUtils.isEmpty(payParams.getDiscount())) {
            wechatDiscountText.setVisibility(View.GONE);
            alipayDiscountText.setVisibility(View.GONE);
        } else {
            wechatDiscountText.setVisibility(View.VISIBLE);
            alipayDiscountText.setVisibility(View.VISIBLE);
            wechatDiscountText.setText("" + payParams.getDiscount());
            alipayDiscountText.setText("" + payParams.getDiscount());
        }
        backBtn.setVisibility(View.GONE);
        closeBtn.setVisibility(View.VISIBLE);
        versionText.setText("D" + GrPlatform.newInstance().getVersion());
        phoneText.setText("客服电话：" + SPUtil.getString(getActivity(), "solsavio_kfaddress_phonenum"));
        gameName.setText("" + AppUtils.getApplicationName(getActivity()));
        titleText.setText("支付中心");
        setCanceledOnTouchOutside(false);
        // Only the value 1 hides a row; every other value leaves it shown.
        if (payParams.getHideAlipay() == 1) {
            layoutAlipay.setVisibility(View.GONE);
        }
        if (payParams.getHideWx() == 1) {
            layoutWechat.setVisibility(View.GONE);
        }
        if (payParams.getHideUpmp() == 1) {
            layoutUnionpay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Close is tested before isPaying, so it still works while an order request is out.
        if (v == closeBtn) {
            // 未支付关闭 = 取消支付
            dismiss();
            UiMessageUtils.getInstance().send(-152);
            return;
        }
        // Ignores row clicks while set; most outcomes close the dialog, so only webPayResult's
        // retry path ever clears it.
        if (isPaying) {
            return;
        }
        if (v == layoutWechat) {
            // The install check comes before isPaying is set, so the user can install the app and
            // tap again.
            if (!AppUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
                showNotInstalledPopup("您未安装微信，请安装后重试！");
                return;
            }
            isPaying = true;
            DialogHelper.showProgressDialog(getActivity(), GrR.style.gr_LoginDialog, "加载中...");
            GrPayService.getInstance().weChatUploadWeb(serverId, payMoney, orderid, info, 0, this);
        } else if (v == layoutAlipay) {
            if (!AppUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
                showNotInstalledPopup("您未安装支付宝，请安装后重试！");
                return;
            }
            isPaying = true;
            DialogHelper.showProgressDialog(getActivity(), GrR.style.gr_LoginDialog, "加载中...");
            // aliPayWay 1 asks for a signed order for the Alipay client (answer code 30) and sends
            // the account; any other value uses the web page (25).
            if (payParams.getAliPayWay() == 1) {
                GrPayService.getInstance().aliPayUpload(serverId, payMoney, orderid,
                        GrControlCenter.getInstance().getAccount(getActivity()), this);
            } else {
                GrPayService.getInstance().aliPayUploadWeb(serverId, payMoney, orderid, 0, this);
            }
        } else if (v == layoutUnionpay) {
            // UnionPay has no install check; the client starts only after a valid order answer
            // (29).
            isPaying = true;
            DialogHelper.showProgressDialog(getActivity(), GrR.style.gr_LoginDialog, "加载中...");
            GrPayService.getInstance().upMpUpload(serverId, payMoney, orderid,
                    GrControlCenter.getInstance().getAccount(getActivity()), this);
        }
    }

    /**
     * "App not installed" popup over the dialog (layout gr_pay_intercept, as the sdk pay dialog).
     */
    private void showNotInstalledPopup(String msg) {
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        View view = getActivity().getLayoutInflater().inflate(GrR.layout.gr_pay_intercept, null);
        popupWindow.setContentView(view);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Both branches size from heightPixels: a 2340x1080 landscape screen gives 702x486, and a
        // 1080x2340 portrait one gives 819x585.
        if (dm.widthPixels > dm.heightPixels) {
            popupWindow.setWidth((int) (0.65 * dm.heightPixels));
            popupWindow.setHeight((int) (0.45 * dm.heightPixels));
        } else {
            popupWindow.setWidth((int) (0.35 * dm.heightPixels));
            popupWindow.setHeight((int) (0.25 * dm.heightPixels));
        }
        // Touches outside close the popup; the drawable with colour 0 makes its window background
        // transparent.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        ((TextView) view.findViewById(GrR.id.gr_pay_intercept_msg)).setText(msg);
        view.findViewById(GrR.id.gr_pay_intercept_okButtom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Anchored to this dialog's own window, so the popup appears over the dialog.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Web pay answer (24 WeChat, 25 Alipay): ret 1 opens the pay page, another non-zero ret shows
     * the message and allows a retry, no answer or ret 0 fails the payment (11).
     */
    private void webPayResult(RechargeWebJavaBean recharge, String bg) {
        // Checked before ret: an answer with an empty pay_url fails the payment even when ret is
        // 2, so that case gets no retry.
        if (recharge == null || recharge.getRet() == 0 || TextUtils.isEmpty(recharge.getPay_url())) {
            payFailed();
            return;
        }
        if (recharge.getRet() != 1) {
            ToastUtils.toastShow(getActivity(), "" + recharge.getMsg());
            // Only here can the user tap a row again; the dialog stays open.
            isPaying = false;
            return;
        }
        Intent intent = new Intent(getActivity(), GrWebReActivity.class);
        intent.putExtra("pay_url", recharge.getPay_url());
        intent.putExtra("referer_url", recharge.getReferer_url());
        // bg names the way, weixin or alipay, according to the request code that onResponse
        // matched.
        intent.putExtra("bg", bg);
        getActivity().startActivity(intent);
        // Dismissed without sending a pay result; the outcome comes later from the pay page.
        dismiss();
    }

    /**
     * Alipay client order (30): the raw answer is the signed order string for the client.
     */
    private void alipayResult(String noncestr) {
        if (TextUtils.isEmpty(noncestr)) {
            payFailed();
            return;
        }
        // The order string and request code 30 go to GrControlAllPay with payHandler, whose
        // ALIPAY_RESULT case maps the client's status to the UiMessage.
        new GrControlAllPay(getActivity(), payHandler).alipay(30, info, noncestr);
        dismiss();
    }

    /**
     * UnionPay order (29): ret 1 with a transaction number starts the UnionPay client.
     */
    private void unionpayResult(AlipayOrderResult result) {
        if (result == null || result.getRet() != 1 || TextUtils.isEmpty(result.getTn())) {
            payFailed();
            return;
        }
        GrControlAllPay allPay = new GrControlAllPay(getActivity(), payHandler);
        // The transaction number travels through the setAlipayId setter before upmpPay is called
        // with request code 29.
        allPay.setAlipayId(result.getTn());
        allPay.upmpPay(getActivity(), 29, info);
        dismiss();
    }

    /**
     * Leaves isPaying set, since the dialog is dismissed and a new dialog starts with the field
     * false.
     */
    private void payFailed() {
        ToastUtils.toastShow(getActivity(), "提交数据失败，请重新下单");
        dismiss();
        UiMessageUtils.getInstance().send(11);
    }

    @Override
    public void onResponse(int what, Object response) {
        // Hidden for every answer first, including request codes that no case handles.
        DialogHelper.hideProgressDialog();
        switch (what) {
            case 24:
                webPayResult((RechargeWebJavaBean) response, "weixin");
                break;
            case 25:
                webPayResult((RechargeWebJavaBean) response, "alipay");
                break;
            case 29:
                unionpayResult((AlipayOrderResult) response);
                break;
            case 30:
                alipayResult((String) response);
                break;
        }
    }

    @Override
    public void onFailure(int what, String error) {
        DialogHelper.hideProgressDialog();
        LogUtil.i("pay request " + what + " failed : " + error);
        // Any transport failure ends the payment with 11; unlike a non-1 web answer, it allows no
        // retry in this dialog.
        payFailed();
    }
}
