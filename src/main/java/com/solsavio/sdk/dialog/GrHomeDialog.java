/*
 * Shows the account center for the logged-in player: the account name, the phone-binding state and
 * the fcm verification state, with entries for changing the password, binding a phone, verifying
 * and logging out. getInstance reuses a single static instance until the dialog detaches from its
 * window. update fills in the account and fcm state from shared preferences and the session.
 * onAttachedToWindow fills in the binding state and, at most once per UTC day per account, shows a
 * reminder tip about the unbound phone. Each entry reports a behavior code, opens its follow-up
 * dialog and closes this one; logout clears the login flags and broadcasts its result through
 * UiMessageUtils.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.common.GrConnectSDK;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.floatView.GrFloatView;
import com.solsavio.sdk.interfaces.SolsaVioCallBackListener;
import com.solsavio.sdk.plugin.SolsavioUser;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.UiMessageUtils;

import java.util.Date;

public class GrHomeDialog extends GrSmallDialog implements UiMessageUtils.UiMessageCallback {

    private static GrHomeDialog instance = null;
    /**
     * When true, closing with the title-bar button reopens the float menu dialog.
     */
    private boolean back;
    private ImageView closeBtn;
    private TextView title;
    private Button logoutBtn;
    private String account;
    private TextView accountText;
    private TextView bindPhoneStatus;
    private RelativeLayout changePwdLayout, bindPhoneLayout, fcmLayout;
    private TextView fcmStatus;

    public static GrHomeDialog getInstance(Activity mActivity, boolean back) {
        if (instance == null) {
            instance = new GrHomeDialog(mActivity);
        }
        // Set on every call, so an existing instance takes the flag from the latest caller.
        instance.back = back;
        return instance;
    }

    /**
     * Passed to each GrTipDialog; only what 10019 is acted on, which opens the phone-binding
     * dialog and closes this one.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 10019) {
                GrBindingPhoneDialog.getInstance(getActivity()).show();
                dismiss();
            }
            return false;
        }
    });

    public GrHomeDialog(Activity mActivity) {
        super(mActivity);
    }

    /**
     * 修改fcm认证状态
     */
    public void setFcmStatus() {
        // Both views stay null until initView has run, and until then this call does nothing.
        if (fcmLayout != null
                && fcmStatus != null) {
            // A session fcm value of "1" or "-1" locks the row with a verified or in-progress
            // label, and any other value leaves it clickable; getFcm must not return null, because
            // equals is called on its result.
            if (GrBaseInfo.getInstance()
                    .getSessionObj(getActivity()).getFcm().equals("1")) {
                fcmStatus.setText("已认证");
                fcmLayout.setClickable(false);
            } else if (GrBaseInfo.getInstance().getSessionObj(getActivity()).getFcm().equals("-1")) {
                fcmStatus.setText("认证中");
                fcmLayout.setClickable(false);
            } else {
                fcmStatus.setText("未认证");
                fcmLayout.setClickable(true);
            }
        }
    }

    @Override
    public void onStart() {
        onStart(0.45, 0.9);
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(GrR.layout.gr_homepage, null);
        LogUtil.i("onCreateView");
        return view;
    }

    @Override
    protected void initView(View view) {
        title = view.findViewById(GrR.id.gr_dialog_title_bar);
        closeBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_right);
        logoutBtn = view.findViewById(GrR.id.gr_logout_account);
        accountText = view.findViewById(GrR.id.gr_current_account);
        changePwdLayout = view.findViewById(GrR.id.gr_personal_center_changepwd_layout);
        changePwdLayout.setOnClickListener(this);
        bindPhoneLayout = view.findViewById(GrR.id.gr_personal_center_changebindphone_layout);
        bindPhoneLayout.setOnClickListener(this);
        fcmLayout = view.findViewById(GrR.id.gr_personal_center_fcm_layout);
        fcmLayout.setOnClickListener(this);
        bindPhoneStatus = view.findViewById(GrR.id.gr_personal_center_changebindphone_status);
        fcmStatus = view.findViewById(GrR.id.gr_personal_center_fcm_status);
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
    }

    @Override
    public void update(View view) {
        account = SPUtil.getString(getActivity(), "solsavio_account");
        // Concatenating with an empty string turns a null account into the text "null" instead of
        // throwing.
        accountText.setText("" + account);
	        /*
	         * 修改是否实名认证的状态
	         */
        if (GrBaseInfo.getInstance().getSessionObj(getActivity()).getFcm().equals("1")) {
            fcmStatus.setText("已认证");
            fcmLayout.setClickable(false);
        } else if (GrBaseInfo.getInstance().getSessionObj(getActivity()).getFcm().equals("-1")) {
            fcmStatus.setText("认证中");
            fcmLayout.setClickable(false);
        } else {
            fcmStatus.setText("未认证");
            fcmLayout.setClickable(true);
        }
        title.setText("账号");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Uses the account field as update last set it.
        accountText.setText("" + account);
        if (GrBaseInfo.getInstance().getSessionObj(getActivity()).getBindPhone()
                .equals("1")) {// 已经绑定手机号
            bindPhoneStatus.setText("已绑定");
            bindPhoneLayout.setClickable(false);
        } else {// 未绑定手机号
            bindPhoneStatus.setText("未绑定");
            bindPhoneLayout.setClickable(true);
            // Reads the day number last stored for this account; the key is built per account.
            String last_time = getSolsavioNotBindLastTime(account);
            // Integer division by 86,400,000 ms gives whole days since the epoch in UTC, for
            // example 1,700,000,000,000 ms gives day 19675, so the value changes once per UTC day.
            String curr_time = "" + new Date().getTime() / 86400000;
            if (!last_time.equals("")) {
                // A later day than the stored one shows the tip again and stores today: stored
                // 19675 with current 19676 gives 1, so the tip shows, while the same day gives 0
                // and nothing happens.
                if (Long.valueOf(curr_time) - Long.valueOf(last_time) > 0) {
                    setSolsavioNotBindLastTime(account, curr_time);
                    dialog(getActivity(), "您的账号尚未绑定手机，忘记密码或者被盗时将无法通过手机找回密码！",
                            0);
                }
            } else {
                // When nothing is stored yet, today's day is recorded and the tip is shown.
                setSolsavioNotBindLastTime(account, curr_time);
                dialog(getActivity(), "您的账号尚未绑定手机，忘记密码或者被盗时将无法通过手机找回密码！",
                        0);
            }
        }
    }

    private void dialog(Activity act, String msg, int what) {
        // Gives the tip dialog this dialog's handler so it can post back, then reports behavior
        // code 19; both callers pass what 0.
        new GrTipDialog(act, msg, handler, what).show();
        GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 19);
    }

    private void setSolsavioNotBindLastTime(String account, String time) {
        SPUtil.share(getActivity(), "solsavio_not_bind_last_time_" + account, time);
    }

    private String getSolsavioNotBindLastTime(String account) {
        return SPUtil.getString(getActivity(), "solsavio_not_bind_last_time_" + account);
    }

    @Override
    public void onClick(View view) {

        if (view == closeBtn) { // 关闭按钮
            if (instance != null) {
                instance.dismiss();
            }
            if (back) {
                GrFloatMenuDialog.getInstance(getActivity()).show();
            }
        } else if (view == logoutBtn) {
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 30);
            DialogHelper.showProgressDialog(getActivity(), "正在切换账号，请稍后...");
            // Everything after hiding the progress dialog is posted to the UI thread, because it
            // touches views and dialogs.
            GrControlCenter.getInstance().logout(getActivity(), new SolsaVioCallBackListener.OnCallbackListener() {
                @Override
                public void callback(final int code) {
                    DialogHelper.hideProgressDialog();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only code -981 also signs out of the third-party platform when that
                            // platform is supported; otherwise it destroys the float view.
                            if (-981 == code) {
                                if (GrConnectSDK.getInstance().isSupportThird()) {
                                    // 切换账号也要退出第三方平台。
                                    SolsavioUser.getInstance().logout();
                                } else {
                                    GrFloatView.getInstance().onDestroyFloatView();
                                }
                            }
                            // Broadcasts the logout result code to UiMessageUtils listeners, then
                            // clears both login flags in shared preferences, whatever the code
                            // was.
                            UiMessageUtils.getInstance().send(code);
                            SPUtil.share(getActivity(), "GR_COM_PLATFORM_SUCCESS", false); // 第三方平台是否登陆成功
                            SPUtil.share(getActivity(), "solsavio_login", false); // 登录状态
                            // Logout closes both this dialog and the float menu dialog.
                            if (instance != null) {
                                instance.dismiss();
                            }

                            if (GrFloatMenuDialog.getInstance(getActivity()) != null) {
                                GrFloatMenuDialog.getInstance(getActivity()).dismiss();
                            }
                        }
                    });
                }
            });
        } else if (view == changePwdLayout) {// 修改密码
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 20);
            GrChangePwdDialog.getInstance(getActivity()).show();
            dismiss();
        } else if (view == bindPhoneLayout) {// 绑定手机
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 23);
            // Registers for UI messages so that handleMessage can mark the phone as bound when id
            // -988 arrives.
            UiMessageUtils.getInstance().addListener(this);
            GrBindingPhoneDialog.getInstance(getActivity()).show();
            dismiss();
        } else if (view == fcmLayout) {// 认证按钮
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 27);
            new GrFcmDialog(getActivity(), 0).show();
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 18);
    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing the static instance makes the next getInstance build a new dialog, and removing
        // the listener stops a detached dialog from receiving UI messages.
        instance = null;
        UiMessageUtils.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void handleMessage(UiMessageUtils.UiMessage msg) {
        switch (msg.getId()) {
            // -988 marks the phone as bound and locks its row; other ids are ignored.
            case -988:
                bindPhoneStatus.setText("已绑定");
                bindPhoneLayout.setClickable(false);
                break;
        }
    }
}
