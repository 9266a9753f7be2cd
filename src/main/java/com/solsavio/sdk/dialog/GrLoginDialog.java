/*
 * Shows a login form for account and password, with a dropdown of saved logins, links to the
 * registration, phone registration and password reset dialogs, and an agreement checkbox that must
 * be checked before login starts. A login click validates the input and hashes a typed password
 * with MD5. It then starts a spinner and hands the request to GrLoginControl, whose callback
 * passes an integer code to handleResponse. handleResponse maps that code to a message type and
 * broadcasts it through UiMessageUtils. The static instance and loginInfoList fields are shared
 * across dialogs, and setAccountText and setPasswordText may be called before the views exist
 * because update copies their stored values into the fields.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.LoginBean;
import com.solsavio.sdk.bean.LoginReturn;
import com.solsavio.sdk.common.GrConnectSDK;
import com.solsavio.sdk.control.GrLoginControl;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.MD5Util;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ScreenUtils;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.UiMessageUtils;
import com.solsavio.sdk.utils.Util;

import java.util.List;

/**
 * 登陆界面
 */
public class GrLoginDialog extends GrSmallDialog implements DialogInterface.OnKeyListener {
    private TextView title;
    private ImageView backBtn;
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView loginBtn;
    private TextView phoneRegisterBtn;
    private TextView regPhoneTv;
    private TextView registerBtn;
    private TextView fastRegisterBtn;
    private ImageView loginMore;
    private PopupWindow pop;
    private ListView listView;
    private LoginHistoryAdapter loginHistoryAdapter;
    private View loginProgress;
    private LinearLayout accountLayout;
    private LinearLayout regLayout;
    private ImageView imageRemote;
    private TextView forgetPwd;
    private ImageView deleteAccount;
    private ImageView deletePwd;
    /**
     * Last constructed dialog. getInstance reuses it until dismiss or onDetachedFromWindow sets it
     * back to null.
     */
    private static GrLoginDialog instance;
    /**
     * True from a valid login click until handleResponse runs. While it is set, onClick ignores
     * every view.
     */
    private boolean isLogining = false;
    private CheckBox cbAgreement;
    /**
     * Whether pop is on screen. clickLoginMore, closePopWindow, the popup's dismiss listener and
     * history item clicks keep it in step.
     */
    private boolean isShow = false;
    private boolean isAccountHasFocus = false;
    /**
     * Values given to the setters, kept so update can fill the fields after the views are built.
     */
    private String accountEditText;
    /**
     * Also set when a history entry is picked. A login sends the password unhashed when it equals
     * this value.
     */
    private String pwdEditText;
    /**
     * Static, so a list given to setList on one dialog is seen by every later one; the adapter
     * reads it live.
     */
    private static List<LoginBean> loginInfoList;
    private TextView loginAgreement;
    private boolean isAgreeModel = false;

    /**
     * Registers this object as instance even when built directly, so a later getInstance returns
     * it.
     */
    public GrLoginDialog(Activity context) {
        super(context);
        instance = GrLoginDialog.this;
    }

    /**
     * When a dialog already exists, the context argument is ignored.
     */
    public static GrLoginDialog getInstance(Activity context) {
        if (instance == null)
            instance = new GrLoginDialog(context);
        return instance;
    }

    @Override
    public void onStart() {
        onStart(0.45, 0.9).setOnOutSideListener();
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrR.layout.gr_login, null);
    }

    @Override
    protected void initView(View layout) {
        backBtn = layout.findViewById(GrR.id.gr_dialog_title_bar_button_left);
        backBtn.setVisibility(View.GONE);
        title = layout.findViewById(GrR.id.gr_dialog_title_bar);
        accountEdit = layout.findViewById(GrR.id.gr_account_login_account);
        pwdEdit = layout.findViewById(GrR.id.gr_account_login_password);
        accountEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        pwdEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        loginBtn = layout.findViewById(GrR.id.gr_account_login_log);
        loginBtn.setOnClickListener(this);
        phoneRegisterBtn = layout.findViewById(GrR.id.gr_account_login_reg_phone);
        phoneRegisterBtn.setOnClickListener(this);
        regPhoneTv = layout.findViewById(GrR.id.gr_account_reg_phone);
        regPhoneTv.setOnClickListener(this);
        registerBtn = layout.findViewById(GrR.id.gr_account_login_reg);
        registerBtn.setOnClickListener(this);
        fastRegisterBtn = layout.findViewById(GrR.id.gr_account_login_fastreg);
        fastRegisterBtn.setOnClickListener(this);
        loginMore = layout.findViewById(GrR.id.gr_account_login_more);
        loginMore.setOnClickListener(this);
        forgetPwd = layout.findViewById(GrR.id.gr_login_forget_password);
        forgetPwd.setOnClickListener(this);
        accountLayout = layout.findViewById(GrR.id.gr_account_layout);
        regLayout = layout.findViewById(GrR.id.gr_reg_layout);
        imageRemote = layout.findViewById(GrR.id.gr_login_remote);
        loginProgress = layout.findViewById(GrR.id.gr_login_progress);
        loginProgress.setOnClickListener(this);
        // Hidden until a login starts. Its click handler lets a tap hide it again.
        loginProgress.setVisibility(View.GONE);
        loginProgress.setOnClickListener(this);
        deleteAccount = layout.findViewById(GrR.id.gr_login_del_account);
        deleteAccount.setOnClickListener(this);
        deletePwd = layout.findViewById(GrR.id.gr_login_del_password);
        deletePwd.setOnClickListener(this);
        loginAgreement = layout.findViewById(GrR.id.gr_tv_login_agreement);
        loginAgreement.setOnClickListener(this);
        // Outside touches never cancel the dialog, and Back is routed to onKey.
        this.setCanceledOnTouchOutside(false);
        this.setOnKeyListener(this);
        setLoginAgreementText();
    }

    /**
     * The span offsets are fixed to this exact text. Characters 5 to 8 of the 14-character string
     * form the first link and 10 to 13 the second (end indexes 9 and 14 are exclusive), so
     * changing the wording means moving them.
     */
    private void setLoginAgreementText() {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("阅读并同意用户协议和隐私协议");
        ClickableSpan userAgreementClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Type 1 opens the user agreement view of GrRegisterAgreementDialog; the privacy
                // link below passes 2.
                new GrRegisterAgreementDialog(getActivity(), 1, null).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); // 去掉默认的下划线
                ds.setColor(Color.parseColor("#C81E28"));
            }
        };
        spannableString.setSpan(userAgreementClick, 5, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new GrRegisterAgreementDialog(getActivity(), 2, null).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); // 去掉默认的下划线
                ds.setColor(Color.parseColor("#C81E28"));
            }
        };
        spannableString.setSpan(privacyClick, 10, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        loginAgreement.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        loginAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * When the stored flag is true, the single phone-register link shows and the registration row
     * is hidden; when false, it is the other way round.
     */
    private void checkPhoneRegState() {
        Boolean regPhoneState = SPUtil.getBoolValue(getActivity(), "REGISTER_PHONE_STATE");
        regPhoneTv.setVisibility(regPhoneState ? View.VISIBLE : View.GONE);
        regLayout.setVisibility(regPhoneState ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void update(View layout) {
        checkPhoneRegState();
        title.setText(GrRUtil.string(getActivity(), "gr_login_title"));
        accountEdit.setText(accountEditText);
        pwdEdit.setText(pwdEditText);

        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean focused) {
                String str = accountEdit.getText().toString();
                // Any focus change in either field closes the history popup before the clear
                // buttons are updated.
                closePopWindow();
                if (focused) {
                    // The clear button appears only when the focused field already has text and is
                    // hidden on blur.
                    if (null != str && !str.equals("")) {
                        deleteAccount.setVisibility(View.VISIBLE);
                    }
                    isAccountHasFocus = true;
                } else {
                    deleteAccount.setVisibility(View.GONE);
                    isAccountHasFocus = false;
                }
            }
        });
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focused) {
                String str = pwdEdit.getText().toString();
                closePopWindow();
                if (focused) {
                    if (null != str && !str.equals("")) {
                        deletePwd.setVisibility(View.VISIBLE);
                    }
                } else {
                    deletePwd.setVisibility(View.GONE);
                }
            }
        });
        // The checkbox reuses the id gr_cbox_showpwd but acts as the agreement box that onClick
        // checks.
        cbAgreement = layout.findViewById(GrR.id.gr_cbox_showpwd);
        isAgreeModel = SPUtil.getBoolValue(getActivity(), "REGISTER_PROTOCOL_STATE");
        boolean isLogined = SPUtil.getBoolValue(getActivity(), "solsavio_is_logined");
        // In agreement mode, a device with no earlier login starts with the box unchecked;
        // otherwise it keeps the state from the layout or the last refresh.
        if (isAgreeModel && !isLogined) {
            cbAgreement.setChecked(false);
        }

    }

    public void setList(List<LoginBean> loginInfoList) {
        this.loginInfoList = loginInfoList;
    }

    @Override
    public void onClick(View v) {
        if (isLogining) {
            return;
        }
        if (v == loginBtn) {
            // Behavior code 9 is reported before the agreement check, so attempts blocked by the
            // checkbox are counted too.
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 9);
            if (!cbAgreement.isChecked()) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_user_agreement_right"));
                return;
            }
            // Set before validation so a second tap cannot start a parallel request; invalid input
            // clears it again below.
            isLogining = true;
            String account = accountEdit.getText().toString();
            String password = pwdEdit.getText().toString();
            closePopWindow();
            boolean isInputRight = checkLoginInputText(account, password);
            if (isInputRight) {
                loginProgress.setVisibility(View.VISIBLE);

                Animation anim = AnimationUtils.loadAnimation(getActivity(), GrR.anim.gr_login_anim);
                anim.setInterpolator(new LinearInterpolator());
                imageRemote.startAnimation(anim);
                // A typed password goes as its MD5; the MD5 filled in from the history stays as it is.
                if (!password.equals(pwdEditText)) {
                    // Any text equal to pwdEditText is sent as is, including a value from
                    // setPasswordText. Changing even one character makes the password hashed
                    // again.
                    password = MD5Util.getMD5String(password);
                }

                // The response object must be an Integer code. Any failure becomes -999, which
                // handleResponse treats as a network error.
                GrLoginControl.getInstance().startLogin(getActivity(), 11, account, password,
                        new HttpCallBack() {
                            @Override
                            public void onResponse(int id, Object object) {
                                handleResponse((Integer) object);
                            }

                            @Override
                            public void onFailure(int id, String s) {
                                handleResponse(-999);
                            }
                        });
            } else {
                isLogining = false;
            }
        } else if (v == phoneRegisterBtn || v == regPhoneTv) {
            // Each navigation branch opens the next dialog and then dismisses this one, which also
            // clears instance.
            new GrPhoneRegisterDialog(getActivity()).show();
            dismiss();
        } else if (v == registerBtn) {
            new GrRegisterDialog(getActivity()).show();
            dismiss();
        } else if (v == fastRegisterBtn) {
            new GrRegisterDialog(getActivity(), 1).show();
            dismiss();
        } else if (v == loginProgress) {
            // Only hides the spinner. It is reachable only when no login is running, because of
            // the early return above.
            imageRemote.clearAnimation();
            loginProgress.setVisibility(View.GONE);
        } else if (v == loginMore) {
            clickLoginMore();
        } else if (v == forgetPwd) {
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 11);
            new GrForgetPwdDialog(getActivity()).show();
            dismiss();
        } else if (v == deleteAccount) {
            // Clearing the account also clears the password, since a password from history belongs
            // to that account.
            accountEdit.setText("");
            pwdEdit.setText("");
            deleteAccount.setVisibility(View.GONE);
        } else if (v == deletePwd) {
            pwdEdit.setText("");
            deletePwd.setVisibility(View.GONE);
        } else {
            LogUtil.i("onClick default");
        }
    }

    private void clickLoginMore() {
        // Does nothing when no history was given through setList or it is empty.
        if (loginInfoList == null || loginInfoList.size() < 1) {
            return;
        }
        // pop is kept and toggled while non-null. closePopWindow sets it to null, so the next
        // click builds a new one, while the adapter and list view are reused.
        if (pop == null) {

            if (loginHistoryAdapter == null) {
                loginHistoryAdapter = new LoginHistoryAdapter();
                listView = new ListView(getActivity());
                listView.setDivider(getActivity().getDrawable(GrR.color.gr_white));//设置分割线颜色
                listView.setDividerHeight(ScreenUtils.dip2px(getActivity(), 1));//设置分割线的高度
                listView.setAdapter(loginHistoryAdapter);
            }
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Up to four entries wrap their content. With five or more the list is capped at 100dp
            // and scrolls.
            if (loginInfoList.size() > 4) {
                height = ScreenUtils.dip2px(getActivity(), 100);
            }
            // The popup matches accountLayout's width, which is only known after layout, so it is
            // created on first click.
            pop = new PopupWindow(listView, accountLayout.getWidth(), height);
            pop.setFocusable(true);
            // A tap outside or back closes the focusable popup past clickLoginMore, so the flag
            // follows the popup itself.
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShow = false;
                }
            });

            pop.showAsDropDown(accountLayout);
            isShow = true;
        } else {
            if (isShow) {
                pop.dismiss();
                isShow = false;
            } else if (!isShow) {
                pop.showAsDropDown(accountLayout);
                isShow = true;
            }
        }
    }


    /**
     * Reads the static loginInfoList directly. getItem returns null, so rows take their data from
     * the list by position.
     */
    class LoginHistoryAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        public LoginHistoryAdapter() {
            // Created only from clickLoginMore after the list was found non-empty, so size() has a
            // list to read.
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LogUtil.i("loginInfoList size:" + loginInfoList.size());
        }

        @Override
        public int getCount() {
            return loginInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.i("getView position:" + position);
            Holder holder;
            // getU is shown as the account name; getP is the stored password that a row click puts
            // into the form.
            final String name = loginInfoList.get(position).getU();
            final String password = loginInfoList.get(position).getP();
            if (convertView == null) {
                convertView = inflater.inflate(GrR.layout.gr_login_history_popup, null);
                holder = new Holder();
                holder.view = convertView.findViewById(GrR.id.gr_history_account);
                holder.image = convertView.findViewById(GrR.id.gr_account_is_select);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (holder != null) {
                convertView.setId(position);
                holder.setId(position);
                holder.view.setText(name);
                // The check mark marks the entry whose name equals the account field's current
                // text.
                if (name.equals(accountEdit.getText().toString())) {
                    holder.image.setVisibility(View.VISIBLE);
                } else {
                    holder.image.setVisibility(View.GONE);
                }
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing also fires the popup's dismiss listener, which clears isShow.
                        pop.dismiss();
                        accountEdit.setText(name);
                        pwdEdit.setText(password);
                        // Storing the picked password here makes the login click send it without
                        // hashing again.
                        pwdEditText = password;
                        isShow = false;
                        // Refreshes the rows so the check mark moves to the newly chosen account.
                        loginHistoryAdapter.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        class Holder {
            TextView view;
            ImageView image;

            void setId(int position) {
                view.setId(position);
                image.setId(position);
            }
        }
    }

    /**
     * 登陆输入验证(登陆专用)
     *
     * @param account  账户
     * @param password 密码
     * @return false 格式错误 true正确
     */
    public boolean checkLoginInputText(String account, String password) {
        if (null == account || account.length() < 4) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_grAcount_check);
            return false;
        }
        if (null == password || password.length() < 6) {
            ToastUtils.toastShow(getActivity(), GrR.string.gr_password_null);
            return false;
        }
        return true;
    }


    // 平台账号
    public void setAccountText(String account) {
        // Null leaves the previous value in place. The value is kept for update when the view is
        // not built yet.
        if (account == null) {
            return;
        }
        accountEditText = account;
        if (accountEdit != null)
            accountEdit.setText(accountEditText);
    }

    // 平台密码
    public void setPasswordText(String password) {
        // Same rule as setAccountText: null is ignored and the value is stored for update.
        if (password == null) {
            return;
        }
        pwdEditText = password;
        if (pwdEdit != null)
            pwdEdit.setText(pwdEditText);
    }

    public void handleResponse(int code) {
        // Codes other than those listed change no view and send the default type -100. Every path
        // clears isLogining and sends one message.
        int type = -100;
        switch (code) {
            // -999 comes from the callback's failure path; the spinner stops and the message type
            // becomes -3.
            case -999:
                imageRemote.clearAnimation();
                loginProgress.setVisibility(View.GONE);
                ToastUtils.toastShow(getActivity(), GrR.string.gr_network_error);
                type = -3;
                break;
            case -998:
                // -998 shows the server's message through loginFail and maps to type -4.
                loginFail();
                type = -4;
                break;
            case -997:
                // 参数错误
                imageRemote.clearAnimation();
                loginProgress.setVisibility(View.GONE);
                ToastUtils.toastShow(getActivity(), GrR.string.gr_error_parameters);
                type = -100;
                break;
            case -996:
                // 输入字段有误
                imageRemote.clearAnimation();
                loginProgress.setVisibility(View.GONE);
                ToastUtils.toastShow(getActivity(), GrR.string.gr_input_form_error);
                type = -100;
                break;
            case -995:
                // -995 closes the dialog and sends -995. When the bind-phone gift rule is on and
                // the session's bindPhone is not "1", the gift tips dialog follows.
                dismiss();
                type = -995;
                loginProgress.setVisibility(View.GONE);
                boolean giftRule = SPUtil.getBoolValue(getActivity(), "GAME_BIND_PHONE_GIFT_RULE");
                if(giftRule){
                    if(!GrBaseInfo.getInstance().getSessionObj(getActivity()).getBindPhone().equals("1")){
                        GrBindPhoneGiftTipsDialog.getInstance(getActivity()).show();
                    }
                }
                break;
        }
        isLogining = false;
        UiMessageUtils.getInstance().send(type);
    }

    /**
     * 登陆请求失败
     */
    private void loginFail() {
        // Reads the last login result from GrBaseInfo. Its message is shown if present, otherwise
        // its ret code; with no session object, only the spinner stops.
        LoginReturn returnObj = GrBaseInfo.getInstance().getSessionObj(getActivity());
        imageRemote.clearAnimation();
        loginProgress.setVisibility(View.GONE);
        if (returnObj != null) {
            if (returnObj.getMsg() != null) {
                ToastUtils.toastShow(getActivity(), returnObj.getMsg());
            } else {
                ToastUtils.toastShow(getActivity(), "错误码 : " + returnObj.getRet());
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back on release calls sdkExit with 1 and returns true, so the dialog's own Back cancel
        // never runs. Other key events pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            GrConnectSDK.getInstance().sdkExit(getActivity(), 1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void dismiss() {
        // Reports behavior code 4 and clears instance before the window closes, so getInstance
        // builds a fresh dialog next time.
        GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 4);
        instance = null;
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        // Also clears instance when the window goes away without dismiss.
        instance = null;
        super.onDetachedFromWindow();
    }

    /**
     * 关闭PopWindow
     */
    private void closePopWindow() {
        // Unlike a toggle in clickLoginMore, this also drops pop, so the next dropdown is rebuilt
        // with the current accountLayout width.
        if (isShow && pop != null) {
            pop.dismiss();
            pop = null;
            isShow = false;
        }
    }

    // 触摸外部隐藏软件盘
    @Override
    public void onTouchOutside() {
        // Checks the account field first and the password field only if its keyboard is not open.
        // Either case hides the keyboard through accountEdit.
        boolean isOpen = Util.checkInputMethodVisible(getActivity(), accountEdit);
        isOpen = !isOpen ? Util.checkInputMethodVisible(getActivity(), pwdEdit) : isOpen;
        if (isOpen) {
            Util.hideSoftInputForDialogFragment(accountEdit, getActivity());
        }
    }

    @Override
    public void show() {
        super.show();
        // Behavior code 3 is reported after the dialog is shown.
        GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 3);
    }
}
