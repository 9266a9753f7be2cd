/*
 * Real-name verification form: the user enters a name and an 18-character id, onClick checks them
 * and toSetFcm sends them through SystemService. A previously verified pair is read from
 * preferences in update and shown with the id masked; any id containing an asterisk is replaced by
 * the stored id when submitted. The server's state is written to GrControlCenter, saved on
 * success, pushed to the home dialog and to an optional WeakHandler, and then the dialog closes.
 * type decides whether back and outside taps may close it; with 1 they only show a toast.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.activity.GrOnlineServiceActivity;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.SystemService;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.Util;

/**
 * 防沉迷
 */
public class GrFcmDialog extends GrSmallDialog {
    //标题
    private TextView title;
    //后退
    private ImageView backBtn;
    //关闭
    private ImageView closeBtn;

    /**
     * Made visible when update finds a saved name and id.
     */
    private TextView realRepeat;
    //真实姓名
    private EditText realNameEdit;
    //身份证
    private EditText idCardEdit;
    //客服
    private TextView keFuTv;
    //确认按钮
    private Button confirmBtn;

    private boolean isChanging = false;
    private int type = 0; //0：可关闭 1：不可关闭
    /**
     * Receives the verification state after each response; when null, no message is sent.
     */
    private WeakHandler handler;

    public GrFcmDialog(Activity activity, int type) {
        super(activity);
        this.type = type;
        // Without an explicit handler, the one held by the control center is used.
        handler = GrControlCenter.getInstance().getFcmHandler();
    }

    public GrFcmDialog(Activity activity, int type, WeakHandler handler) {
        super(activity);
        this.type = type;
        this.handler = handler;
    }

    @Override
    public void onStart() {
        onStart(0.45, 0.9);
    }

    @Override
    public View bindLayout(LayoutInflater inflater,
                           Bundle savedInstanceState) {
        View view = inflater.inflate(
                GrR.layout.gr_fcm, null);
        LogUtil.i("onCreateView");
        return view;
    }

    @Override
    protected void initView(View mainView) {
        title = mainView.findViewById(GrR.id.gr_dialog_title_bar);
        //后退 关闭
        backBtn = mainView
                .findViewById(GrR.id.gr_dialog_title_bar_button_left);
        closeBtn = mainView
                .findViewById(GrR.id.gr_dialog_title_bar_button_right);

        keFuTv = mainView.findViewById(GrR.id.gr_keFu); // 客服

        realRepeat = mainView.findViewById(GrR.id.gr_realname_repeat);
        realNameEdit = mainView.findViewById(GrR.id.gr_realname_edit); // 真实姓名
        idCardEdit = mainView.findViewById(GrR.id.gr_idCard); // 身份证
        realNameEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        idCardEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        confirmBtn = mainView.findViewById(GrR.id.gr_fcm_confirm_btn);
        keFuTv.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        closeBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
    }

    /**
     * Name and full id from the saved pair; idCardLocal stands in for the masked text on submit
     * and is emptied once the user deletes from it.
     */
    private String realNameLocal = "";
    private String idCardLocal = "";

    @Override
    protected void update(View mainView) {
        title.setText(GrR.string.gr_fcm_title);
        // The saved value has the form name,id, as written after a successful verification in
        // toSetFcm; an empty string means nothing is saved.
        String userFcmInfo = SPUtil.getString(getActivity(), "solsavio_fcm_info");
        if (!userFcmInfo.equals("")) {
            realRepeat.setVisibility(View.VISIBLE);
            String[] split = userFcmInfo.split(",");
            realNameLocal = split[0];
            idCardLocal = split[1];
            realNameEdit.setText(realNameLocal);

            // The mask keeps 6 leading and 2 trailing characters around 10 asterisks, so
            // 123456789012345678 shows as 123456**********78, itself 18 characters, which
            // therefore passes the length check on submit.
            String idCard6 = idCardLocal.substring(0, 6);

            String idCardLast2 = idCardLocal.substring(idCardLocal.length() - 2);

            String idCardShow = idCard6 + "**********" + idCardLast2;
            idCardEdit.setText(idCardShow);
        }
        setEditWatcher();
    }

    private void setEditWatcher() {
        // Any deletion from the id field while a saved id is held clears the whole field and the
        // saved id, so a masked number cannot be partly edited and must be retyped. The
        // setText("") re-enters this watcher, and the empty check returns at once.
        idCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeLength = s.toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                int afterLength = s.toString().length();
                if (beforeLength > afterLength) {
                    if (!"".equals(idCardLocal)) {
                        idCardEdit.setText("");
                        idCardLocal = "";
                    }
                }
            }
        });
    }

    /**
     * Length of the id text just before each change, set in beforeTextChanged and compared in
     * afterTextChanged.
     */
    int beforeLength;

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            // type 0 returns to the home dialog; type 1 keeps the user here with a toast.
            if (type == 0) {
                this.dismiss();
                GrHomeDialog.getInstance(getActivity(), true).show();
            } else if (type == 1) {
                ToastUtils.toastShow(getActivity(),
                        GrRUtil.string(getActivity(), "gr_please_certification_now"));
            }

        } else if (v == confirmBtn) {
            //点击 确认
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 29);
            // Behaviour code 29 is reported before any check. The name must be non-empty, pass
            // Util.checkNameChinese and be 2 to 6 characters; the id must be non-empty and exactly
            // 18 characters. Checks stop at the first failure.
            String realName = realNameEdit.getText().toString().trim();
            String identity = idCardEdit.getText().toString().trim();
            if (TextUtils.isEmpty(realName)) {
                //真实姓名不能为空
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_real_name_not_null"));
            } else if (!Util.checkNameChinese(realName) || !(realName.length() >= 2) || !(realName.length() <= 6)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_real_name_limt"));
            } else if (TextUtils.isEmpty(identity)) {
                //身份证不能为空
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_idcard_not_null"));
            } else if (identity.length() != 18) {
                //请输入18位的身份证号
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_please_input_eighteen_idcard"));
            } else if (!identity.contains("*")) {
                toSetFcm(getActivity(), realName, identity);
            } else {
                toSetFcm(getActivity(), realName, idCardLocal);
            }
        } else if (v == keFuTv) {
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 42);
            getActivity().startActivity(new Intent(getActivity(), GrOnlineServiceActivity.class));
        }
    }

    /**
     * 防沉迷认证
     *
     * @param context
     * @param realname
     * @param idcard
     */
    private void toSetFcm(Context context, String realname, String idcard) {
        // Blocks a second submission while one is pending; both callbacks clear the flag.
        if (isChanging) {
            return;
        }
        isChanging = true;
        DialogHelper.showProgressDialog(getActivity(),
                GrR.style.gr_LoginDialog,
                getActivity().getString(GrR.string.gr_progress_wait));
        SystemService.getInstance().fcm(getActivity(), realname, idcard, new HttpCallBack() {
            @Override
            public void onResponse(int what, Object response) {
                DialogHelper.hideProgressDialog();
                isChanging = false;
                // The response is unboxed as an int state: 2 sets the control-center value to "1"
                // and saves the pair, 1 sets "-1", and any other state sets "0"; each branch shows
                // its own toast.
                int fcmState = (int) response;
                if (fcmState == 2) {
                    GrControlCenter.getInstance().setFcm(getActivity(), "1");
                    // idcard is the id that was sent, not the masked display text.
                    SPUtil.share(getActivity(), "solsavio_fcm_info", realname + "," + idcard);

                    ToastUtils.toastShow(context, "实名认证成功");
                } else if (fcmState == 1) {
                    GrControlCenter.getInstance().setFcm(getActivity(), "-1");

                    ToastUtils.toastShow(context, "实名认证中");
                } else {
                    GrControlCenter.getInstance().setFcm(getActivity(), "0");

                    ToastUtils.toastShow(context, "实名认证失败");
                }
                //刷新首页的按钮
                GrHomeDialog.getInstance(getActivity(), true).setFcmStatus();
                // Message 100202 carries the state in arg1.
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 100202;
                    msg.arg1 = fcmState;
                    handler.sendMessage(msg);
                }
                // Every response closes the dialog, whatever the state; onFailure only resets the
                // progress and guard, leaving the form open for another try.
                dismiss();
            }

            @Override
            public void onFailure(int what, String error) {
                DialogHelper.hideProgressDialog();
                isChanging = false;
            }
        });
    }

    @Override
    public void dismiss() {
        // The cached name and id are cleared as well, so the next update reloads them from
        // preferences.
        realNameEdit.setText("");
        idCardEdit.setText("");
        realNameLocal = "";
        idCardLocal = "";
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 28);
    }

    @Override
    public void onTouchOutside() {
        dialogHide();
    }

    private void dialogHide() {
        // An open keyboard on either field is hidden first; only with no keyboard does type
        // decide: 0 dismisses, 1 shows a toast and stays open.
        boolean isOpen = false;
        if (Util.checkInputMethodVisible(getActivity(), idCardEdit)) {
            isOpen = true;
        } else if (Util.checkInputMethodVisible(getActivity(), realNameEdit)) {
            isOpen = true;
        }
        LogUtil.i("isOpen : " + isOpen);
        if (isOpen) {
            Util.hideSoftInputForDialogFragment(idCardEdit, getActivity());
        } else {
            if (type == 0) {
                dismiss();
            } else if (type == 1) {
                ToastUtils.toastShow(getActivity(),
                        GrRUtil.string(getActivity(), "gr_please_certification_now"));
            }


        }
    }

    @Override
    public void onBackPressed() {
        // Dialog's own back handling runs first, then dialogHide applies the keyboard and type
        // rules.
        super.onBackPressed();
        dialogHide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through dialogHide here as well; every key, back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogHide();
        }
        return false;
    }
}
