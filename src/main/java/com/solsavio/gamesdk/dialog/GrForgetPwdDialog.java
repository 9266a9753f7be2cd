/*
 * Runs a two-step password-recovery dialog in which the user types an account, a phone number and
 * a verification code. The get-code button validates the account and phone, starts a 60-second
 * countdown and sends request 18. The next button validates all three fields and sends request 19
 * with the code. Both requests report back through onResponse or onFailure, which dispatch by id
 * to result handlers that hide the progress dialog and clear isChanging. A passed check opens
 * GrSetPwdDialog with the account and closes this dialog with dismissType set to 1.
 */
package com.solsavio.gamesdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.gamesdk.GrPlatform;
import com.solsavio.gamesdk.control.GrControlCenter;
import com.solsavio.sdk.activity.GrOnlineServiceActivity;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.CommenHttpResult;
import com.solsavio.sdk.dialog.GrSmallDialog;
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

/**
 * 找回密码
 */
public class GrForgetPwdDialog extends GrSmallDialog implements UiMessageUtils.UiMessageCallback, HttpCallBack {

    private TextView confirmBtn;
    private TextView onlineServiceBtn;
    private ImageView backBtn;
    private TextView title;
    private TextView phoneBtn;
    private EditText accountEdit, phoneEdit, codeEdit;
    /**
     * Request-in-flight guard. toFindPwd sets it and both result handlers clear it, so taps made
     * while a request is pending send nothing.
     */
    private boolean isChanging = false;
    /**
     * Trimmed account read at the last button tap; the success path hands it to GrSetPwdDialog.
     */
    private String userAccount;
    /**
     * Only the value 1, set after a passed code check, stops dismiss from calling back the login
     * dialog and blanking the three stored forget-password values.
     */
    private int dismissType = 0;

    public GrForgetPwdDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onStart() {
        // Passes the two fixed factors to the base class's start, then enables its outside-touch
        // listener; touches outside are handled by the onTouchOutside override below.
        onStart(0.43, 0.90).setOnOutSideListener();
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        // The window animation is set on the window before the layout is inflated and returned.
        this.getWindow().setWindowAnimations(GrR.style.gr_dialogWindowAnim);
        View view = inflater.inflate(GrR.layout.gr_forgetpwd, null);
        LogUtil.i("onCreate");
        return view;
    }

    @Override
    protected void initView(View view) {
        title = view.findViewById(GrR.id.gr_dialog_title_bar);
        onlineServiceBtn = view.findViewById(GrR.id.gr_online_service_forgetpwd);
        accountEdit = view.findViewById(GrR.id.gr_forgetpwd_account_dialog);
        phoneEdit = view.findViewById(GrR.id.gr_forgetpwd_phone_dialog);
        codeEdit = view.findViewById(GrR.id.gr_code_forgetpwd_dialog);
        // Puts each input field on a hardware layer.
        accountEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        phoneEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        codeEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        backBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_left);
        phoneBtn = view.findViewById(GrR.id.gr_getcode_forgetpwd_dialog);
        confirmBtn = view.findViewById(GrR.id.gr_account_forgetpwd_log_dialog);
        onlineServiceBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // Turns off the platform's cancel-on-outside-touch, leaving outside taps to
        // onTouchOutside.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void update(View view) {
        title.setText(GrRUtil.string(getActivity(), "gr_forget_pwd_title"));
    }

    /**
     * The branches are separate ifs, but v is a single view, so at most one of them runs per
     * click.
     */
    @Override
    public void onClick(View v) {
        //联系客服
        if (v == onlineServiceBtn) {
            getActivity().startActivity(new Intent(getActivity(), GrOnlineServiceActivity.class));
        }
        //退出按钮
        if (v == backBtn) {
            dismiss();
        }
        //获取验证码
        if (v == phoneBtn) {
            //获取电话号码
            String phone = phoneEdit.getText().toString().trim();
            userAccount = accountEdit.getText().toString().trim();
            //判断帐号是否为空
            if (TextUtils.isEmpty(userAccount)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "solsavio_forget_pwd_account_not_null"));
                //帐号长度小于6位
            } else if ((userAccount + "").length() < 6) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "solsavio_forget_pwd_account_lower"));
                //帐号长度大于18位
            } else if ((userAccount + "").length() > 18) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "solsavio_forget_pwd_account_bigger"));
                //判断输入的手机号码是否为空
            } else if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "solsavio_forget_pwd_phone_not_null"));
                //判断输入的手机号码格式是否正确
            } else if (!CheckPhoneUtils.isPhoneLegal(phone)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "solsavio_forget_pwd_phone_error"));
            } else {
                // The countdown and disabled button come before the request; if the request fails
                // or is refused, findPasswordCodeResult undoes both.
                timer.start();
                phoneBtn.setEnabled(false);
                phoneBtn.setBackground(this.getActivity().getDrawable(GrR.drawable.gr_btn_code_press));
                toFindPwd(userAccount, phone, "", 1);
            }
        }
        //下一步按钮
        if (v == confirmBtn) {
            // Behavior code 12 is uploaded on every tap, before any field is validated.
            GrPlatform.newInstance().uploadSDKBehavior(getActivity(), 12);
            String codeString = codeEdit.getText().toString().trim();
            String phone = phoneEdit.getText().toString().trim();
            userAccount = accountEdit.getText().toString().trim();
            //判断帐号是否为空
            if (TextUtils.isEmpty(userAccount)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "solsavio_forget_pwd_account_not_null"));
                //帐号长度小于6位
            } else if ((userAccount + "").length() < 6) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "solsavio_forget_pwd_account_lower"));
                //帐号长度大于18位
            } else if ((userAccount + "").length() > 18) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "solsavio_forget_pwd_account_bigger"));
                //判断输入的手机号码是否为空
            } else if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "solsavio_forget_pwd_phone_not_null"));
                //判断输入的手机号码格式是否正确
            } else if (!CheckPhoneUtils.isPhoneLegal(phone)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "solsavio_forget_pwd_phone_error"));
                //判断验证码是否为空
            } else if (TextUtils.isEmpty(codeString)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "solsavio_forget_pwd_code_not_null"));
                //验证找回密码
            } else {
                // Action 2 sends the typed code for checking; the reply arrives under id 19.
                toFindPwd(userAccount, phone, codeString, 2);
            }
        }
    }

    /**
     * Returns true only when both strings are non-null and non-empty.
     */
    public boolean checkInput(String account, String password) {
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);
    }

    private void toFindPwd(String account, String phone, String code, int actionId) {
        if (isChanging) {
            return;
        }
        isChanging = true;
        // This progress dialog stays up until one of the two result handlers hides it.
        DialogHelper.showProgressDialog(getActivity(), GrR.style.gr_LoginDialog,
                getContext().getString(GrR.string.gr_progress_wait));
        // actionId 1 asks for a code to be sent, with code unused. Any other value submits the
        // code for checking.
        if (actionId == 1) {
            // 18 and 19 are request ids that come back as the id argument of onResponse and
            // onFailure, which route by them.
            LoginService.getInstance().findPasswordCode(this.getContext(), 18,
                    account, phone, this);
        } else {
            LoginService.getInstance().findPasswordCodeCheck(this.getContext(), 19,
                    account, phone, code, this);
        }
    }

    @Override
    public void dismiss() {
        // Teardown runs on every close: the message listener is removed, the fields are cleared
        // and a running countdown is stopped.
        UiMessageUtils.getInstance().removeListener(this);
        accountEdit.setText("");
        phoneEdit.setText("");
        codeEdit.setText("");
        if (timer != null) {
            timer.cancel();
        }
        // Skipped after a passed check, so handing over to GrSetPwdDialog does not reopen the
        // login dialog.
        if (dismissType != 1) {
            GrControlCenter.getInstance().callbackLoginDialog();
            SPUtil.share(getActivity(), "SOLSAVIO_FORGET_PWD_ACCOUNT", "");
            SPUtil.share(getActivity(), "SOLSAVIO_FORGET_PWD_PHONE", "");
            SPUtil.share(getActivity(), "SOLSAVIO_FORGET_PWD_CODE", "");
        }
        // The base dismiss comes last, after the fields and timer are used.
        super.dismiss();
    }

    @Override
    public void onResponse(int id, Object model) {
        // Ids other than 18 and 19 are ignored. The model is cast to CommenHttpResult, which
        // assumes the service returns that type for these ids.
        switch (id) {
            case 18:
                findPasswordCodeResult((CommenHttpResult) model);
                break;

            case 19:
                findPasswordCodeCheckResult((CommenHttpResult) model);
                break;
        }
    }

    @Override
    public void onFailure(int id, String err) {
        switch (id) {
            case 18:
                // null is how a failure reaches the shared result handler; the error text is not
                // passed on.
                findPasswordCodeResult(null);
                break;

            case 19:
                findPasswordCodeCheckResult(null);
                break;
        }
    }

    private void findPasswordCodeResult(CommenHttpResult model) {
        DialogHelper.hideProgressDialog();
        isChanging = false;
        // A null model means the request failed, as passed by onFailure. No code was sent, so the
        // countdown ends and frees the button.
        if (model == null) {
            ToastUtils.toastShow(getContext(), GrR.string.gr_network_error);
            timer.cancel();
            // CountDownTimer.cancel does not call onFinish, so it is called directly to re-enable
            // and relabel the button.
            timer.onFinish();
            return;
        }
        // ret 1 means the code was sent; the button stays disabled until the countdown finishes.
        if (model.getRet() == 1) {
            ToastUtils.toastShow(getContext(), GrRUtil.string(getActivity(), "solsavio_forget_pwd_get_code_success"));
        } else {
            // Refused request: the countdown stops and the button is reset the same way onFinish
            // does it, then any server message is shown.
            timer.cancel();
            phoneBtn.setEnabled(true);
            phoneBtn.setBackground(this.getActivity().getDrawable(GrR.drawable.gr_btn_code_nom));
            phoneBtn.setText(this.getActivity().getString(GrRUtil.string(getActivity(), "solsavio_forget_pwd_get_code")));
            if (!TextUtils.isEmpty(model.getMsg())) {
                ToastUtils.toastShow(getContext(), model.getMsg());
            }
        }
    }

    private void findPasswordCodeCheckResult(CommenHttpResult model) {
        DialogHelper.hideProgressDialog();
        isChanging = false;
        // On failure only a toast is shown; the user can retry because isChanging was already
        // cleared.
        if (model == null) {
            ToastUtils.toastShow(getContext(), GrR.string.gr_network_error);
            return;
        }
        if (model.getRet() == 1) {
            ToastUtils.toastShow(getContext(), GrRUtil.string(getActivity(), "solsavio_forget_pwd_code_comfirm_success"));
            UiMessageUtils.getInstance().addListener(this);
            new GrSetPwdDialog(getActivity(), userAccount).show();
            // Set before dismiss so the login-dialog callback and the clearing of stored values
            // are skipped.
            dismissType = 1;
            GrForgetPwdDialog.this.dismiss();
        } else {
            if (!TextUtils.isEmpty(model.getMsg())) {
                ToastUtils.toastShow(getContext(), model.getMsg());
            }
        }
    }

    /**
     * 获取验证码按钮的倒计时
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time: 45,300 ms left shows 45 followed by the
            // countdown text.
            phoneBtn.setText(millisUntilFinished / 1000 + GrForgetPwdDialog.this.getActivity().getString(GrRUtil.string(getActivity(), "solsavio_forget_pwd_count_down")));
        }

        @Override
        public void onFinish() {
            // Returns the button to its enabled look and default label; findPasswordCodeResult
            // also calls this directly after cancel.
            phoneBtn.setEnabled(true);
            phoneBtn.setBackground(GrForgetPwdDialog.this.getActivity().getDrawable(GrR.drawable.gr_btn_code_nom));
            phoneBtn.setText(GrForgetPwdDialog.this.getActivity().getString(GrRUtil.string(getActivity(), "solsavio_forget_pwd_get_code")));
        }
    };

    @Override
    public void onTouchOutside() {
        boolean isOpen = false;
        // If the keyboard is showing for any of the three fields, the outside tap only hides it;
        // the dialog closes on a later tap made while no keyboard is showing.
        if (Util.checkInputMethodVisible(getActivity(), accountEdit) ||
                Util.checkInputMethodVisible(getActivity(), phoneEdit) ||
                Util.checkInputMethodVisible(getActivity(), codeEdit)) {
            isOpen = true;
        }
        LogUtil.i("isOpen : " + isOpen);
        if (isOpen) {
            // Hides the keyboard through accountEdit even when another field holds focus.
            Util.hideSoftInputForDialogFragment(accountEdit, getActivity());
        } else {
            dismiss();
        }
    }

    @Override
    public void handleMessage(@NonNull UiMessageUtils.UiMessage message) {
        switch (message.getId()) {
            // Message id -983 closes the dialog through dismiss, with its full teardown; other ids
            // are ignored.
            case -983:
                dismiss();
                break;
        }
    }
}
