/*
 * Lets the user set a new password for the account passed to the constructor, as a step of the
 * forgot-password flow. A confirm tap hides the keyboard and checks both fields for presence, at
 * least six characters and equality; then toFindPwd sends a single request guarded by isChanging.
 * On ret 1, findPasswordResult stores the new password's MD5, broadcasts -983 and closes with
 * dismissType 0, which wipes the saved forgot-password values and returns to the login dialog.
 * Every other close keeps dismissType 1 and reopens GrForgetPwdDialog.
 */
package com.solsavio.gamesdk.dialog;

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

import com.solsavio.gamesdk.base.GRR;
import com.solsavio.gamesdk.control.GrControlCenter;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.CommenHttpResult;
import com.solsavio.sdk.dialog.GrSmallDialog;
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

/**
 * 设置密码页面
 */
public class GrSetPwdDialog extends GrSmallDialog {

    private TextView confirmBtn;
    private EditText pwdEdit;
    private EditText confirmEdit;
    private ImageView backBtn;
    private ImageView deletePwd;
    private ImageView deleteConfirm;
    private TextView title;

    /**
     * True while the request is in flight; toFindPwd returns early until findPasswordResult clears
     * it.
     */
    private boolean isChanging = false;
    /**
     * Sent unchanged as the user name of the request.
     */
    private String account = null;
    /**
     * 1, the default, makes dismiss reopen the forgot-password dialog; only a successful change
     * sets 0.
     */
    private int dismissType = 1;

    public GrSetPwdDialog(Activity context, String account) {
        super(context);
        this.account = account;
    }

    @Override
    public void onStart() {
        // Same base-dialog sizing call and outside-touch listener as the registration dialog;
        // touches land in onTouchOutside.
        onStart(0.43, 0.9).setOnOutSideListener();
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        getWindow().setWindowAnimations(GRR.style.solsavio_dialogWindowAnim);
        View view = inflater.inflate(GrR.layout.gr_setpwd, null);
        LogUtil.i("onCreate");
        return view;
    }

    protected void initView(View view) {
        this.pwdEdit = view.findViewById(GrR.id.gr_setpwd_account_dialog);
        this.confirmEdit = view.findViewById(GrR.id.gr_setpwd_password_dialog);
        this.pwdEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.confirmEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Both fields accept at most 18 ASCII letters or digits; anything else is stripped as it
        // is typed or pasted.
        this.pwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18),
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

        this.confirmEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18),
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

        this.backBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_left);
        this.backBtn.setOnClickListener(this);
        this.deletePwd = view.findViewById(GrR.id.gr_setpwd_del_account_dialog);
        this.deletePwd.setOnClickListener(this);
        this.deleteConfirm = view.findViewById(GrR.id.gr_setpwd_del_password_dialog);
        this.deleteConfirm.setOnClickListener(this);
        this.title = view.findViewById(GrR.id.gr_dialog_title_bar);
        this.confirmBtn = view.findViewById(GrR.id.gr_setpwd_log_dialog);
        this.confirmBtn.setOnClickListener(this);
        // Outside taps go through onTouchOutside rather than the framework's cancel.
        setCanceledOnTouchOutside(false);
    }

    protected void update(View view) {
        this.title.setText(GrRUtil.string(getActivity(), "gr_resetpwd_title"));

        // Clear icons follow focus: shown on gaining focus only if the field has text, hidden on
        // losing it.
        this.pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String text = pwdEdit.getText().toString();
                if (hasFocus) {
                    if (text != null && !text.equals("")) {
                        deletePwd.setVisibility(View.VISIBLE);
                    }
                } else {
                    deletePwd.setVisibility(View.GONE);
                }
            }
        });
        this.confirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String text = confirmEdit.getText().toString();
                if (hasFocus) {
                    if (text != null && !text.equals("")) {
                        deleteConfirm.setVisibility(View.VISIBLE);
                    }
                } else {
                    deleteConfirm.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == deletePwd) {
            this.pwdEdit.setText("");
            this.deletePwd.setVisibility(View.GONE);
        }

        if (view == deleteConfirm) {
            this.confirmEdit.setText("");
            this.deleteConfirm.setVisibility(View.GONE);
        }
        if (view == backBtn) {
            // Set explicitly so dismiss takes the reopen-forgot-password branch.
            dismissType = 1;
            dismiss();
        }
        if (view == confirmBtn) {
            String newPassword = this.pwdEdit.getText().toString().trim();
            String confirmPwd = this.confirmEdit.getText().toString().trim();
            // The keyboard is hidden and focus cleared before validation; clearing focus also
            // hides both clear icons through the focus listeners.
            Util.hideSoftInputForDialogFragment(this.pwdEdit, getActivity());
            this.pwdEdit.clearFocus();
            this.confirmEdit.clearFocus();
            if (TextUtils.isEmpty(newPassword)) {
                ToastUtils.toastShow(getContext(), GrRUtil.string(getActivity(), "solsavio_setpwd_new_pwd_not_null"));
                return;
            }
            // Trimmed length counts: " abc12 " becomes "abc12", 5 characters, and is rejected. The
            // "" + prefix leaves the value unchanged.
            if (("" + newPassword).length() < 6) {
                ToastUtils.toastShow(getContext(), GrRUtil.string(getActivity(), "solsavio_setpwd_new_pwd_lower_six"));
                return;
            }
            if (TextUtils.isEmpty(confirmPwd)) {
                ToastUtils.toastShow(getContext(), GrRUtil.string(getActivity(), "solsavio_setpwd_comfirm_pwd_not_null"));
                return;
            }
            if (("" + confirmPwd).length() < 6) {
                ToastUtils.toastShow(getContext(), GrRUtil.string(getActivity(), "solsavio_setpwd_new_pwd_lower_six"));
                return;
            }
            // Checked last, so "abc123" and "abc124" pass both length checks and fail only here.
            if (!newPassword.equals(confirmPwd)) {
                ToastUtils.toastShow(getContext(), GrRUtil.string(getActivity(), "solsavio_setpwd_pwd_not_same"));
                return;
            }
            // Sends the constructor's account together with the plain, trimmed new password.
            toFindPwd(this.account, newPassword);
        }
    }

    private void toFindPwd(String username, String password) {
        if(isChanging){
            return;
        }
        isChanging = true;
        DialogHelper.showProgressDialog(getActivity(), GRR.style.solsavio_LoginDialog, getContext().getString(GRR.string.solsavio_progress_wait));

        // Both callbacks funnel into findPasswordResult, with null standing for a failed request.
        LoginService.getInstance().findPassword(getContext(), 17, username, password, new HttpCallBack() {
            @Override
            public void onResponse(int command, Object result) {
                findPasswordResult((CommenHttpResult) result);
            }

            @Override
            public void onFailure(int command, String reason) {
                findPasswordResult(null);
            }
        });
    }

    private void findPasswordResult(CommenHttpResult httpResult){
        // The progress dialog and guard are reset before the reply is inspected, so a failed
        // attempt can be retried.
        DialogHelper.hideProgressDialog();
        isChanging = false;
        if (httpResult == null) {
            ToastUtils.toastShow(getContext(), GrR.string.gr_network_error);
        } else {
            if (httpResult.getRet() == 1) {
                ToastUtils.toastShow(getContext(), GrRUtil.string(getActivity(), "solsavio_setpwd_successed"));
                // Read before dismiss, because dismiss empties pwdEdit; the stored value is the
                // MD5 hex of the trimmed password, not the plain text.
                SPUtil.share(getActivity(), "solsavio_password", MD5Util.getMD5String(this.pwdEdit.getText().toString().trim()));
                // Announces the change as message -983 before the dialog closes.
                UiMessageUtils.getInstance().send(-983);
                dismissType = 0;
                dismiss();
            } else {
                // Failure keeps the dialog open with its fields and dismissType unchanged; a blank
                // message shows nothing.
                if (!TextUtils.isEmpty(httpResult.getMsg())) {
                    ToastUtils.toastShow(getContext(), httpResult.getMsg());
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Fields are emptied on every close, so values must be read before dismiss is called.
        this.pwdEdit.setText("");
        this.confirmEdit.setText("");
        // Success clears the three stored forgot-password values and returns to the login dialog;
        // any other close opens GrForgetPwdDialog again.
        if (dismissType == 0) {
            SPUtil.share(getActivity(), "SOLSAVIO_FORGET_PWD_ACCOUNT", "");
            SPUtil.share(getActivity(), "SOLSAVIO_FORGET_PWD_PHONE", "");
            SPUtil.share(getActivity(), "SOLSAVIO_FORGET_PWD_CODE", "");
            GrControlCenter.getInstance().callbackLoginDialog();
        } else {
            new GrForgetPwdDialog(getActivity()).show();
        }
        super.dismiss();
    }

    @Override
    public void onTouchOutside() {
        // If the keyboard is showing for either field, an outside touch only hides it; otherwise
        // it dismisses, which with dismissType 1 reopens the forgot-password dialog.
        boolean isOpen = false;
        if (Util.checkInputMethodVisible(getActivity(), this.pwdEdit) || Util.checkInputMethodVisible(getActivity(), this.confirmEdit)) {
            isOpen = true;
        }
        LogUtil.i("isOpen : " + isOpen);
        if (isOpen) {
            Util.hideSoftInputForDialogFragment(this.pwdEdit, getActivity());
        } else {
            dismiss();
        }
    }
}
