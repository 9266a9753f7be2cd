/*
 * Shows a registration dialog with two modes chosen by type: 1 fetches a server-generated account
 * and password for the user to confirm, any other value lets the user type their own. initView
 * installs filters and click listeners, and update then applies the mode and the focus, checkbox
 * and back-key handlers, so update must run after initView. A register tap passes the agreement
 * and empty-input checks, then fast mode goes straight to login(), while normal mode calls
 * toRegister. The server reply reaches registerResult and, on success, login(). Outcomes leave as
 * UiMessageUtils messages, and dismissType decides whether dismiss returns to the login dialog.
 */
package com.solsavio.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavio.gamesdk.GrPlatform;
import com.solsavio.gamesdk.base.GRR;
import com.solsavio.gamesdk.control.GrControlCenter;
import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.FastRegResult;
import com.solsavio.sdk.bean.RegisterBean;
import com.solsavio.sdk.bean.RegisterModel;
import com.solsavio.sdk.dialog.GrRegisterAgreementDialog;
import com.solsavio.sdk.dialog.GrSmallDialog;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.LoginService;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.MD5Util;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ScreenUtils;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.UiMessageUtils;
import com.solsavio.sdk.utils.Util;

/**
 * 注册页面
 */
public class GrRegisterDialog extends GrSmallDialog implements GrRegisterAgreementDialog.AgreementCallback, HttpCallBack {

    private TextView registerBtn;
    private EditText account;
    private EditText password;
    private ImageView deleteAccount;
    private ImageView deletePassword;
    private TextView title;
    private ImageView backBtn;

    /**
     * Set just before the register request and cleared in registerResult or when the back key is
     * released; while true, toRegister ignores further taps so only one request is in flight.
     */
    private boolean isRegistering = false;
    /**
     * Mirrors the checkbox through its change listener; the register button refuses to go on while
     * this is false.
     */
    private boolean isAgreement = true;// 是否同意协议
    private TextView agreementBtn;
    private LinearLayout agreementLayout;
    /**
     * Registration mode: 1 selects fast registration, anything else is normal registration; the
     * one-argument constructor uses 0.
     */
    private int type = 0;

    private CheckBox agreementCheckBox;
    /**
     * Loaded from the REGISTER_PROTOCOL_STATE preference in update. While true, toRegister opens
     * the agreement dialog instead of sending the request, and callback clears it once the user
     * accepts there.
     */
    private boolean isAgreeModel = false;
    /**
     * Stays 0 on every path except login(), which sets 1 so a successful registration closes
     * without calling back to the login dialog.
     */
    private int dismissType = 0; // 0取消 1注册

    public GrRegisterDialog(Activity activity) {
        super(activity);
        this.type = 0;
    }

    public GrRegisterDialog(Activity activity, int type) {
        super(activity);
        this.type = type;
    }


    @Override
    public void onStart() {
        // Passes 0.43 and 0.9 to the base dialog's onStart and turns on its outside-touch
        // listener; onTouchOutside below is the override that handles those touches.
        onStart(0.43, 0.9).setOnOutSideListener();
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        getWindow().setWindowAnimations(GRR.style.solsavio_dialogWindowAnim);
        View view = inflater.inflate(GrR.layout.gr_register, null);
        LogUtil.i("onCreate");
        return view;
    }

    /**
     * Holds the last fast-registration reply that carried a non-empty user name; onResult fills
     * both fields from it.
     */
    private FastRegResult fastResult;

    private boolean isFastReg() {
        return this.type == 1;
    }

    protected void initView(View view) {
        this.account = view.findViewById(GrR.id.gr_account_register_account_dialog);
        this.title = view.findViewById(GrR.id.gr_dialog_title_bar);

        this.password = view.findViewById(GrR.id.gr_account_register_password_dialog);
        this.account.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.password.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Account input is capped at 18 characters and limited to ASCII letters, digits and
        // underscore; other typed or pasted characters are stripped, so pasting "ab-c" leaves
        // "abc".
        this.account.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18),
                new LoginFilter.UsernameFilterGeneric() {
                    @Override
                    public boolean isAllowed(char c) {
                        String character = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";
                        if (character.indexOf(c) != -1) {
                            return true;
                        }
                        return false;
                    }
                }
        });

        // Same 18-character cap for the password, but without underscore, so only ASCII letters
        // and digits survive.
        this.password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18),
                new LoginFilter.UsernameFilterGeneric() {
                    @Override
                    public boolean isAllowed(char c) {
                        String character = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                        if (character.indexOf(c) != -1) {
                            return true;
                        }
                        return false;
                    }
                }
        });

        this.agreementCheckBox = view.findViewById(GrR.id.gr_cbox_register_agreement);
        this.agreementBtn = view.findViewById(GrR.id.gr_tv_register_agreement);
        this.agreementBtn.setOnClickListener(this);

        this.deleteAccount = view.findViewById(GrR.id.gr_register_del_account_dialog);
        this.deleteAccount.setOnClickListener(this);
        this.deletePassword = view.findViewById(GrR.id.gr_register_del_password_dialog);
        this.deletePassword.setOnClickListener(this);
        this.backBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_left);
        this.backBtn.setOnClickListener(this);
        this.agreementLayout = view.findViewById(GrR.id.gr_forget_password_layout);

        this.registerBtn = view.findViewById(GrR.id.gr_account_register_log_dialog);
        this.registerBtn.setOnClickListener(this);

        // Outside taps are not left to the framework's cancel; onTouchOutside decides whether to
        // hide the keyboard or dismiss.
        setCanceledOnTouchOutside(false);
        setLoginAgreementText();
    }

    /**
     * Builds one 14-character line with two clickable ranges: indices 5 to 8 open agreement dialog
     * type 1 and indices 10 to 13 open type 2, each with a null callback. The end offsets 9 and 14
     * are exclusive, so changing the text means recomputing both ranges.
     */
    private void setLoginAgreementText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("阅读并同意用户协议和隐私协议");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 用户协议
                new GrRegisterAgreementDialog(getActivity(), 1, null).show();
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#C81E28"));
            }
        }, 5, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 隐私协议
                new GrRegisterAgreementDialog(getActivity(), 2, null).show();
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#C81E28"));
            }
        }, 10, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        agreementBtn.setText(ssb);
        // Without LinkMovementMethod the ClickableSpans would never receive taps.
        agreementBtn.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * In fast mode, hides the back button, shows the password as plain text and starts the
     * random-account request, whose reply fills the fields later through onResult.
     */
    protected void update(View view) {
        if (isFastReg()) {
            this.backBtn.setVisibility(View.GONE);
            this.password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            getRandomAccount(getActivity());
        } else {
            this.backBtn.setVisibility(View.VISIBLE);
        }

        // Default title first; fast mode overrides it just below, so the order of these two
        // settings matters.
        this.title.setText(GrRUtil.string(getActivity(), "gr_register_title"));

        if (type == 1) {
            this.title.setText("一键注册");
            // Fast mode cannot be closed with the back key, though the key listener below still
            // sends the exit message.
            setCancelable(false);
        }

        // The clear icon appears on gaining focus only when the field already holds text, and
        // hides whenever focus leaves.
        this.account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String text = account.getText().toString();
                if (hasFocus) {
                    if (text != null && !text.equals("")) {
                        deleteAccount.setVisibility(View.VISIBLE);
                    }
                } else {
                    deleteAccount.setVisibility(View.GONE);
                }
            }
        });
        this.password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String text = password.getText().toString();
                if (hasFocus) {
                    if (text != null && !text.equals("")) {
                        deletePassword.setVisibility(View.VISIBLE);
                    }
                } else {
                    deletePassword.setVisibility(View.GONE);
                }
            }
        });

        this.agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isAgreement = isChecked;
            }
        });
        this.agreementCheckBox.setChecked(isAgreement);

        // When the stored flag is true, the box starts unchecked and isAgreement false, so the
        // user must tick it and then also accept the agreement dialog that toRegister opens.
        isAgreeModel = SPUtil.getBoolValue(getActivity(), "REGISTER_PROTOCOL_STATE");
        if (isAgreeModel) {
            isAgreement = !isAgreeModel;
            agreementCheckBox.setChecked(isAgreement);
        }

        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release of the back key leaves the registration, once per press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    DialogHelper.hideProgressDialog();
                    isRegistering = false;
                    exitRegister();
                }
                // Returning false leaves the event unconsumed, so the dialog's normal back
                // handling still runs after the exit message; with setCancelable(false) in fast
                // mode, the dialog stays open.
                return false;
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == deleteAccount) {
            // Clearing the account also clears the password, while the password's clear button
            // leaves the account untouched.
            this.account.setText("");
            password.setText("");
            this.deleteAccount.setVisibility(View.GONE);
        }
        if (view == deletePassword) {
            this.password.setText("");
            this.deletePassword.setVisibility(View.GONE);
        }
        if (view == backBtn) {
            // Sends the exit message, then dismiss, which with dismissType still 0 returns to the
            // login dialog.
            exitRegister();
            dismiss();
        }
        if (view == registerBtn) {
            // Checked before the inputs, so an unticked box blocks registration even when both
            // fields are valid.
            if(!isAgreement){
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_user_agreement_right"));
                return;
            }
            String accountStr = this.account.getText().toString().trim();
            String passwordStr = this.password.getText().toString().trim();

            // Both values are trimmed first, so a field holding only spaces counts as empty.
            if (!checkInput(accountStr, passwordStr)) {
                ToastUtils.toastShow(getActivity(), GrR.string.gr_error_input);
                return;
            }
            // Fast mode skips toRegister, with its length checks and isRegistering guard, and
            // completes with the values already in the fields.
            if (isFastReg()) {
                login();
                return;
            }
            toRegister(getActivity(), accountStr, passwordStr);
        }
    }

    /**
     * Returns false when either string is null or empty; length and character rules are left to
     * toRegister and the input filters.
     */
    public boolean checkInput(String userName, String password) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return false;
        }
        return true;
    }

    /**
     * 普通注册
     * @param context
     * @param userName
     * @param password
     */
    private void toRegister(Context context, String userName, String password) {
        if (this.isRegistering) {
            return;
        }
        // Length is measured after trimming: "abc12" (5 characters) is rejected and "abc123"
        // passes.
        if (userName.length() < 6) {
            ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "solsavio_register_account_lower_six"));
            return;
        }
        if (password.length() < 6) {
            ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "solsavio_register_password_lower_six"));
            return;
        }

        // The agreement dialog gets this as its callback; no request is sent now, so the user taps
        // register again after accepting.
        if(isAgreeModel){
            new GrRegisterAgreementDialog(getActivity(), 0, this).show();
            return;
        }
        this.isRegistering = true;
        DialogHelper.showProgressDialog(getActivity(), GRR.style.solsavio_LoginDialog, getActivity().getString(GRR.string.solsavio_is_registering));
        // The reply arrives in this dialog's onResponse or onFailure, and both go to
        // registerResult.
        LoginService.getInstance().register(context, 14, userName, password, this);
    }

    /**
     * 注册成功后登录
     */
    private void login() {
        // Reached from registerResult after success or directly in fast mode. It hands the trimmed
        // plain account and password to GrControlCenter, stores a success flag, and broadcasts
        // -991 with a RegisterBean holding the account and the MD5 hex of the password.
        DialogHelper.showProgressDialog(getActivity(), GRR.style.solsavio_LoginDialog, getActivity().getString(GRR.string.solsavio_is_logining));
        GrControlCenter.getInstance().registerSuccess(getActivity(), account.getText().toString().trim(),
                password.getText().toString().trim(), true);
        SPUtil.share(getActivity(), "GR_COM_PLATFORM_SUCCESS", true);

        RegisterBean registerBean = new RegisterBean();
        registerBean.setU(account.getText().toString().trim());
        registerBean.setP(MD5Util.getMD5String(password.getText().toString().trim()));
        callRegisterListener(-991, registerBean);

        // Set before dismiss so the override below skips callbackLoginDialog; the login dialog is
        // closed directly instead.
        dismissType = 1;
        GrLoginDialog.getInstance(getActivity()).dismiss();
        dismiss();
    }

    @Override
    public void dismiss() {
        // Fields are emptied on every close, so anything needed from them must be read before
        // dismiss, as login() does.
        this.account.setText("");
        this.password.setText("");
        if (dismissType != 1) {
            GrControlCenter.getInstance().callbackLoginDialog();
        }
        super.dismiss();
    }

    // 获取随机账号
    private void getRandomAccount(final Context context) {
        // Reports behaviour code 5, then requests a generated account; both callbacks funnel into
        // onResult, with null standing for a failed request.
        GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 5);
        LogUtil.i("execute random account");
        LoginService.getInstance().getRandomAccount(getActivity(), -999, new HttpCallBack() {
            @Override
            public void onResponse(int command, Object result) {
                onResult((FastRegResult) result);
            }

            @Override
            public void onFailure(int command, String reason) {
                onResult(null);
            }
        });
    }

    private void onResult(FastRegResult result) {
        LogUtil.i("enter fast req");
        // A null reply shows the network error and brings back the back button, which fast mode
        // hid and which is then the only on-screen way out.
        if (result == null) {
            ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_network_error"));
            this.backBtn.setVisibility(View.VISIBLE);
        } else {
            // A non-success ret with a message toasts it and reveals the back button, but
            // processing continues, so a reply that still carries a user name fills the fields
            // anyway.
            if (result.getRet() != 1 && result.getMsg() != null) {
                ToastUtils.toastShow(getActivity(), result.getMsg());
                this.backBtn.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(result.getUname())) {
                LogUtil.i("uname = " + result.getUname());
                this.fastResult = result;
                if (this.account != null) {
                    this.account.setText(this.fastResult.getUname());
                    LogUtil.i("account not null");
                }
                if (this.password != null) {
                    this.password.setText(this.fastResult.getPwd());
                    LogUtil.i("wdp not null");
                }
                if (this.fastResult != null && this.fastResult.getUname() != null) {
                    // Once both fields hold text, they are locked against editing and a snapshot
                    // of this dialog is passed to ScreenUtils.saveBitmap, followed by a toast.
                    if (this.account != null && this.password != null && !this.account.getText().toString().equals("") &&
                            !this.password.getText().toString().equals("")) {
                        this.account.setEnabled(false);
                        this.password.setEnabled(false);
                        ScreenUtils.saveBitmap(getActivity(), ScreenUtils.snapShotDialog(getActivity(), this));
                        ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_save_account_to_phone"));
                    }
                } else {
                    ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_no_account_obtained"));
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Reports behaviour code 2 each time the dialog is shown, after the base show.
        GrPlatform.newInstance().uploadSDKBehavior(getActivity(), 2);
    }

    private void exitRegister() {
        // -1 with no bean reports leaving registration unfinished; the back button and back key
        // both send it.
        callRegisterListener(-1, null);
    }

    private void callRegisterListener(int msgId, RegisterBean registerBean) {
        UiMessageUtils.getInstance().send(msgId, registerBean);
    }

    @Override
    public void onTouchOutside() {
        boolean isOpen = false;
        // If the keyboard is showing for either field, an outside touch only hides it; otherwise
        // it dismisses, except in fast mode, where outside touches never close the dialog.
        if (Util.checkInputMethodVisible(getActivity(), this.account) || Util.checkInputMethodVisible(getActivity(), this.password)) {
            isOpen = true;
        }
        LogUtil.i("isOpen : " + isOpen);
        if (isOpen) {
            Util.hideSoftInputForDialogFragment(this.account, getActivity());
        } else {
            if (this.type != 1) {
                dismiss();
            }
        }
    }

    @Override
    public void callback(boolean isCheck) {
        // Called by the agreement dialog that toRegister opens. Accepting ticks the box and clears
        // isAgreeModel, so the next register tap sends the request; declining unticks it and keeps
        // the agreement step in place.
        agreementCheckBox.setChecked(isCheck);
        this.isAgreeModel = !isCheck;
    }

    private void registerResult(RegisterModel model){
        // Runs for both reply paths and resets the progress dialog and guard first, so a retry is
        // possible whatever the outcome.
        DialogHelper.hideProgressDialog();
        this.isRegistering = false;
        if (model == null) {
            ToastUtils.toastShow(getContext(), GrR.string.gr_network_error);
        } else {
            // Success is ret 1; otherwise the error field decides, so ret 0 with error 1 also
            // counts as success, while ret 0 with error 5 goes to the failure branch.
            int ret = model.getRet() == 1 ? 1 : model.getError();

            if (ret == 1) {
                //注册成功
                ToastUtils.toastShow(getActivity(), GRR.string.solsavio_register_success);

                login();

            } else {
                if (model.getMsg() != null) {
                    ToastUtils.toastShow(getActivity(), model.getMsg());
                }
                // Failure is reported as -260 with no bean, and the dialog stays open for another
                // attempt.
                callRegisterListener(-260, null);
            }
        }
    }

    @Override
    public void onResponse(int command, Object result) {
        registerResult((RegisterModel) result);
    }

    @Override
    public void onFailure(int command, String reason) {
        registerResult(null);
    }
}
