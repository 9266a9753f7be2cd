/*
 * Runs the account-registration dialog in two modes: a normal form that sends the entered name and
 * password to the server, and a one-click mode (type 1) that fetches a generated account and logs
 * in with it directly. Field setup happens in initView, while update wires the listeners, reads
 * the stored protocol flag and, in one-click mode, starts the random-account request. A register
 * tap passes through the agreement check, input checks and length checks, then
 * LoginService.register, whose answer comes back through onResponse/onFailure into registerResult.
 * Every successful path ends in login, which hands the credentials to GrControlCenter, posts an
 * event through UiMessageUtils and closes the dialog without reopening the login dialog.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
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

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.FastRegResult;
import com.solsavio.sdk.bean.RegisterBean;
import com.solsavio.sdk.bean.RegisterModel;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.plugin.SolsavioIM;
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
 * Acts as its own HttpCallBack for the register request only; the random-account request uses a
 * separate anonymous callback, so its answer goes to onResult instead of registerResult.
 */
public class GrRegisterDialog extends GrSmallDialog implements GrRegisterAgreementDialog.AgreementCallback, HttpCallBack {
    private EditText accountEdit;
    private EditText passwordEdit;
    private ImageView deleteAccount;
    private ImageView deletePassword;
    private TextView registerBtn;
    private ImageView backBtn;
    private TextView title;
    /**
     * Blocks a second register request while one is pending; set in toRegister and cleared in
     * registerResult or by the back key.
     */
    private boolean isRegistering = false;
    /**
     * Mirrors the agreement checkbox and gates the register button; it starts true and becomes
     * false only when the stored protocol flag is set or the box is unchecked.
     */
    private boolean isAgreement = true;
    private TextView agreementBtn;
    private CheckBox cbAgreement;
    /**
     * When true, toRegister shows the agreement dialog in place of sending the request; callback
     * clears it once the user agrees.
     */
    private boolean isAgreeModel = false;
    /**
     * 1 selects one-click registration; any other value gives the normal form.
     */
    private int type = 0;
    /**
     * Set to 1 by login just before dismiss, so dismiss skips reopening the login dialog after a
     * successful registration.
     */
    private int dismissType = 0;
    private LinearLayout agreementLayout;
    private FastRegResult fastResult;

    public GrRegisterDialog(Activity context) {
        super(context);
        type = 0;
    }
    public GrRegisterDialog(Activity context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public void onStart() {
        onStart(0.45, 0.9).setOnOutSideListener();
    }

    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        getWindow().setWindowAnimations(GrR.style.gr_dialogWindowAnim);
        return inflater.inflate(GrR.layout.gr_register, null);
    }
    @Override
    protected void initView(View v) {
        agreementLayout = v.findViewById(GrR.id.gr_forget_password_layout);
        title = v.findViewById(GrR.id.gr_dialog_title_bar);
        accountEdit = v.findViewById(GrR.id.gr_account_register_account_dialog);
        passwordEdit = v.findViewById(GrR.id.gr_account_register_password_dialog);
        accountEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        passwordEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Limits the account to 18 characters drawn from digits, ASCII letters and underscore;
        // LoginFilter drops other characters from typed or pasted text, so "ab-c" becomes "abc".
        accountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), new LoginFilter.UsernameFilterGeneric() {
            @Override
            public boolean isAllowed(char c) {
                String text = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";
                if (text.indexOf(c) != -1) {
                    return true;
                } else {
                    return false;
                }
            }
        }});
        // Same 18-character limit for the password, but underscore is not allowed here.
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), new LoginFilter.UsernameFilterGeneric() {
            @Override
            public boolean isAllowed(char c) {
                String text = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                if (text.indexOf(c) != -1) {
                    return true;
                } else {
                    return false;
                }
            }
        }});

        cbAgreement = v.findViewById(GrR.id.gr_cbox_register_agreement);
        agreementBtn = v.findViewById(GrR.id.gr_tv_register_agreement);
        agreementBtn.setOnClickListener(this);

        deleteAccount = v.findViewById(GrR.id.gr_register_del_account_dialog);
        deleteAccount.setOnClickListener(this);
        deletePassword = v.findViewById(GrR.id.gr_register_del_password_dialog);
        deletePassword.setOnClickListener(this);
        registerBtn = v.findViewById(GrR.id.gr_account_register_log_dialog);
        registerBtn.setOnClickListener(this);
        backBtn = v.findViewById(GrR.id.gr_dialog_title_bar_button_left);
        backBtn.setOnClickListener(this);
        // Outside taps are handled by onTouchOutside instead, which can hide the keyboard without
        // closing the dialog.
        setCanceledOnTouchOutside(false);

        setLoginAgreementText();
    }

    /**
     * Builds the agreement sentence with two tappable parts; each opens GrRegisterAgreementDialog
     * with no callback, so viewing a document never changes the agreement state.
     */
    private void setLoginAgreementText() {
        SpannableStringBuilder agreementBuilder = new SpannableStringBuilder();
        agreementBuilder.append("阅读并同意用户协议和隐私协议");

        ClickableSpan userAgreementClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                new GrRegisterAgreementDialog(getActivity(), 1, null).show();
            }

            @Override
            public void updateDrawState (TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#C81E28"));
            }
        };
        // The text has 14 characters; the range 5 to 9 marks characters 5 through 8, the four
        // characters of "用户协议" (user agreement).
        agreementBuilder.setSpan(userAgreementClick, 5, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                new GrRegisterAgreementDialog(getActivity(), 2, null).show();
            }

            @Override
            public void updateDrawState (TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#C81E28"));
            }
        };
        // The range 10 to 14 marks the last four characters, "隐私协议" (privacy agreement).
        agreementBuilder.setSpan(privacyClick, 10, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        agreementBtn.setText(agreementBuilder);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        agreementBtn.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private boolean isFastReg() {
        return type == 1;
    }

    @Override
    protected void update(View v) {
        // One-click mode shows the password in plain text so the user can read the generated one,
        // and hides the back button until the fetch fails or returns an error.
        if (isFastReg()) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            getRandomAccount(getActivity());
            backBtn.setVisibility(View.GONE);
        } else {
            backBtn.setVisibility(View.VISIBLE);
        }

        title.setText(GrRUtil.string(getActivity(),"gr_register_title"));
        // The title resource set above is replaced in one-click mode, and the dialog is made
        // non-cancelable there.
        if (type == 1) {
            title.setText("一键注册");
            setCancelable(false);
        }

        // The clear icon appears only when the field gains focus while holding text, and hides on
        // losing focus; typing alone does not change it.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String account = accountEdit.getText().toString();
                if (hasFocus) {
                    if (account != null && !account.equals("")) {
                        deleteAccount.setVisibility(View.VISIBLE);
                    }
                } else {
                    deleteAccount.setVisibility(View.GONE);
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String psw = passwordEdit.getText().toString();
                if (hasFocus) {
                    if (psw != null && !psw.equals("")) {
                        deletePassword.setVisibility(View.VISIBLE);
                    }
                } else {
                    deletePassword.setVisibility(View.GONE);
                }
            }
        });

        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreement = isChecked;
            }
        });

        // When the stored flag is true the box starts unchecked and isAgreement false, so the user
        // must check it and then accept the agreement dialog before registering.
        isAgreeModel = SPUtil.getBoolValue(getActivity(), "REGISTER_PROTOCOL_STATE");
        if (isAgreeModel) {
            isAgreement = !isAgreeModel;
            cbAgreement.setChecked(isAgreement);
        }

        // Returning false leaves normal back handling in place, so the dialog can still be closed
        // by the framework after the exit event is sent.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release of the back key leaves the registration, once per press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    DialogHelper.hideProgressDialog();
                    isRegistering = false;
                    // Clearing isRegistering here means a late server answer can still reach
                    // registerResult after the user has left.
                    exitRegister();
                }
                return false;
            }
        });

    }

    /**
     * Checks every button in turn instead of returning early; only the register branch has input
     * rules.
     */
    public void onClick(View v) {
        if (v == deleteAccount) {
            // Clearing the account also clears the password, since the two belong together.
            accountEdit.setText("");
            passwordEdit.setText("");
            deleteAccount.setVisibility(View.GONE);

        }
        if (v == deletePassword) {
            passwordEdit.setText("");
            deletePassword.setVisibility(View.GONE);
        }
        if (v == backBtn) {
            this.dismiss();
        }
        if (v == registerBtn) {
            // A false agreement state stops the flow before any input is read.
            if (!isAgreement) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(),"gr_user_agreement_right"));
                return;
            }
            String userName = accountEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            if (!checkInput(userName, password)) {
                ToastUtils.toastShow(getActivity(), GrR.string.gr_error_input);
            } else {

                // In one-click mode the account already exists on the server, so the register
                // request and the length checks in toRegister are skipped.
                if (isFastReg()) {
                    //一键注册直接登录
                    login();
                } else {
                    toRegister(getActivity(), userName, password);
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Reports behavior code 2 to GrAPI each time the dialog is shown.
        GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 2);
    }

    /**
     * Callers pass trimmed strings, so input made only of spaces counts as empty and fails here.
     */
    public boolean checkInput(String userName, String password) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password))
            return false;
        return true;
    }

    /**
     * Together with the 18-character input filters, this accepts names and passwords of 6 to 18
     * characters; "abc12" is rejected with a toast and no request is made.
     */
    private void toRegister(Context context, String userName, String password) {
        if (isRegistering)
            return;
        if (userName.length() < 6) {
            ToastUtils.toastShow(getActivity(), "账号不能小于6个字符");
            return;
        }

        if (password.length() < 6) {
            ToastUtils.toastShow(getActivity(), "密码不能小于6个字符");
            return;
        }

    	// If agreement is still required, the agreement dialog takes over and answers through
    	// callback; the user must tap register again afterwards.
    	if (isAgreeModel) {
    		new GrRegisterAgreementDialog(getActivity(), 0, this).show();
            return;
        }

        isRegistering = true;
        DialogHelper.showProgressDialog(getActivity(),
                GrR.style.gr_LoginDialog,
                getActivity().getString(GrR.string.gr_is_registering));
        // Passes 14 as the request code; the answer arrives in onResponse or onFailure on this
        // object.
        LoginService.getInstance().register(context, 14, userName, password, this);
    }

    /**
     * Fields are emptied on every close so credentials do not stay in the views.
     */
    public void dismiss() {
        accountEdit.setText("");
        passwordEdit.setText("");
        // Closing by back button or outside tap returns to the login dialog; after login,
        // dismissType is 1 and that step is skipped.
        if (dismissType != 1) {
            GrControlCenter.getInstance().callbackLoginDialog(getActivity());
        }
        super.dismiss();
    }

    /**
     * Sends event -989 with no payload through UiMessageUtils to signal that the user left
     * registration.
     */
    private void exitRegister() {
        callRegisterListener(-989, null);
    }
    private void callRegisterListener(int event, RegisterBean register) {
        UiMessageUtils.getInstance().send(event, register);
    }

    /**
     * Reports behavior code 5 and requests a generated account with request code -999; both
     * success and failure go to onResult, failure as null.
     */
    private void getRandomAccount(Context context) {
        GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 5);

        LogUtil.i("execute random account");
        LoginService.getInstance().getRandomAccount(getActivity(), -999, new HttpCallBack() {
            @Override
            public void onResponse(int what, Object response) {
                onResult((FastRegResult)response);
            }
            @Override
            public void onFailure(int what, String errMsg) {
                onResult(null);
            }
        });
    }

    /**
     * A null result means the request failed: the user gets a network-error toast and the back
     * button returns so the dialog can be left.
     */
    private void onResult(FastRegResult fastRegResult) {
        LogUtil.i("enter fast req");

        if (fastRegResult == null) {
            ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(),"gr_network_error"));
            backBtn.setVisibility(View.VISIBLE);
            return;
        }

        // A result with ret other than 1 and a message shows that message and the back button, but
        // still fills the fields below if a name came back.
        if (fastRegResult.getRet() != 1 && fastRegResult.getMsg() != null) {
            ToastUtils.toastShow(getActivity(), fastRegResult.getMsg());
            backBtn.setVisibility(View.VISIBLE);
        }
        String uname = fastRegResult.getUname();

        if (!TextUtils.isEmpty(uname)) {
            LogUtil.i("uname = " + uname);
            this.fastResult = fastRegResult;

            if (accountEdit != null) {
                accountEdit.setText(fastRegResult.getUname());
                LogUtil.i("account not null");
            }

            if (passwordEdit != null) {
                passwordEdit.setText(fastRegResult.getPwd());
                LogUtil.i("wdp not null");
            }

            if (fastResult != null && fastResult.getUname() != null) {
                if (accountEdit != null && passwordEdit != null && !accountEdit.getText().toString().equals("") && !passwordEdit.getText().toString().equals("")) {
                    // Once both fields hold the generated credentials, the dialog is captured as a
                    // bitmap and saved, and the fields are locked so the saved image matches what
                    // login will send.
                    ScreenUtils.saveBitmap(getActivity(),ScreenUtils.snapShotDialog(getActivity(),GrRegisterDialog.this));
                    accountEdit.setEnabled(false);
                    passwordEdit.setEnabled(false);
                    ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(),"gr_save_account_to_phone"));
                }
            } else {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(),"gr_no_account_obtained"));
            }
        }
    }

    /**
     * Always hides the progress dialog and clears isRegistering first, so the form is usable again
     * whatever the outcome.
     */
    private void registerResult(RegisterModel registerModel) {
        DialogHelper.hideProgressDialog();
        isRegistering = false;

        if (registerModel == null) {
            ToastUtils.toastShow(getContext(), GrR.string.gr_network_error);
            return;
        }
        // Success is ret 1, or the error code when ret is not 1; for example getRet 0 with
        // getError 5 gives 5, which takes the failure branch.
        int ret = 0;
        if (registerModel.getRet() == 1) {
            ret = 1;
        } else {
            ret = registerModel.getError();
        }

        if (ret == 1) {
            //注册成功, 自动登录
            ToastUtils.toastShow(getActivity(), GrR.string.gr_register_success);
            login();
        } else {
            if (registerModel.getMsg() != null) {
                ToastUtils.toastShow(getActivity(), registerModel.getMsg());
            }
            // Failed registrations send event -260 with no payload; the dialog stays open for
            // another try.
            callRegisterListener(-260, null);
        }
    }

    /**
     * Reads the credentials back from the fields, so in one-click mode it uses the generated
     * account filled in by onResult.
     */
    private void login() {
        DialogHelper.showProgressDialog(getActivity(),
                GrR.style.gr_LoginDialog,
                getActivity().getString(GrR.string.gr_is_logining));
        String userName = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // GrControlCenter receives the plain password, while the IM publish and the RegisterBean
        // below carry only its MD5 hash.
        GrControlCenter.getInstance().registerSuccess(getActivity(), userName, password);
        SPUtil.share(getActivity(), "GR_COM_PLATFORM_SUCCESS", true);
        SolsavioIM.getInstance().publishRegister(userName, MD5Util.getMD5String(password), "log", 1);
        RegisterBean registerBean = new RegisterBean();
        registerBean.setU(userName);
        registerBean.setP(MD5Util.getMD5String(password));
        callRegisterListener(-991, registerBean);
        // Must be set before dismiss so the login dialog is not reopened over the logged-in state.
        dismissType = 1;
        dismiss();
    }

    /**
     * Called for the register request only; the response is assumed to be a RegisterModel.
     */
    public void onResponse(int what, Object response) {
        registerResult((RegisterModel) response);
    }

    public void onFailure(int what, String errMsg) {
        registerResult(null);
    }

    /**
     * A first outside tap while the keyboard is open only hides it; a tap with the keyboard closed
     * dismisses the dialog, except in one-click mode.
     */
    @Override
    public void onTouchOutside() {
        boolean isOpen = Util.checkInputMethodVisible(getActivity(), accountEdit)
                || Util.checkInputMethodVisible(getActivity(), passwordEdit);
        if (isOpen) {
            Util.hideSoftInputForDialogFragment(accountEdit, getActivity());
        } else {
            if (type != 1)
                dismiss();
        }
    }

    /**
     * Called by the agreement dialog opened from toRegister: agreeing clears isAgreeModel and
     * checks the box, which sets isAgreement through the checkbox listener; declining keeps the
     * model on and unchecks the box.
     */
    @Override
    public void callback(boolean isAgree) {
        isAgreeModel = !isAgree;
        cbAgreement.setChecked(isAgree);
    }
}
