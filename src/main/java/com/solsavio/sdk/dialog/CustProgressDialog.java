/*
 * Shows a borderless spinner dialog that does not dim the screen behind it, with an optional
 * message. ProgressDialogView draws it from two named drawables. The last three constructors
 * remove the title bar and clear the dim flag on the window before any content is set. onCreate
 * then builds the view, and losing window focus closes the dialog.
 */
package com.solsavio.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.widget.ProgressDialogView;

public class CustProgressDialog extends Dialog{

    /**
     * Text handed to ProgressDialogView in onCreate; only the three-argument constructor sets it,
     * so every other constructor leaves it null.
     */
    private String message;

    /**
     * Unlike the other constructors, this one leaves the window's title feature and dim flag at
     * their defaults.
     */
    public CustProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CustProgressDialog(Context context, int theme) {
        super(context, theme);
        Window win = getWindow();
        // Android only accepts requestFeature before content is added, so this call has to stay
        // ahead of setContentView in onCreate.
        win.requestFeature(Window.FEATURE_NO_TITLE);    //设置无标题
        WindowManager.LayoutParams wAttrs = win.getAttributes();
        //清除 FLAG_DIM_BEHIND，弹出框以外的窗口不变暗
        win.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        wAttrs.alpha = 0.95f; //window界面透明度
    }

    public CustProgressDialog(Context context) {
        super(context);
        Window win = getWindow();
        win.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wAttrs = win.getAttributes();
        wAttrs.alpha = 0.95f; //window界面透明度
        win.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public CustProgressDialog(Context context, int theme, String message) {
        super(context, theme);
        Window win = getWindow();
        win.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wAttrs = win.getAttributes();
        win.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wAttrs.alpha = 0.95f; //window界面透明度
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressDialogView(getContext(), GrRUtil.drawable(getContext(),"gr_progressdialog_bg"), GrRUtil.drawable(getContext(),"gr_progressdialog_icon"), message));
        // Taps outside the panel do not close the spinner.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.i("onWindowFocusChanged");
        // Regaining focus does nothing here; when focus moves to another window, a dialog that is
        // still showing is dismissed.
        if(hasFocus){
            return;
        }else {
            if (isShowing()) {
                dismiss();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

}
