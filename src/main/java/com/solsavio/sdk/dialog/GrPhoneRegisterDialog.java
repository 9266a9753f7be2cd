/*
 * Runs phone-number registration in a dialog: the user asks for an SMS code, fills in a password
 * and the code, then submits. Clicks go through onClick, which checks the input and calls
 * toPhoneRegister. LoginService answers through onResponse or onFailure with request code 34 for
 * the code and 35 for registration, and each code goes to its own result handler. A 60-second
 * CountDownTimer keeps the code button disabled between requests and is reset when no code is
 * sent. On success login() passes the credentials on and closes the dialog; other outcomes post
 * event codes through UiMessageUtils.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.CommenHttpResult;
import com.solsavio.sdk.bean.RegisterBean;
import com.solsavio.sdk.bean.RegisterModel;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.plugin.SolsavioIM;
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

/**
 * 手机注册dialog
 */
public class GrPhoneRegisterDialog extends GrSmallDialog implements HttpCallBack, GrRegisterAgreementDialog.AgreementCallback {

    /**
     * Holds the most recently constructed dialog so static callers can reach it; it is set in the
     * constructor and cleared in onDetachedFromWindow, so getInstance returns null once the dialog
     * has left the window.
     */
    private static GrPhoneRegisterDialog instance;
    private CheckBox cbAgreement;

    private TextView title;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private EditText codeEdit;
    private TextView agreementBtn;
    private ImageView backBtn;
    private TextView phoneBtn;
    private TextView confirmBtn;
    /**
     * Only login() sets this to 1, which makes dismiss skip reopening the login dialog; any other
     * dismissal returns the user to it.
     */
    private int dismissType = 0;
    /**
     * Loaded from the REGISTER_PROTOCOL_STATE preference; while true, a valid submission opens the
     * agreement dialog instead of registering, and callback clears it once the user agrees.
     */
    private boolean isAgreeModel = false;
    /**
     * Mirrors the checkbox through its change listener and starts true, so registration is allowed
     * unless the box is unchecked or update forces it off.
     */
    private boolean isAgreement = true;

    public GrPhoneRegisterDialog(Activity context) {
        super(context);
        instance = this;
    }

    /**
     * The argument is ignored; the result is whatever instance holds, which may be null.
     */
    public static GrPhoneRegisterDialog getInstance(Activity context) {
        return instance;
    }

    @Override
    public void onStart() {
        super.onStart(0.45,0.9).setOnOutSideListener();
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
        phoneEdit.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        pwdEdit.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        codeEdit = view.findViewById(GrR.id.gr_code_register_dialog);
        // The length filter caps the password at 18 characters and the username filter drops any
        // character that is not an ASCII letter or digit, so typed or pasted symbols never reach
        // the field.
        pwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18),new LoginFilter.UsernameFilterGeneric(){
            @Override
            public boolean isAllowed(char c) {
                String  allAscii = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                return allAscii.indexOf(c) != -1;
            }
        }});
        cbAgreement = view.findViewById(GrR.id.gr_cbox_register_agreement);
        agreementBtn = view.findViewById(GrR.id.gr_tv_register_agreement);
        agreementBtn.setOnClickListener(this);
        backBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_left);
        phoneBtn = view.findViewById(GrR.id.gr_getcode_register_dialog);
        confirmBtn = view.findViewById(GrR.id.gr_account_register_log_dialog);
        backBtn.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(false);

        setLoginAgreementText();
    }

    /**
     * 设置登录页协议提示文案
     */
    private void setLoginAgreementText(){
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The span offsets below index into this exact text: 5 to 9 covers the user-agreement
        // words and 10 to 14 the privacy words, so changing the wording means recomputing both
        // ranges.
        sb.append("阅读并同意用户协议和隐私协议");
        ClickableSpan userAgreementClick = new ClickableSpan() {//设置文字的单击事件
            @Override
            public void onClick(View view) {
                // Type 1 with no callback opens the user agreement for reading only; the privacy
                // span below uses type 2 the same way.
                new GrRegisterAgreementDialog(getActivity(),1,null).show();
            }
            @Override
            public void updateDrawState(TextPaint ds) {//设置文字的颜色和下划线
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#C81E28"));
            }
        };
        sb.setSpan(userAgreementClick, 5, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//第一个参数是点击事件，2,3 是设置点击的开始和结束位置，第四个是点击范围。
        ClickableSpan privacyClick = new ClickableSpan() {//设置文字的单击事件
            @Override
            public void onClick(View view) {
                new GrRegisterAgreementDialog(getActivity(),2,null).show();
            }
            @Override
            public void updateDrawState(TextPaint ds) {//设置文字的颜色和下划线
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#C81E28"));
            }
        };
        sb.setSpan(privacyClick, 10, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//第一个参数是点击事件，2,3 是设置点击的开始和结束位置，第四个是点击范围。
        agreementBtn.setText(sb);
        // Without LinkMovementMethod the ClickableSpans would receive no clicks.
        agreementBtn.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void update(View view) {
        title.setText(GrRUtil.string(getActivity(),"gr_phone_register_text"));
        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreement = isChecked;
            }
        });
        isAgreeModel = SPUtil.getBoolValue(getActivity(),"REGISTER_PROTOCOL_STATE");
        // When the stored state is true, isAgreement becomes false and the box is unchecked, so
        // the user must consent again before registering.
        if(isAgreeModel){
            isAgreement = !isAgreeModel;
            cbAgreement.setChecked(isAgreement);
        }
        // This listener sees every key event, down and up alike, and hides any progress dialog
        // first. Only the release of the back key sends the exit, once per press. Returning false
        // keeps the default back handling.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                DialogHelper.hideProgressDialog();
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                    exitRegister();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes through the static instance, so it does nothing once onDetachedFromWindow
        // has cleared it.
        if(v == backBtn){
            if(instance != null){
                instance.dismiss();
            }
        }
        if(v == phoneBtn){
            String phone = phoneEdit.getText().toString().trim();
            if(TextUtils.isEmpty(phone)){
                ToastUtils.toastShow(getActivity(),GrRUtil.string(getActivity(),"gr_phone_not_null"));
            }else if(!CheckPhoneUtils.isPhoneLegal(phone)){
                ToastUtils.toastShow(getActivity(),GrRUtil.string(getActivity(),"gr_phone_format_error"));
            }else{
                // The button is greyed out, the countdown started and the button disabled before
                // the request goes out, so repeated taps cannot send a second request;
                // phoneRegisterCodeResult undoes this when no code is sent.
                phoneBtn.setBackground(getActivity().getDrawable(GrR.drawable.gr_btn_code_press));
                timer.start();
                phoneBtn.setEnabled(false);
                toPhoneRegister(phone,null,null,1);
            }
        }
        if(v == confirmBtn){
            String userName = phoneEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();
            String code = codeEdit.getText().toString().trim();
            // checkInput is true when either the phone or the password is empty; the code is
            // checked next, then consent, and only then is the registration submitted.
            if(checkInput(userName,pwd)){
                ToastUtils.toastShow(getActivity(),GrRUtil.string(getActivity(),"gr_error_phone_input"));
            }else if(TextUtils.isEmpty(code)){
                ToastUtils.toastShow(getActivity(),GrRUtil.string(getActivity(),"gr_code_not_null"));
            }else if(!isAgreement){
                ToastUtils.toastShow(getActivity(),GrRUtil.string(getActivity(),"gr_user_agreement_right"));
            }else{
                toPhoneRegister(userName,pwd,code,2);
            }
        }
    }

    /**
     * Returns true, meaning invalid, when either argument is empty; TextUtils.isEmpty also counts
     * null as empty.
     */
    public boolean checkInput(String userName, String pwd) {
        return TextUtils.isEmpty(userName)
                || TextUtils.isEmpty(pwd);
    }

    private void toPhoneRegister(String phone, String pwd, String code,int status) {
        // Status 1 asks for an SMS code for the phone; any other status submits the full
        // registration after a second round of checks.
        if(status == 1){
            DialogHelper.showProgressDialog(getActivity(),GrR.style.gr_LoginDialog,getContext().getString(GrR.string.gr_progress_wait));
            LoginService.getInstance().phoneRegisterCode(getContext(), 34, phone, this);
        }else{
            if(TextUtils.isEmpty(phone)){
                ToastUtils.toastShow(getActivity(),GrRUtil.string(getActivity(),"gr_phone_not_null"));
                return;
            }
            if(!CheckPhoneUtils.isPhoneLegal(phone)){
                ToastUtils.toastShow(getActivity(),GrRUtil.string(getActivity(),"gr_phone_format_error"));
                return;
            }
            // Passwords must have 6 to 18 characters; for example "abc12" has length 5 and stops
            // here with the too-short message.
            if((""+pwd).length() < 6){
                ToastUtils.toastShow(getActivity(),GrRUtil.string(getActivity(),"gr_pwd_lower_six"));
                return;
            }
            if((""+pwd).length() > 18){
                ToastUtils.toastShow(getActivity(),GrRUtil.string(getActivity(),"gr_pwd_bigger_eighteen"));
                return;
            }
            // While the agreement state is set, the agreement dialog opens with type 0 and this
            // dialog as its callback, and nothing is sent; the user has to press confirm again
            // after agreeing.
            if(isAgreeModel){
                new GrRegisterAgreementDialog(getActivity(),0,this).show();
                return;
            }
            DialogHelper.showProgressDialog(getActivity(),GrR.style.gr_LoginDialog,getContext().getString(GrR.string.gr_progress_wait));
            LoginService.getInstance().phoneRegister(getContext(), 35, phone, pwd, code, this);
        }

    }

    /**
     * 倒计时
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long time) {
            // time is the milliseconds left, so 42300 shows 42, because integer division drops the
            // fraction.
            phoneBtn.setText(time/1000+"秒后重试");
        }

        @Override
        public void onFinish() {
            // Restores the button to its idle state; phoneRegisterCodeResult also calls this
            // directly after cancel to release the button early.
            phoneBtn.setEnabled(true);
            phoneBtn.setText(GrRUtil.string(getActivity(),"gr_get_phone_code"));
            phoneBtn.setBackground(getActivity().getDrawable(GrR.drawable.gr_btn_code_nom));
        }
    };

    @Override
    public void dismiss() {
        // The fields are cleared here, so login() must read them before it calls dismiss.
        pwdEdit.setText("");
        phoneEdit.setText("");
        codeEdit.setText("");
        if(timer != null){
            timer.cancel();
        }
        // A plain close hands control back to the login dialog through GrControlCenter; after a
        // successful registration dismissType is 1 and this step is skipped.
        if(dismissType != 1){
            GrControlCenter.getInstance().callbackLoginDialog(getActivity());
        }
        super.dismiss();
    }

    private void exitRegister(){
        callRegisterListener(-989,null);
    }

    private void phoneRegisterCodeResult(CommenHttpResult result){
        DialogHelper.hideProgressDialog();
        if(result == null){
            ToastUtils.toastShow(getContext(),GrR.string.gr_network_error);
            // No code was sent, so the countdown ends and frees the button.
            timer.cancel();
            timer.onFinish();
            return;
        }
        int ret = result.getRet();
        // Only ret 1 means a code was sent, and then the countdown keeps running; any other value
        // stops the timer, restores the button by hand and shows the server message if there is
        // one.
        if(ret == 1){
            ToastUtils.toastShow(getContext(),GrRUtil.string(getActivity(),"gr_sended_phone_code"));
        }else{
            timer.cancel();
            phoneBtn.setBackground(getActivity().getDrawable(GrR.drawable.gr_btn_code_nom));
            phoneBtn.setEnabled(true);
            phoneBtn.setText(GrRUtil.string(getActivity(),"gr_get_phone_code"));
            if(!TextUtils.isEmpty(result.getMsg())){
                ToastUtils.toastShow(getContext(),result.getMsg());
            }
        }
    }

    private void phoneRegisterResult(RegisterModel result){
        DialogHelper.hideProgressDialog();
        // A null result, as passed by onFailure, only shows a network error and leaves the dialog
        // open for another try.
        if(result == null){
            ToastUtils.toastShow(getContext(),GrR.string.gr_network_error);
            return;
        }
        // Success is ret 1, or else an error value of 1: a result with ret 0 and error 1 still
        // logs in, while ret 0 and error 5 shows the server message and posts event -260.
        int isReg = 0;
        if(result.getRet() == 1){
            isReg = 1;
        }else{
            isReg = result.getError();
        }
        if(isReg == 1){
            ToastUtils.toastShow(getActivity(),GrR.string.gr_register_success);
            login();
        }else{
            if(result.getMsg() != null){
                ToastUtils.toastShow(getActivity(),result.getMsg());
            }
            callRegisterListener(-260,null);
        }
    }

    @Override
    public void onResponse(int requestCode, Object response) {
        // The request code picks the type used for the cast; codes other than 34 and 35 are
        // ignored.
        switch (requestCode){
            case 34:
                phoneRegisterCodeResult((CommenHttpResult) response);
                break;
            case 35:
                phoneRegisterResult((RegisterModel) response);
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String error) {
        // Failures reuse the result handlers with null, which they treat as a network error.
        switch (requestCode){
            case 34:
                phoneRegisterCodeResult(null);
                break;
            case 35:
                phoneRegisterResult(null);
                break;
        }
    }

    /**
     * The fields are read before dismiss clears them; the plain password goes to GrControlCenter,
     * while SolsavioIM and the posted RegisterBean receive only its MD5 string.
     */
    private void login() {
        DialogHelper.showProgressDialog(getActivity(),GrR.style.gr_LoginDialog,getActivity().getString(GrR.string.gr_is_logining));
        String userName = phoneEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        GrControlCenter.getInstance().registerSuccess(getActivity(),userName,pwd);
        SPUtil.share(getActivity(),"GR_COM_PLATFORM_SUCCESS",true);
        SolsavioIM.getInstance().publishRegister(userName, MD5Util.getMD5String(pwd),"log",1);
        RegisterBean callBackBean = new RegisterBean();
        callBackBean.setU(userName);
        callBackBean.setP(MD5Util.getMD5String(pwd));
        callRegisterListener(-991,callBackBean);
        // Set before dismiss so that closing after a successful registration does not reopen the
        // login dialog.
        dismissType = 1;
        dismiss();
    }

    private void callRegisterListener(int event,RegisterBean callBackBean){
        UiMessageUtils.getInstance().send(event,callBackBean);
    }

    @Override
    public void onTouchOutside() {
        // If the soft keyboard is open for any of the three fields, a touch outside only hides it,
        // with pwdEdit as the anchor; the dialog is dismissed only when the keyboard is closed.
        boolean isOpen = Util.checkInputMethodVisible(getActivity(),pwdEdit)
                || Util.checkInputMethodVisible(getActivity(),phoneEdit)
                || Util.checkInputMethodVisible(getActivity(),codeEdit);
        LogUtil.i("isOpen : " + isOpen);
        if(isOpen){
            Util.hideSoftInputForDialogFragment(pwdEdit,getActivity());
        }else{
            dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the countdown so its callbacks no longer touch this dialog's views, and clears the
        // static reference so getInstance stops returning a detached dialog.
        if(timer != null){
            timer.cancel();
        }
        instance = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void callback(boolean isAgree) {
        // Agreeing clears isAgreeModel and checks the box, which sets isAgreement through the
        // listener, so the next confirm registers; declining keeps isAgreeModel true and unchecks
        // the box.
        isAgreeModel = !isAgree;
        cbAgreement.setChecked(isAgree);
    }
}
