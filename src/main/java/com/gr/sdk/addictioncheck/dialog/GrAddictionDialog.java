/*
 * Shows a modal form that takes a name and an ID number, checks them locally and sends them
 * through SystemService.fcm, and the integer code that comes back decides the stored state and
 * whether the form closes. The type value sets which buttons update shows, and separately, in
 * dialogHide, whether an outside touch or the back key may close the dialog. isChanging lets only
 * one request run at a time. After every handled response the caller's WeakHandler, if one was
 * given, gets message 100202 with the result code in arg1. dismiss always empties both inputs, so
 * the inputs must be read before it runs.
 */
package com.gr.sdk.addictioncheck.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.activity.GrOnlineServiceActivity;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.dialog.GrHomeDialog;
import com.solsavio.sdk.dialog.GrSmallDialog;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.SystemService;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.Util;

public class GrAddictionDialog extends GrSmallDialog {

    private TextView cancelBtn;
    private TextView confirmBtn;
    private TextView confirmTv;

    private EditText realNameEdit;
    private EditText idCardEdit;

    /**
     * Set while a request is running so that more taps on confirm do not start another one; both
     * the response callback and the failure callback clear it.
     */
    private boolean isChanging = false;

    private WeakHandler handler;
    /**
     * A value of 1 shows the single confirm text and no cancel; any other value shows cancel and
     * confirm. Only 0 lets an outside touch or back close the dialog (see dialogHide), so type 2
     * shows a cancel button yet still blocks closing from outside.
     */
    private int type = 0;
    private TextView titleTv;
    private RelativeLayout addictionLayout;
    private TextView tipsTv;
    private TextView tipTv;
    private TextView keFuTv;

    /**
     * handler may be null; results are then handled only inside this dialog and are not forwarded.
     */
    public GrAddictionDialog(Activity context, int type,WeakHandler handler) {
        super(context);
        this.type = type;
        this.handler = handler;
    }

    @Override
    public void onStart() {
        super.onStart(0.5, 0.9);
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle bundle) {
        View view = inflater.inflate(GrRUtil.layout(getActivity(), "gr_addiction_check"), null);
        LogUtil.i("onCreateView");
        return view;
    }

    @Override
    protected void initView(View view) {
        titleTv = view.findViewById(GrR.id.gr_title_bar_title);
        tipsTv = view.findViewById(GrRUtil.id(getActivity(), "gr_addiction_check_tips"));
        tipTv = view.findViewById(GrRUtil.id(getActivity(), "gr_tip"));
        realNameEdit = view.findViewById(GrRUtil.id(getActivity(), "gr_addiction_check_realname_edit"));
        idCardEdit = view.findViewById(GrRUtil.id(getActivity(), "gr_addiction_check_id_card"));
        realNameEdit.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        idCardEdit.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        addictionLayout = view.findViewById(GrRUtil.id(getActivity(), "gr_addiction_layout"));
        cancelBtn = view.findViewById(GrRUtil.id(getActivity(), "gr_addiction_check_cancel_btn"));
        cancelBtn.setOnClickListener(this);
        confirmBtn = view.findViewById(GrRUtil.id(getActivity(), "gr_addiction_check_confirm_btn"));
        confirmBtn.setOnClickListener(this);
        confirmTv = view.findViewById(GrRUtil.id(getActivity(), "gr_addiction_check_confirm"));
        confirmTv.setOnClickListener(this);
        keFuTv = view.findViewById(GrRUtil.id(getActivity(), "gr_kefu"));
        keFuTv.setOnClickListener(this);
    }

    @Override
    protected void update(View view) {
        // The framework cannot cancel the dialog, so it closes only through the cancel button,
        // handleFcm or dialogHide.
        setCancelable(false);
        setOnOutSideListener();

        if (type == 1) {
            cancelBtn.setVisibility(View.GONE);
            confirmBtn.setVisibility(View.GONE);
            confirmTv.setVisibility(View.VISIBLE);
        } else {
            confirmBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            confirmTv.setVisibility(View.GONE);
        }

        String tipsFormat = getActivity().getResources().getString(GrRUtil.string(getActivity(), "gr_addiction_check_tips_text"));

        titleTv.setText(GrRUtil.string(getActivity(), "gr_addiction_check_title"));

        // Each tip format has two %s slots that receive an opening and a closing font tag. For
        // example "a%sb%sc" becomes "a<font color=#C81E27>b</font>c", and Html.fromHtml renders
        // the middle part in red.
        String tipText = String.format(tipsFormat, "<font color=" + "#C81E27" + ">", "</font>");
        tipsTv.setText(Html.fromHtml(tipText));

        String tip2Format = getActivity().getResources().getString(GrRUtil.string(getActivity(), "gr_addiction_check_tips_text2"));
        String tipText2 = String.format(tip2Format, "<font color=" + "#C81E27" + ">", "</font>");
        tipTv.setText(Html.fromHtml(tipText2));

    }

    @Override
    public void onClick(View view) {
        if (view == cancelBtn) {
            dismiss();
        } else if (view == confirmBtn || view == confirmTv) {
            // The behavior upload comes before validation, so it is sent even when a check below
            // rejects the tap.
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 29);
            String realName = realNameEdit.getText().toString().trim();
            String idCard = idCardEdit.getText().toString().trim();

            // The checks run in this order and stop at the first failure, each with its own toast:
            // empty name, trimmed name length outside 2..8 (one character fails, eight passes),
            // empty ID, ID length other than exactly 18. Only the length of the ID is checked, not
            // its characters.
            if (TextUtils.isEmpty(realName)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(),"gr_real_name_not_null"));
                return;
            }

            if(realName.length()<2 || realName.length()>8){
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(),"gr_real_name_limt"));
                return;
            }

            if (TextUtils.isEmpty(idCard)) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(),"gr_idcard_not_null"));
                return;
            }


            if (idCard.length() != 18) {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(),"gr_please_input_eighteen_idcard"));
                return;
            }
            toSetFcm(getActivity(), realName, idCard);
        }else if(view == keFuTv){
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 42);
            getActivity().startActivity(new Intent(getActivity(), GrOnlineServiceActivity.class));
        }
    }


    /**
     * 设置防沉迷
     *
     * @param context
     * @param realName
     * @param idCard
     */
    private void toSetFcm(Context context, final String realName, final String idCard) {
        // A second call while the first request is pending returns without any feedback.
        if (isChanging) {
            return;
        }
        isChanging = true;
        DialogHelper.showProgressDialog(context,GrR.style.gr_LoginDialog,getActivity().getString(GrR.string.gr_progress_wait));
        SystemService.getInstance().fcm(getActivity(), realName, idCard, new HttpCallBack() {
            @Override
            public void onResponse(int code, Object response) {
                DialogHelper.hideProgressDialog();
                isChanging = false;
                // The response object is cast to int, so the service has to hand back an Integer
                // result code.
                handleFcm((int) response);
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure only the spinner and the guard are reset; the dialog stays open with
                // its inputs so the user can try again.
                DialogHelper.hideProgressDialog();
                isChanging = false;
            }
        });
    }

    @Override
    public void dismiss() {
        // This clearing also runs when handleFcm closes the dialog, which is why handleFcm reads
        // the inputs before it calls dismiss.
        realNameEdit.setText("");
        idCardEdit.setText("");
        super.dismiss();
    }

    /**
     * 处理认证结果
     *
     * @param fcmState
     */
    private void handleFcm(int fcmState) {
        // Code 2 stores fcm "1" and saves "name,id" under solsavio_fcm_info; code 1 stores "-1";
        // both close the dialog. Any other code stores "0", shows a failure toast and keeps the
        // dialog open.
        if (fcmState == 2) {
            GrControlCenter.getInstance().setFcm(getActivity(), "1");
            // The edit texts are read here, before dismiss below empties them. In the reverse
            // order only a comma would be saved.
            SPUtil.share(getActivity(), "solsavio_fcm_info", realNameEdit.getText().toString().trim() + "," + idCardEdit.getText().toString().trim());
            dismiss();

        } else if (fcmState == 1) {
            GrControlCenter.getInstance().setFcm(getActivity(), "-1");
            dismiss();
        } else {
            //认证失败
            GrControlCenter.getInstance().setFcm(getActivity(), "0");
            ToastUtils.showLong(getActivity(), "认证失败");
        }
        // This runs for every result code, failure included, so the home dialog's status and the
        // handler both see each outcome.
        GrHomeDialog.getInstance(getActivity(),false).setFcmStatus();
        if (handler != null) {
            Message msg = new Message();
            msg.what = 100202;
            msg.arg1 = fcmState;
            handler.sendMessage(msg);
        }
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
        // While the keyboard is up for either field, the first outside touch or back press only
        // hides the keyboard; the next one applies the type rule.
        boolean isOpen = Util.checkInputMethodVisible(getActivity(), idCardEdit)
                || Util.checkInputMethodVisible(getActivity(), realNameEdit);

        LogUtil.i("isOpen : " + isOpen);
        if (isOpen) {
            Util.hideSoftInputForDialogFragment(idCardEdit, getActivity());
        } else {
            if (type == 0) {
                dismiss();
            } else {
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_please_certification_now"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dialogHide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dialogHide();
            default:
                break;
        }
        // Returning false leaves the key event unconsumed; the back case only runs dialogHide and
        // then falls through to break.
        return false;
    }
}
