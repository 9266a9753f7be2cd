/*
 * Runs the phone-number registration dialog, which collects a phone number, a password and an SMS
 * code and sends two requests through LoginService: request 34 asks for a code and request 35
 * registers. Both answers come back through onResponse or onFailure, which dispatch on the request
 * code to the matching result handler. On a successful registration, login() hands the credentials
 * to GrControlCenter, posts message -991 through UiMessageUtils and closes both this dialog and
 * the login dialog. The fields isAgreeModel and isAgreement decide whether registering first opens
 * an agreement dialog or is blocked. update() uses views bound in initView(), so initView() must
 * run first.
 */
package com.solsavio.gamesdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import android.widget.TextView;

import com.solsavio.gamesdk.base.GRR;
import com.solsavio.gamesdk.control.GrControlCenter;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.CommenHttpResult;
import com.solsavio.sdk.bean.RegisterBean;
import com.solsavio.sdk.bean.RegisterModel;
import com.solsavio.sdk.dialog.GrRegisterAgreementDialog;
import com.solsavio.sdk.dialog.GrSmallDialog;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.LoginService;
import com.solsavio.sdk.utils.CheckPhoneUtils;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.MD5Util;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.UiMessageUtils;
import com.solsavio.sdk.utils.Util;

public class GrPhoneRegisterDialog extends GrSmallDialog implements HttpCallBack , GrRegisterAgreementDialog.AgreementCallback{

    /**
     * Set by every constructor, so it holds the most recently built dialog; onDetachedFromWindow()
     * resets it to null.
     */
    private static GrPhoneRegisterDialog instance;
    private TextView title;
    private CheckBox cbAgreement;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private EditText codeEdit;
    private TextView agreementBtn;
    private ImageView backBtn;
    private TextView phoneBtn;
    private TextView confirmBtn;

    /**
     * Stays 0 unless login() sets it to 1 just before dismissing, which stops dismiss() from
     * calling callbackLoginDialog.
     */
    private int dismissType = 0;

    /**
     * Loaded from the REGISTER_PROTOCOL_STATE preference in update(). While it is true, a valid
     * registration opens the agreement dialog instead of sending request 35; callback() sets it to
     * the inverse of the user's choice.
     */
    private boolean isAgreeModel = false;
    /**
     * Follows the checkbox through the listener set in update(). It starts true, and the confirm
     * button refuses to register while it is false.
     */
    private boolean isAgreement = true;

    public GrPhoneRegisterDialog(@NonNull Activity activity) {
        super(activity);
        instance = this;
    }

    /**
     * Ignores its argument and returns the static instance, which is null before any dialog is
     * built or after one is detached.
     */
    public static GrPhoneRegisterDialog getInstance(Activity activity) {
        return instance;
    }

    @Override
    public void onStart() {
        super.onStart(0.43, 0.9).setOnOutSideListener();
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        getWindow().setWindowAnimations(GrR.style.gr_dialogWindowAnim);
        return inflater.inflate(GrR.layout.gr_phone_register, null);
    }

    @Override
    protected void initView(View view) {
        title = view.findViewById(GrR.id.gr_dialog_title_bar);
        phoneEdit = view.findViewById(GrR.id.gr_register_phone_dialog);
        pwdEdit = view.findViewById(GrR.id.gr_register_pwd_dialog);
        codeEdit = view.findViewById(GrR.id.gr_code_register_dialog);
        pwdEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        codeEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The length filter caps the password at 18 characters. The username filter drops every
        // character that is not an ASCII letter or digit as it is typed, so pasting "ab_c!" leaves
        // "abc".
        pwdEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18),new LoginFilter.UsernameFilterGeneric(){

            @Override
            public boolean isAllowed(char c) {
                String stringFilter="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                if (stringFilter.indexOf(c) != -1) {
                    return true;
                } else {
                    return false;
                }
            }
        } });

        cbAgreement = view.findViewById(GrR.id.gr_cbox_register_agreement);
        agreementBtn = view.findViewById(GrR.id.gr_tv_register_agreement);
        agreementBtn.setOnClickListener(this);
        backBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_left);
        phoneBtn = view.findViewById(GrR.id.gr_getcode_register_dialog);
        confirmBtn = view.findViewById(GrR.id.gr_account_register_log_dialog);
        backBtn.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        // Outside taps don't cancel the dialog directly; onTouchOutside() decides whether to hide
        // the keyboard or dismiss.
        setCanceledOnTouchOutside(false);
        setLoginAgreementText();
    }

    /**
     * The span offsets are tied to the literal text: 5–9 covers 用户协议 and 10–14 covers 隐私协议,
     * because the end index is exclusive. If the wording changes, the offsets must move with it.
     */
    private void setLoginAgreementText() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("阅读并同意用户协议和隐私协议");

        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the agreement dialog as type 1 with no callback, so viewing the text does
                // not change the checkbox or isAgreeModel.
                new GrRegisterAgreementDialog(getActivity(), 1, null).show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#C81E28"));
            }
        }, 5, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new GrRegisterAgreementDialog(getActivity(), 2, null).show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#C81E28"));
            }
        }, 10, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        agreementBtn.setText(spannableStringBuilder);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpans.
        agreementBtn.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void update(View view) {
        title.setText(GrRUtil.string(getActivity(), "gr_phone_register_text"));
        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreement = isChecked;
            }
        });
        //获取用户协议状态
        isAgreeModel = SPUtil.getBoolValue(getActivity(),"REGISTER_PROTOCOL_STATE");
        // When the preference is true, isAgreement becomes false and the box is unchecked. The
        // user must then tick it, or accept in the agreement dialog, before confirm will register.
        if(isAgreeModel){
            isAgreement = !isAgreeModel;
            cbAgreement.setChecked(isAgreement);
        }

        // Any key hides the progress dialog. The release of back also sends the exit code -1,
        // once per press, and returning false lets the default back handling still run.
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                DialogHelper.hideProgressDialog();
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    exitRegister();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dismisses through the static instance rather than this. The branches are separate if
        // statements, but each view matches at most one of them.
        if (v == backBtn && instance != null) {
            instance.dismiss();
        }
        if (v == phoneBtn) {
            String phone = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_phone_not_null"));
            } else if (!CheckPhoneUtils.isPhoneLegal(phone)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_phone_format_error"));
            } else {
                // The countdown starts and the button is disabled before the request goes out;
                // phoneRegisterCodeResult() undoes both if no code is sent.
                timer.start();
                phoneBtn.setEnabled(false);
                phoneBtn.setBackground(getActivity().getDrawable(GrR.drawable.gr_btn_code_press));
                toPhoneRegister(phone, null, null, 1);
            }
        }

        if (v == confirmBtn) {
            String phone = phoneEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();
            String code = codeEdit.getText().toString().trim();

            // checkInput() returns true when something is missing. The order is phone and password
            // present, code present, agreement ticked; toPhoneRegister() then checks the format
            // and length.
            if (checkInput(phone, pwd)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_error_phone_input"));
            } else if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_code_not_null"));
            } else if (!isAgreement) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_user_agreement_right"));
            } else {
                toPhoneRegister(phone, pwd, code, 2);
            }
        }

    }

    /**
     * Returns true when either value is empty, so true means the input is incomplete.
     */
    public boolean checkInput(String phone, String pwd) {
        return TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd);
    }

    /**
     * Runs 60 seconds with 1-second ticks. Integer division truncates the remaining time, so 59800
     * ms shows "59秒后重试". The same timer object is reused for every request.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            phoneBtn.setText((millisUntilFinished / 1000) + "秒后重试");
        }

        @Override
        public void onFinish() {
            phoneBtn.setEnabled(true);
            phoneBtn.setBackground(getActivity().getDrawable(GrR.drawable.gr_btn_code_nom));
            phoneBtn.setText(GrRUtil.string(getActivity(), "gr_get_phone_code"));
        }
    };

    /**
     * @param phone
     * @param pwd
     * @param code
     * @param type        1 获取验证码 2 注册
     */
    private void toPhoneRegister(String phone, String pwd, String code, int type) {
        // Type 1 sends only the phone number as request 34; any other type validates again and
        // registers as request 35.
        if (type == 1) {
            DialogHelper.showProgressDialog(getActivity(), GrR.style.gr_LoginDialog, getContext().getString(GrR.string.gr_progress_wait));
            LoginService.getInstance().phoneRegisterCode(getContext(), 34, phone, this);
        } else {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_phone_not_null"));
                return;
            }
            if (!CheckPhoneUtils.isPhoneLegal(phone)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_phone_format_error"));
                return;
            }
            // Concatenating with "" turns a null password into "null", whose length of 4 is below
            // 6, so it is rejected as too short.
            if (("" + pwd).length() < 6) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_pwd_lower_six"));
                return;
            }

            if (("" + pwd).length() > 18) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_pwd_bigger_eighteen"));
                return;
            }
            //用户协议弹窗
            if(isAgreeModel){
                // Type 0 with this as the callback. The method returns without registering, and
                // callback() does not resubmit, so the user must tap confirm again after
                // accepting.
                new GrRegisterAgreementDialog(getActivity(), 0, this).show();
                return;
            }


            DialogHelper.showProgressDialog(getActivity(), GrR.style.gr_LoginDialog, getContext().getString(GrR.string.gr_progress_wait));
            // The reply arrives in onResponse() or onFailure() with code 35 and goes to
            // phoneRegisterResult().
            LoginService.getInstance().phoneRegister(getContext(), 35, phone, pwd, code, this);

        }
    }

    @Override
    public void dismiss() {
        // Clears the fields and stops the countdown on every close path: the back button, outside
        // taps and login(). login() reads the fields before calling this, because they are blanked
        // here.
        pwdEdit.setText("");
        phoneEdit.setText("");
        codeEdit.setText("");
        if (timer != null){
            timer.cancel();
        }
        // Skipped only after a successful login, where the login dialog is closed rather than
        // handed back.
        if (dismissType!=1){
            GrControlCenter.getInstance().callbackLoginDialog();
        }
        super.dismiss();
    }

    private void exitRegister() {
        callRegisterListener(-1, null);
    }

    /**
     * result is null when onFailure() passes null or a response carries null.
     */
    private void phoneRegisterCodeResult(CommenHttpResult result) {
        DialogHelper.hideProgressDialog();
        if (result == null) {
            ToastUtils.toastShow(getContext(), GrR.string.gr_network_error);
            // No code was sent, so the countdown ends and frees the button.
            timer.cancel();
            // Calling onFinish() directly after cancel() restores the button's enabled state,
            // drawable and label right away.
            timer.onFinish();
            return;
        }
        if (result.getRet() == 1) {
            ToastUtils.toastShow(getContext(), GrRUtil.string(getActivity(), "gr_sended_phone_code"));
        } else {
            // The server refused, so the button is reset the same way as onFinish() does it, and
            // the server's message is shown if there is one.
            timer.cancel();
            phoneBtn.setEnabled(true);
            phoneBtn.setBackground(getActivity().getDrawable(GrR.drawable.gr_btn_code_nom));
            phoneBtn.setText(GrRUtil.string(getActivity(), "gr_get_phone_code"));
            if (!TextUtils.isEmpty(result.getMsg())) {
                ToastUtils.toastShow(getContext(), result.getMsg());
            }

        }
    }

    private void phoneRegisterResult(RegisterModel registerModel) {
        DialogHelper.hideProgressDialog();
        if (registerModel == null) {
            ToastUtils.toastShow(getContext(), GrR.string.gr_network_error);
            return;
        }

        // ret 1 means success; otherwise error is used. For example, ret 0 with error 1 also gives
        // status 1 and is treated as a success.
        int status = registerModel.getRet() == 1 ? 1 : registerModel.getError();
        if (status == 1) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_register_success);
            login();
        } else {
            if (registerModel.getMsg() != null)
                ToastUtils.toastShow(getActivity(), registerModel.getMsg());
            // Registration failed, so message -260 is posted without a bean.
            callRegisterListener(-260, null);
        }
    }

    @Override
    public void onResponse(int requestCode, Object result) {
        // The codes must match the ones passed in toPhoneRegister(), and each cast expects the
        // result type for that request. Other codes are ignored.
        switch (requestCode) {
            case 34:
                phoneRegisterCodeResult((CommenHttpResult) result);
                break;
            case 35:
                phoneRegisterResult((RegisterModel) result);
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String resultMessage) {
        switch (requestCode) {
            case 34:
                phoneRegisterCodeResult(null);
                break;
            case 35:
                phoneRegisterResult(null);
                break;
        }
    }

    /**
     * The trimmed phone number and password are read before dismiss() clears them. The bean
     * carries the MD5 of the password and posts as -991. dismissType is set to 1 before either
     * dismiss, so this dialog does not call back the login dialog it is closing.
     */
    private void login() {
        DialogHelper.showProgressDialog(getActivity(), GRR.style.solsavio_LoginDialog, getActivity().getString(GRR.string.solsavio_is_logining));
        String username = phoneEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();

        GrControlCenter.getInstance().registerSuccess(getActivity(), username, pwd, true);
        SPUtil.share(getActivity(), "GR_COM_PLATFORM_SUCCESS", true);
        RegisterBean bean = new RegisterBean();
        bean.setU(username);
        bean.setP(MD5Util.getMD5String(pwd));
        callRegisterListener(-991, bean);
        dismissType = 1;
        GrLoginDialog.getInstance(getActivity()).dismiss();
        dismiss();
    }

    /**
     * Message ids used here: -1 for leaving with back, -260 for a failed registration and -991 for
     * success with the credential bean.
     */
    private void callRegisterListener(int msgId, RegisterBean bean) {
        UiMessageUtils.getInstance().send(msgId, bean);
    }


    @Override
    public void onTouchOutside() {
        // If the keyboard is showing for any of the three fields, an outside tap only hides it;
        // the next outside tap then dismisses the dialog.
        boolean isOpen = Util.checkInputMethodVisible(getActivity(), pwdEdit)
                || Util.checkInputMethodVisible(getActivity(), phoneEdit)
                || Util.checkInputMethodVisible(getActivity(), codeEdit);
        LogUtil.i("isOpen : " + isOpen);
        if (isOpen) {
            Util.hideSoftInputForDialogFragment(pwdEdit, getActivity());
        } else {
            dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling here stops later ticks from updating a detached button. Clearing instance
        // makes getInstance() return null afterwards.
        if (timer != null)
            timer.cancel();
        instance = null;
        super.onDetachedFromWindow();
    }

    /**
     * AgreementCallback  回调
     */
    @Override
    public void callback(boolean check) {
      // Accepting (true) clears isAgreeModel so the next confirm sends request 35, and checking
      // the box sets isAgreement to true through the listener. Declining keeps the agreement step
      // and unchecks the box.
      isAgreeModel = !check;
        cbAgreement.setChecked(check);
    }
}
