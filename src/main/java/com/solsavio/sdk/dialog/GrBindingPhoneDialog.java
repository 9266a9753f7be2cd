/*
 * Runs a two-step phone binding form. The first button asks the server to send a verification code
 * (request id 15) and locks that button for 60 seconds; the second sends the typed code to bind
 * (request id 16). Both requests return through this class as HttpCallBack: onResponse and
 * onFailure route by id to getCodeResult or bindPhoneResult, with a failure passed in as a null
 * result. Each handler hides the progress dialog and clears the isChanging guard set by
 * toGetBinding. In type 1 the form also loads the gift list, so that a successful bind can open
 * GrGetGiftCodeDialog for the bind-phone gift.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.CommenHttpResult;
import com.solsavio.sdk.bean.GiftBean;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.LoginService;
import com.solsavio.sdk.service.SystemService;
import com.solsavio.sdk.utils.CheckPhoneUtils;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.UiMessageUtils;
import com.solsavio.sdk.utils.Util;

public class GrBindingPhoneDialog extends GrSmallDialog implements HttpCallBack {

    private ImageView backBtn;
    private TextView title;
    private ImageView closeBtn;
    private ImageView iconIv;
    private TextView tipsTv;

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView phoneBtn;
    private Button codeBtn;

    /**
     * 1 marks the gift flow opened from the gift tips banner; 0 is the default. It decides whether
     * update shows the gift tips, whether back reopens the home dialog, and what a successful bind
     * opens next.
     */
    private int type = 0;
    /**
     * Single shared dialog, cleared again in onDetachedFromWindow.
     */
    private static GrBindingPhoneDialog instance;
    /**
     * True while a code or bind request is in flight; toGetBinding drops further taps until a
     * result handler resets it.
     */
    private boolean isChanging = false;
    /**
     * Set when a bind succeeds before the gift list has arrived, so the list callback must open
     * the claim dialog itself.
     */
    private boolean giftReload = false;
    /**
     * Gift entry whose is_bp is 1, filled by getBindPhoneGift; it stays null until the list loads.
     */
    private GiftBean.GiftDatas giftDatas;
    private GiftBean giftBean;

    public GrBindingPhoneDialog(Activity activity) {
        super(activity);
        this.type = 0;
    }

    public GrBindingPhoneDialog(Activity activity, int type) {
        super(activity);
        this.type = type;
    }

    public static GrBindingPhoneDialog getInstance(Activity activity){
        if(instance == null){
            instance = new GrBindingPhoneDialog(activity);
        }
        return instance;
    }

    /**
     * If an instance already exists, both arguments are ignored: getInstance(a, 1) after
     * getInstance(a) still returns a type 0 dialog until the old one detaches.
     */
    public static GrBindingPhoneDialog getInstance(Activity activity, int type){
        if(instance == null){
            instance = new GrBindingPhoneDialog(activity, type);
        }
        return instance;
    }

    @Override
    public void onStart() {
        onStart(0.45, 0.9);
    }


    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(GrR.layout.gr_bindingphone, null);
        LogUtil.i("onCreateView");
        return view;
    }

    @Override
    protected void initView(View view) {
        backBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_left);
        title = view.findViewById(GrR.id.gr_dialog_title_bar);
        closeBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_right);

        phoneEdit = view.findViewById(GrR.id.gr_bindingphone_phone_edit);
        codeEdit = view.findViewById(GrR.id.gr_bindingphone_code_edit);
        phoneEdit.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        codeEdit.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        phoneBtn = view.findViewById(GrR.id.gr_bindingphone_phone_Btn);
        codeBtn = view.findViewById(GrR.id.gr_bindingphone_code_btn);

        tipsTv = view.findViewById(GrR.id.gr_bindingphone_gift_tips);
        iconIv = view.findViewById(GrR.id.gr_bindingphone_gift_icon);

        phoneBtn.setOnClickListener(this);
        codeBtn.setOnClickListener(this);

        closeBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void update(View view) {
        title.setText(GrR.string.gr_personal_center_bindphone);
        // The gift tips and the gift fetch need both the stored GAME_BIND_PHONE_GIFT_RULE flag and
        // type 1; otherwise the tips views keep whatever visibility the layout gives them.
        if (SPUtil.getBoolValue(getActivity(), "GAME_BIND_PHONE_GIFT_RULE") && type == 1){
            getBindPhoneGift();
            tipsTv.setVisibility(View.VISIBLE);
            iconIv.setVisibility(View.VISIBLE);
            String tips = getActivity().getResources().getString(GrRUtil.string(getActivity(), "gr_bind_phone_gift_tips_text"));
            // The four arguments fill the string resource's placeholders with red font tags and a
            // line break, which Html.fromHtml then renders as styled text.
            tips = String.format(tips, "<font color=#C81E27>", "</font><br>", "<font color=#C81E27>", "</font>");
            tipsTv.setText(Html.fromHtml(tips));
        }
    }



    @Override
    public void onClick(View v) {
        // Closes through the static instance, then returns to the home dialog only when the form
        // was not opened from the gift banner.
        if (v == backBtn) {
            if (instance != null){
                instance.dismiss();
            }
            if (type != 1){
                GrHomeDialog.getInstance(getActivity(), true).show();
            }
        } else if (v == phoneBtn) {
            // Event 25 is reported on every tap, before the number is checked.
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 25);
            String phoneNumber = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                ToastUtils.toastShow(getActivity(), "请输入手机号码");
            } else if (!CheckPhoneUtils.isPhoneLegal(phoneNumber)) {
                ToastUtils.toastShow(getActivity(), "手机号码格式错误");
            } else {
                // The countdown and the disabled button start before the request goes out;
                // getCodeResult undoes both if the server refuses.
                timer.start();
                phoneBtn.setEnabled(false);
                phoneBtn.setBackground(getActivity().getDrawable(GrR.drawable.gr_btn_code_press));
                toGetBinding(getActivity(), phoneNumber, 1);
            }
        } else if (v == codeBtn) {
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 26);
            String codeNumber = codeEdit.getText().toString().trim();
            String phoneNumber = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                ToastUtils.toastShow(getActivity(), "请输入手机号码");
            } else if (!CheckPhoneUtils.isPhoneLegal(phoneNumber)) {
                ToastUtils.toastShow(getActivity(), "手机号码格式错误");
            }else if (TextUtils.isEmpty(codeNumber)) {
                ToastUtils.toastShow(getActivity(), "请输入验证码");
            }else {
            // Only the typed code is sent, passed in the phoneNumber argument; the phone number
            // was just checked locally.
            toGetBinding(getActivity(), codeNumber, 2);
            }

        }
    }

    /**
     * The local type parameter shadows the field: 1 requests a code and any other value binds. The
     * progress dialog shown here is hidden only once request id 15 or 16 comes back through
     * onResponse or onFailure.
     */
    private void toGetBinding(Context context, String phoneNumber, int type){
        if (isChanging) {
            return;
        }

        isChanging = true;
        DialogHelper.showProgressDialog(getActivity(), GrR.style.gr_LoginDialog, getActivity().getString(GrR.string.gr_progress_wait));
        if(type == 1){
            LoginService.getInstance().getPhoneCode(context, 15, phoneNumber, this);
        }else {
            LoginService.getInstance().bindPhone(context, 16, phoneNumber, this);
        }

    }

    @Override
    public void dismiss() {
        // Clearing both fields means a reused instance opens again with an empty form.
        if (timer != null){
            timer.cancel();
        }
        phoneEdit.setText("");
        codeEdit.setText("");
        super.dismiss();
    }

    /**
     * Drives the code button's label: a tick at 59,500 ms left shows 59 through integer division,
     * and onFinish restores the enabled button and its original text.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {//60*1000为总时长，1000 为时间间隔
        ///倒计时中
        public void onTick(long millisUntilFinished) {
            phoneBtn.setText((millisUntilFinished / 1000) + "秒后重试");
        }

        //倒计时结束
        public void onFinish() {
            phoneBtn.setEnabled(true);
            phoneBtn.setBackground(getActivity().getDrawable(GrR.drawable.gr_btn_code_nom));
            phoneBtn.setText("获取验证码");
        }
    };

    @Override
    public void onResponse(int what, Object response) {
        switch (what) {
            case 15:
                getCodeResult((CommenHttpResult) response);
                break;
            case 16:
                bindPhoneResult((CommenHttpResult) response);
                break;
            default:
                break;
        }
    }

    /**
     * A null result stands for a failed request. On any ret other than 1, the lock is lifted at
     * once so the user can retry without waiting out the 60 seconds.
     */
    private void getCodeResult(CommenHttpResult result) {
        DialogHelper.hideProgressDialog();
        isChanging = false;
        if (result == null) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_network_error);
        } else if (result.getRet() == 1) {
            ToastUtils.toastShow(getActivity(), "验证码已发送");
        } else {
            timer.cancel();
            phoneBtn.setEnabled(true);
            phoneBtn.setBackground(getActivity().getDrawable(GrR.drawable.gr_btn_code_nom));
            phoneBtn.setText("获取验证码");
            if (!TextUtils.isEmpty(result.getMsg())) {
                ToastUtils.toastShow(getActivity(), result.getMsg());
            }
        }
    }

    private void bindPhoneResult(CommenHttpResult result) {
        DialogHelper.hideProgressDialog();
        isChanging = false;
        if (result == null) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_network_error);
        } else if (result.getRet() == 1) {
            ToastUtils.toastShow(getActivity(), "绑定成功");
            // Records the bound state centrally before deciding which dialog to open next.
            GrControlCenter.getInstance().setBindPhone(getActivity(),"1");
            //自己点击进来的
            if (type == 0){
                //通知打开其他的，关闭这个绑定页面
                UiMessageUtils.getInstance().send(-988);
                if (instance != null){
                    instance.dismiss();
                }
            }else {
                // If the gift list has not loaded yet, the fetch is repeated with giftReload set
                // and the form closes straight away; the list callback opens the claim dialog once
                // it finds the gift entry.
                if (giftDatas == null){
                    giftReload = true;
                    getBindPhoneGift();
                    dismiss();
                    return;
                }
                if (giftDatas != null){
                    //绑定有礼，打开领取页面
                    new GrGetGiftCodeDialog(getActivity(),giftDatas).show();
                    dismiss();
                }

            }


        } else {
            if (!TextUtils.isEmpty(result.getMsg())) {
                ToastUtils.toastShow(getActivity(), result.getMsg());
            }
        }
    }

    @Override
    public void onFailure(int what, String error) {
        switch (what) {
            case 15:
                getCodeResult(null);
                break;
            case 16:
                bindPhoneResult(null);
                break;
            default:
                break;
        }
    }


    private void getBindPhoneGift(){
        SystemService.getInstance().getGiftData(getActivity(), new HttpCallBack() {
            @Override
            public void onResponse(int what, Object response) {
                //这里有接口返回的数据
                giftBean = (GiftBean) response;
                // When several entries have is_bp 1, giftDatas ends on the last one, but with
                // giftReload set only the first match opens a claim dialog, because the flag is
                // cleared right after.
                for (GiftBean.GiftDatas datas : giftBean.getData()) {
                    if (datas == null) {
                        continue;
                    }
                    if (datas.getIs_bp() == 1) {
                        //找到绑定有礼的礼包，展示出来
                        giftDatas = datas;
                        if(giftReload){
                            //如果是领取，重新加载后展示领取页面
                            new GrGetGiftCodeDialog(getActivity(),giftDatas).show();
                            giftReload = false;
                        }
                    }
                }

            }

            // A failure during the first load from update stays silent; only a pending claim is
            // reported to the user.
            @Override
            public void onFailure(int what, String error) {
                // The bind dialog is already closed when the claim waits for this list.
                if (giftReload) {
                    giftReload = false;
                    ToastUtils.toastShow(getActivity(), GrR.string.gr_network_error);
                }
            }
        });
    }


    @Override
    public void show() {
        super.show();
        // Event 24 is reported after the dialog is on screen, each time show is called.
        GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 24);
    }

    /**
     * A tap outside first closes an open soft keyboard; only a tap made with the keyboard hidden
     * dismisses the form.
     */
    @Override
    public void onTouchOutside() {
        //干掉软键盘
        boolean isOpen = Util.checkInputMethodVisible(getActivity(),phoneEdit);
        LogUtil.i("isOpen : " + isOpen);
        if (isOpen){
            Util.hideSoftInputForDialogFragment(phoneEdit, getActivity());
        }else {
            this.dismiss();
        }

    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing the static lets getInstance build a fresh dialog, with the new activity and
        // type, the next time it is called.
        instance = null;
        if (timer != null){
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
