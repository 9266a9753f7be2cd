/*
 * Runs the forgot-password flow in two network steps: requesting an SMS code for an account and
 * phone, then checking the code the user enters. Both buttons validate input the same way, then
 * toFindPwd sends request 18 or 19 with this dialog as the HttpCallBack. onResponse or onFailure
 * routes the result back by that number. isChanging blocks a second request until a result
 * arrives, while a 60-second CountDownTimer locks the code button. When a code is verified, the
 * inputs are saved in SPUtil, a GrSetPwdDialog opens and this dialog closes without clearing them;
 * any other dismiss clears the saved values and calls GrControlCenter.callbackLoginDialog.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.activity.GrOnlineServiceActivity;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.CommenHttpResult;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.LoginService;
import com.solsavio.sdk.utils.CheckPhoneUtils;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.UiMessageUtils;
import com.solsavio.sdk.utils.Util;

public class GrForgetPwdDialog extends GrSmallDialog implements UiMessageUtils.UiMessageCallback, HttpCallBack {

    /**
     * Set by the constructor and cleared in onDetachedFromWindow, so it refers to the most
     * recently built dialog until that dialog leaves the window.
     */
    private static GrForgetPwdDialog instance;
    private TextView title;
    private ImageView backBtn;
    private TextView phoneBtn, confirmBtn, onlineServiceBtn;
    private EditText accountEdit, phoneEdit, codeEdit;
    private String userAccount, phone, code;
    /**
     * True while a request is in flight; toFindPwd returns early while it is set, and both result
     * handlers reset it.
     */
    private boolean isChanging = false;
    /**
     * Set to 1 only after a verified code, which makes dismiss keep the saved inputs and skip the
     * login-dialog callback.
     */
    private int dismissType = 0;//0默认操作 1成功操作

    public GrForgetPwdDialog(Activity activity) {
        super(activity);
        // Each new dialog replaces the static reference, so getInstance returns the latest dialog,
        // not one tied to the activity it is given.
        instance = this;
    }

    /**
     * Builds nothing: returns null until a dialog has been constructed, and again after that
     * dialog is detached.
     */
    public static GrForgetPwdDialog getInstance(Activity activity){
        return instance;
    }


    @Override
    public void onStart() {
        onStart(0.45,0.9).setOnOutSideListener();
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        getWindow().setWindowAnimations(GrR.style.gr_dialogWindowAnim);// 添加动画
        return inflater.inflate(GrR.layout.gr_forgetpwd, null);
    }

    @Override
    protected void initView(View view) {
        title = view.findViewById(GrR.id.gr_dialog_title_bar);
        onlineServiceBtn = view.findViewById(GrR.id.gr_online_service_forgetpwd);
        accountEdit = view.findViewById(GrR.id.gr_forgetpwd_account_dialog);
        phoneEdit = view.findViewById(GrR.id.gr_forgetpwd_phone_dialog);
        codeEdit = view.findViewById(GrR.id.gr_code_forgetpwd_dialog);
        accountEdit.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        phoneEdit.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        codeEdit.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        backBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_left);
        phoneBtn = view.findViewById(GrR.id.gr_getcode_forgetpwd_dialog);
        confirmBtn = view.findViewById(GrR.id.gr_account_forgetpwd_log_dialog);

        onlineServiceBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // Outside touches go to onTouchOutside through the listener set in onStart instead of
        // cancelling the dialog directly.
        setCanceledOnTouchOutside(false);

    }

    @Override
    protected void update(View view) {
        title.setText(GrRUtil.string(getActivity(), "gr_forget_pwd_title"));
        // Refills the fields from values saved after a successful code check; a dismiss without
        // success stores empty strings, so the fields come back blank.
        accountEdit.setText(SPUtil.getString(getActivity(), "SOLSAVIO_FORGET_PWD_ACCOUNT"));
        phoneEdit.setText(SPUtil.getString(getActivity(),"SOLSAVIO_FORGET_PWD_PHONE"));
        codeEdit.setText(SPUtil.getString(getActivity(),"SOLSAVIO_FORGET_PWD_CODE"));
    }

    @Override
    public void onClick(View v) {
        if (v == onlineServiceBtn) {
            // Opens the online service screen while this dialog stays showing.
            getActivity().startActivity(new Intent(getActivity(), GrOnlineServiceActivity.class));
        }
        //返回按钮
        if (v == backBtn) {
            // Dismisses through the shared reference; dismissType is 0 unless a code check has
            // succeeded, so the saved inputs are cleared and the login-dialog callback runs.
            if (instance != null) {
                instance.dismiss();
            }
        }

        //获取验证码
        if (v == phoneBtn) {
            phone = phoneEdit.getText().toString().trim();
            userAccount = accountEdit.getText().toString().trim();
            // The checks run in order: account empty, shorter than 6 or longer than 18 characters,
            // then phone empty or rejected by CheckPhoneUtils. Only the first failing rule is
            // shown; for example, account "abc" shows the under-six message even if the phone is
            // blank.
            if (TextUtils.isEmpty(userAccount)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_username_not_null"));
            } else if (("" + userAccount).length() < 6) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_username_lower_six"));
            } else if (("" + userAccount).length() > 18) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_username_bigger_eighteen"));
            } else if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_phone_not_null"));
            } else if (!CheckPhoneUtils.isPhoneLegal(phone)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_phone_format_error"));
            } else {
                // The button is locked and the countdown started before the request goes out;
                // findPasswordCodeResult unlocks it early if sending fails.
                phoneBtn.setBackground(getActivity().getDrawable(GrR.drawable.gr_btn_code_press));
                timer.start();
                phoneBtn.setEnabled(false);
                // Type 1 with an empty code asks for a code to be sent rather than checked.
                toFindPwd(userAccount, phone, "", 1);
            }
        }
        //确定按钮
        if (v == confirmBtn) {
            // The behavior code is reported on every tap, before validation, even when the input
            // is then rejected.
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 12);
            code = codeEdit.getText().toString().trim();
            phone = phoneEdit.getText().toString().trim();
            userAccount = accountEdit.getText().toString().trim();
            if (TextUtils.isEmpty(userAccount)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_username_not_null"));
            } else if (("" + userAccount).length() < 6) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_username_lower_six"));
            } else if (("" + userAccount).length() > 18) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_username_bigger_eighteen"));
            } else if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_phone_not_null"));
            } else if (!CheckPhoneUtils.isPhoneLegal(phone)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_phone_format_error"));
            } else if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_code_not_null"));
            } else {
                toFindPwd(userAccount, phone, code, 2);
            }
        }
    }

    /**
     * Returns true only when both account and password are non-empty; under TextUtils.isEmpty,
     * null counts as empty.
     */
    public boolean checkInput(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        return true;
    }

    private void toFindPwd(String userAccount, String phone, String code, int type) {
        // Drops the call while a request is pending, so a double tap cannot send two requests; the
        // result handlers lift the guard.
        if (isChanging) {
            return;
        }
        isChanging = true;
        // The progress dialog shown here is hidden in both result handlers, including the
        // network-failure path.
        DialogHelper.showProgressDialog(getActivity(), GrR.style.gr_LoginDialog, getContext().getString(GrR.string.gr_progress_wait));
        // Type 1 sends request 18 for a new code; any other type sends request 19 to check the
        // code. The number comes back as what in onResponse and onFailure.
        if (type == 1) {
            LoginService.getInstance().findPasswordCode(getContext(), 18, userAccount, phone, this);
        } else {
            LoginService.getInstance().findPasswordCodeCheck(getContext(), 19, userAccount, phone, code, this);
        }
    }


    @Override
    public void dismiss() {
        // Clears the fields and stops the countdown so the next showing starts fresh.
        UiMessageUtils.getInstance().removeListener(this);
        accountEdit.setText("");
        phoneEdit.setText("");
        codeEdit.setText("");
        if (timer != null) {
            timer.cancel();
        }
        // Skipped after a successful check, so the saved inputs survive for the set-password step
        // and the login dialog is not called back.
        if (dismissType != 1) {
            GrControlCenter.getInstance().callbackLoginDialog(getActivity());
            SPUtil.share(getActivity(), "SOLSAVIO_FORGET_PWD_ACCOUNT","");
            SPUtil.share(getActivity(),"SOLSAVIO_FORGET_PWD_PHONE","");
            SPUtil.share(getActivity(),"SOLSAVIO_FORGET_PWD_CODE","");
        }
        super.dismiss();
    }

    private void findPasswordCodeResult(CommenHttpResult result) {
        DialogHelper.hideProgressDialog();
        isChanging = false;
        // A null result comes from onFailure; the progress dialog and isChanging are already reset
        // before this return. No code was sent, so the countdown ends and frees the button.
        if (result == null) {
            ToastUtils.toastShow(getContext(), GrR.string.gr_network_error);
            timer.cancel();
            timer.onFinish();
            return;
        }
        // Ret 1 means the code was sent; the countdown keeps running, so the button stays locked
        // for the rest of the 60 seconds.
        if (result.getRet() == 1) {
            ToastUtils.toastShow(getContext(), GrRUtil.string(getActivity(), "gr_sended_phone_code"));
        } else {
            //修改失败 结束倒计时 赋值
            timer.cancel();
            // Resets the button by hand, with the same three steps the timer's onFinish performs.
            phoneBtn.setEnabled(true);
            phoneBtn.setBackground(getActivity().getDrawable(GrR.drawable.gr_btn_code_nom));
            phoneBtn.setText(GrRUtil.string(getActivity(), "gr_get_phone_code"));

            if (!TextUtils.isEmpty(result.getMsg())) {
                ToastUtils.toastShow(getContext(), result.getMsg());
            }
        }
    }


    private void findPasswordCodeCheckResult(CommenHttpResult result) {
        DialogHelper.hideProgressDialog();
        isChanging = false;
        if (result == null) {
            ToastUtils.toastShow(getContext(), GrR.string.gr_network_error);
            return;
        }
        if (result.getRet() == 1) {
            ToastUtils.toastShow(getContext(), GrRUtil.string(getActivity(), "gr_verify_code_success"));
            // The inputs are saved before GrSetPwdDialog opens so that update can restore them if
            // this dialog is shown again.
            SPUtil.share(getActivity(), "SOLSAVIO_FORGET_PWD_ACCOUNT",userAccount);
            SPUtil.share(getActivity(),"SOLSAVIO_FORGET_PWD_PHONE",phone);
            SPUtil.share(getActivity(),"SOLSAVIO_FORGET_PWD_CODE",code);
            UiMessageUtils.getInstance().addListener(this);
            // The new dialog is shown before this one closes, and dismissType is set to 1 just
            // before dismiss so the saved values are not wiped.
            new GrSetPwdDialog(getActivity(), userAccount).show();
            dismissType = 1;
            dismiss();

        } else {
            if (!TextUtils.isEmpty(result.getMsg())) {
                ToastUtils.toastShow(getContext(), result.getMsg());
            }
        }
    }

    @Override
    public void onResponse(int what, Object response) {
        // Casts the response according to the request number; any what other than 18 or 19 is
        // ignored.
        switch (what) {
            case 18:
                findPasswordCodeResult((CommenHttpResult) response);
                break;
            case 19:
                findPasswordCodeCheckResult((CommenHttpResult) response);
                break;
        }
    }

    @Override
    public void onFailure(int what, String error) {
        // A failed request passes null, so each handler takes its network-error branch.
        switch (what) {
            case 18:
                findPasswordCodeResult(null);
                break;
            case 19:
                findPasswordCodeCheckResult(null);
                break;
        }
    }

    @Override
    public void onTouchOutside() {
        //判断软键盘是否打开
        boolean isOpen = Util.checkInputMethodVisible(getActivity(),accountEdit) || Util.checkInputMethodVisible(getActivity(),phoneEdit)|| Util.checkInputMethodVisible(getActivity(),codeEdit);
        LogUtil.i("isOpen : "+isOpen);
        if (isOpen) {//隐藏软键盘
            Util.hideSoftInputForDialogFragment(accountEdit,getActivity());
        }else{//隐藏dialog
            dismiss();
        }
    }


    @Override
    public void onDetachedFromWindow() {
        // Stops ticks that would keep updating phoneBtn after the window is gone; clearing
        // instance makes getInstance return null.
        if (timer!=null){
            timer.cancel();
        }
        instance = null;
        super.onDetachedFromWindow();
    }


    /**
     * Counts 60 seconds in 1-second ticks. For example, with 42500 ms left the button shows 42
     * followed by the retry text, because the integer division truncates.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            phoneBtn.setText((millisUntilFinished/1000)+"秒后重试");
        }

        @Override
        public void onFinish() {
            // Also called directly from findPasswordCodeResult on a network failure, which
            // restores the button without waiting for the timer.
            phoneBtn.setEnabled(true);
            phoneBtn.setBackground(getActivity().getDrawable(GrR.drawable.gr_btn_code_nom));
            phoneBtn.setText(GrRUtil.string(getActivity(), "gr_get_phone_code"));		}
    };

    @Override
    public void handleMessage(UiMessageUtils.UiMessage msg) {
        switch (msg.getId()) {
            // A UI message with id -983 closes the dialog; the timer is cancelled here as well as
            // in dismiss.
            case -983:
                if (instance != null) {
                    timer.cancel();
                    instance.dismiss();
                }
                break;
        }
    }
}
