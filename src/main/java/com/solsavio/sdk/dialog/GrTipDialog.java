/*
 * Shows a message with cancel and confirm buttons whose labels and actions depend on tipType.
 * Confirm always dismisses first and then sends the given WeakHandler a message, with what 10019,
 * 10020 or 100201 for tipType 0, 1 or 2; any other tipType only dismisses. With tipType 2 the
 * dialog cannot be closed by cancel, an outside tap or the back key, and each of these shows a
 * toast asking for certification. Other types simply dismiss through dialogHide.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.ToastUtils;

public class GrTipDialog extends GrSmallDialog {

    private String msg;
    private WeakHandler handler;
    /**
     * Button labels are set from this value once, in update, but the click handlers and dialogHide
     * read it each time they run.
     */
    private int tipType = 0;

    /**
     * @param tipType 对话框按钮样式获功能
     *                1 立即认证
     *                2 立即认证,认证提示
     */
    public GrTipDialog(Activity context, String msg, WeakHandler handler,int tipType) {
        super(context, GrR.style.gr_LoginDialog_red);
        this.msg = msg;
        this.handler = handler;
        this.tipType = tipType;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public GrTipDialog setTipType(int tipType){
        this.tipType = tipType;
        return this;
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrR.layout.gr_tip_dialogfragment, null);
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void update(View view) {
        // Blocks the standard cancel path, so the dialog closes only through the buttons and
        // dialogHide.
        setCancelable(false);
        ((TextView)view.findViewById(GrR.id.gr_tip_dialogfragment_msg)).setText(msg);
        Button cancel = view.findViewById(GrR.id.gr_tip_dialogfragment_cancel_btn);
        Button confirm = view.findViewById(GrR.id.gr_tip_dialogfragment_confirm_btn);

        // Types 1 and 2 relabel both buttons for certification; type 0 keeps the labels from the
        // layout.
        if(tipType == 1 || tipType == 2){
            confirm.setText(GrRUtil.string(getActivity(),"gr_certification_now"));
            cancel.setText(GrRUtil.string(getActivity(),"gr_certification_cancel"));
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses for types 0 and 1. For type 2 it only shows a toast, and for
                // any other value it does nothing.
                if(tipType == 0 || tipType == 1){
                    dismiss();
                }else if(tipType == 2){
                    ToastUtils.toastShow(getActivity(),GrRUtil.string(getActivity(),"gr_please_certification_now"));
                }

            }

        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the message is sent, so the handler runs after the
                // dialog has been closed.
                dismiss();
                if(tipType == 0){
                    Message msg = new Message();
                    msg.what = 10019;
                    handler.sendMessage(msg);
                }else if(tipType == 1){
                    //直接认证
                    Message msg = new Message();
                    msg.what = 10020;
                    handler.sendMessage(msg);
                }else if(tipType == 2){
                    Message msg = new Message();
                    msg.what = 100201;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Landscape uses 43% of the width and 55% of the height; portrait uses 85% and 30%. For a
        // 1080x2340 portrait screen that is 918x702 pixels.
        if(dm.widthPixels > dm.heightPixels){
            getWindow().setLayout( (int)(dm.widthPixels * 0.43),(int)(dm.heightPixels*0.55));
        }else{
            getWindow().setLayout( (int)(dm.widthPixels * 0.85),(int)(dm.heightPixels*0.30));
        }

        setOnOutSideListener();
    }

    @Override
    public void onTouchOutside() {
        dialogHide();
    }

    /**
     * Shared by outside taps, the back press and the back key; only tipType 2 keeps the dialog
     * open.
     */
    private void dialogHide(){
        if(tipType == 2){
            ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(),"gr_please_certification_now"));
        }else{
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dialogHide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            dialogHide();
        }
        return false;
    }
}
