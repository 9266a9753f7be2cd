/*
 * Shows a titled message with a single confirm button. With tipType 0, confirming ends the process
 * through System.exit(0), and the back press and back key leave the dialog open. With any other
 * tipType, confirm and back simply dismiss it. Outside taps never cancel it. getInstance builds a
 * new dialog each time and keeps the latest one in a static field until its window detaches.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;

public class GrTipsContentDialog extends GrSmallDialog{
    private String msg;
    private TextView title;
    private ImageView back;
    private Button confirm;
    private int tipType = 0;
    /**
     * Holds the dialog most recently built by getInstance; onDetachedFromWindow sets it back to
     * null.
     */
    private static GrTipsContentDialog instance;

    public GrTipsContentDialog(Activity context, String msg,int tipType) {
        super(context,GrR.style.gr_LoginDialog_red);
        this.msg = msg;
        this.tipType = tipType;
    }

    /**
     * Always constructs a new dialog, replacing whatever instance held before; no earlier dialog
     * is reused.
     */
    public static GrTipsContentDialog getInstance(Activity context, String msg,int tipType){
        return instance = new GrTipsContentDialog(context,msg,tipType);
    }

    @Override
    public View bindLayout(LayoutInflater inflater,Bundle savedInstanceState) {
        View view = inflater.inflate(GrR.layout.gr_fcm_limt_tips,null);
        LogUtil.i("onCreateView");
        return view;
    }

    @Override
    protected void initView(View view) {
        title = view.findViewById(GrR.id.gr_dialog_title_bar);
        confirm = view.findViewById(GrR.id.gr_fcm_limt_confirm_btn);
        back = view.findViewById(GrR.id.gr_dialog_title_bar_button_left);
    }

    @Override
    protected void update(View view) {
        // Hiding the title-bar back arrow leaves confirm as the only visible control.
        back.setVisibility(View.GONE);
        // The value from GrRUtil.string is passed to getString here, so it is used as a string
        // resource id.
        title.setText(getActivity().getString(GrRUtil.string(getActivity(), "gr_fcm_tips_limt_title")));
        ((TextView) view.findViewById(GrRUtil.id(getActivity(), "gr_fcm_limt_tips_msg"))).setText(msg);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 ends the whole process instead of just closing the dialog.
                if (tipType == 0) {
                    System.exit(0);
                } else {
                    dismiss();
                }
            }
        });

    }

    @Override
    public void onStart() {
        onStart(0.43,0.9).setCanceledOnTouchOutside(false);
    }

    /**
     * For type 0 this does nothing, so back presses leave the dialog open; only confirm can end
     * it.
     */
    private void  dialogHide(){
        if (tipType == 0) {
        } else {
            dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The shared instance goes with its window, so it keeps no finished activity.
        instance = null;
        super.onDetachedFromWindow();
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
