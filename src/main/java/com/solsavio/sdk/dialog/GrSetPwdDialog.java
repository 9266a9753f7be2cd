/*
 * Collects a new password twice for the account given to the constructor, checks both entries
 * locally, and submits the password through LoginService.findPassword. initView limits what can be
 * typed, and update wires focus listeners that show each field's clear icon. A confirm click runs
 * its checks in a fixed order and stops at the first failure with a toast; if all pass, toFindPwd
 * sends the request, and isChanging blocks a second one while it is pending. findPasswordResult
 * handles the reply; on success it sets dismissType to 0, so dismiss clears the stored
 * forget-password values and returns to the login dialog, while any other dismissal reopens
 * GrForgetPwdDialog.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.CommenHttpResult;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.LoginService;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.MD5Util;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.UiMessageUtils;
import com.solsavio.sdk.utils.Util;

public class GrSetPwdDialog extends GrSmallDialog{
    private EditText pwdEdit;
    private EditText confirmEdit;

    private TextView title;
    private ImageView backBtn;
    private ImageView deletePwd;
    private ImageView deleteConfirm;
    private TextView confirmBtn;

    /**
     * True while a findPassword request is pending. toFindPwd sets it and findPasswordResult
     * clears it on both the response and the failure path, so confirm taps during a request are
     * ignored.
     */
    private boolean isChanging = false;
    private String account = null;

    /**
     * 用于记录dismiss时baocun的值
     */
    private int dismissType = 1;

    public GrSetPwdDialog(Activity context, String account) {
        super(context);
        this.account = account;
    }

    @Override
    public void onStart() {
        onStart(0.43,0.9).setOnOutSideListener();
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        getWindow().setWindowAnimations(GrR.style.gr_dialogWindowAnim);
        return inflater.inflate(GrR.layout.gr_setpwd,null);
    }

    @Override
    protected void initView(View view) {

        pwdEdit = view.findViewById(GrR.id.gr_setpwd_account_dialog);
        confirmEdit = view.findViewById(GrR.id.gr_setpwd_password_dialog);

        pwdEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        confirmEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        title = view.findViewById(GrR.id.gr_dialog_title_bar);

        // Caps the field at 18 characters and lets only ASCII digits and letters through;
        // LoginFilter drops every other typed or pasted character, so "ab_12" becomes "ab12".
        pwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18),new LoginFilter.UsernameFilterGeneric() {
            @Override
            public boolean isAllowed(char c) {
                String text = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                return text.indexOf(c) != -1;
            }
        }});
        // Gets the same filters as the first field, so both entries obey one character set and can
        // compare equal.
        confirmEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18),new LoginFilter.UsernameFilterGeneric() {
            @Override
            public boolean isAllowed(char c) {
                String text = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                return text.indexOf(c) != -1;
            }
        }});

        backBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_left);
        backBtn.setOnClickListener(this);

        deletePwd = view.findViewById(GrR.id.gr_setpwd_del_account_dialog);
        deletePwd.setOnClickListener(this);

        deleteConfirm = view.findViewById(GrR.id.gr_setpwd_del_password_dialog);
        deleteConfirm.setOnClickListener(this);

        confirmBtn = view.findViewById(GrR.id.gr_setpwd_log_dialog);
        confirmBtn.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void update(View v) {
        title.setText(GrRUtil.string(getActivity(),"gr_resetpwd_title"));

        // The clear icon appears only when the field gains focus while it already has text, and it
        // hides whenever focus is lost; typing does not change it.
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String pwd = pwdEdit.getText().toString();
                if(hasFocus){
                    if(pwd != null && !pwd.equals("") ){
                        deletePwd.setVisibility(View.VISIBLE);
                    }
                }else{
                    deletePwd.setVisibility(View.GONE);
                }
            }
        });

        confirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String pw = confirmEdit.getText().toString();
                if(hasFocus){
                    if(pw != null && !pw.equals("")){
                        deleteConfirm.setVisibility(View.VISIBLE);
                    }
                }else{
                    deleteConfirm.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every branch is tested in turn; the two clear buttons empty their own field and hide
        // themselves.
        if (v == deletePwd) {
            pwdEdit.setText("");
            deletePwd.setVisibility(View.GONE);
        }
        if (v == deleteConfirm) {
            confirmEdit.setText("");
            deleteConfirm.setVisibility(View.GONE);
        }
        if (v == backBtn) {
            // Reset to 1 so that dismiss reopens the forget-password dialog instead of the login
            // flow.
            dismissType = 1;
            dismiss();
        }
        if (v == confirmBtn) {
            String newPwd = pwdEdit.getText().toString().trim();
            String confirmPwd = confirmEdit.getText().toString().trim();
            // Hiding the keyboard and clearing focus before the checks also fires the focus
            // listeners with hasFocus false, which hides both clear icons.
            Util.hideSoftInputForDialogFragment(pwdEdit,getActivity());
            pwdEdit.clearFocus();
            confirmEdit.clearFocus();

            // The checks run in order: new empty, new too short, confirm empty, confirm too short,
            // then mismatch. An empty field therefore gets the not-null message rather than the
            // too-short one.
            if (TextUtils.isEmpty(newPwd)) {
                ToastUtils.toastShow(getContext(),GrRUtil.string(getActivity(),"gr_setpwd_new_pwd_not_null"));
                return;
            }
            String pwd = "" + newPwd;
            // Minimum length is 6 after trimming. For example, "abc12" has length 5 and stops
            // here.
            if(pwd.length() < 6){
                ToastUtils.toastShow(getContext(),GrRUtil.string(getActivity(),"gr_setpwd_new_pwd_lower_six"));
                return;
            }
            if (TextUtils.isEmpty(confirmPwd)) {
                ToastUtils.toastShow(getContext(),GrRUtil.string(getActivity(),"gr_setpwd_comfirm_pwd_not_null"));
                return;
            }

            pwd = "" + confirmPwd;
            if(pwd.length() < 6){
                ToastUtils.toastShow(getContext(),GrRUtil.string(getActivity(),"gr_setpwd_comfirm_pwd_lower_six"));
                return;
            }
            // Reached only when both entries have 6 to 18 allowed characters; they must match
            // exactly, case included.
            if (!newPwd.equals(confirmPwd)) {
                ToastUtils.toastShow(getContext(),GrRUtil.string(getActivity(),"gr_setpwd_pwd_not_same"));
                return;
            }

            // Sends the account passed to the constructor, not anything typed in this dialog.
            toFindPwd(account,newPwd);
        }
    }

    /**
     * Returns at once if a request is already pending; otherwise it shows a progress dialog and
     * calls findPassword with request code 17, sending both callbacks to findPasswordResult.
     */
    private void toFindPwd(String account,String password){
        if(isChanging){
            return;
        }
        isChanging = true;
        DialogHelper.showProgressDialog(getActivity(), GrR.style.gr_LoginDialog,
                getContext().getString(GrR.string.gr_progress_wait));

        LoginService.getInstance().findPassword(getActivity(),17, account, password, new HttpCallBack() {
            @Override
            public void onResponse(int what, Object response) {
                // The response is cast to CommenHttpResult; any other type would throw
                // ClassCastException here.
                findPasswordResult((CommenHttpResult) response);
            }

            @Override
            public void onFailure(int what, String error) {
                // A failure is passed on as null, which findPasswordResult reports as a network
                // error.
                findPasswordResult(null);
            }
        });

    }

    @Override
    public void dismiss() {
        // Both fields are emptied on every dismissal. Any read of their text has to happen before
        // this call.
        pwdEdit.setText("");
        confirmEdit.setText("");
        if(dismissType == 0){
            // After a successful reset, the three forget-password values saved under these keys
            // are overwritten with empty strings.
            SPUtil.share(getActivity(), "SOLSAVIO_FORGET_PWD_ACCOUNT","");
            SPUtil.share(getActivity(),"SOLSAVIO_FORGET_PWD_PHONE","");
            SPUtil.share(getActivity(),"SOLSAVIO_FORGET_PWD_CODE","");
            GrControlCenter.getInstance().callbackLoginDialog(getActivity());
        }else{
            new GrForgetPwdDialog(getActivity()).show();
        }
        super.dismiss();
    }

    /**
     * Hides the progress dialog and clears isChanging first, so every outcome lets the user
     * confirm again. A null result shows the network-error toast and keeps the dialog open.
     */
    private void findPasswordResult(CommenHttpResult result){
        DialogHelper.hideProgressDialog();
        isChanging = false;
        if(result == null){
            ToastUtils.toastShow(getContext(), GrR.string.gr_network_error);
            return;
        }

        // Only ret 1 counts as success; any other value keeps the dialog open.
        if(result.getRet() == 1){
            ToastUtils.toastShow(getContext(), GrRUtil.string(getActivity(),"gr_resetpwd_success"));
            // Stores the MD5 of the typed password. It must run before dismiss below, because
            // dismiss empties pwdEdit.
            SPUtil.share(getActivity(),"solsavio_password",MD5Util.getMD5String(pwdEdit.getText().toString().trim()));
            UiMessageUtils.getInstance().send(-983);
            dismissType = 0;
            dismiss();
        }else{
            // When ret is not 1 and the server message is empty, no toast is shown at all.
            if(!TextUtils.isEmpty(result.getMsg())){
                ToastUtils.toastShow(getContext(), result.getMsg());
            }
        }
    }

    @Override
    public void onTouchOutside() {
        boolean isOpen = false;
        // An outside tap with the keyboard showing only hides the keyboard. A tap with the
        // keyboard hidden dismisses the dialog, and with dismissType still 1 that reopens the
        // forget-password dialog.
        if(Util.checkInputMethodVisible(getActivity(), pwdEdit) || Util.checkInputMethodVisible(getActivity(), confirmEdit)){
            isOpen = true;
        }
        LogUtil.i("isOpen : "+isOpen);
        if(isOpen){
            Util.hideSoftInputForDialogFragment(pwdEdit, getActivity());
        }else{
            dismiss();
        }
    }

}
