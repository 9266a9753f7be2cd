/*
 * Sets up a full-screen dialog window and drives the layout lifecycle for subclasses. onCreate
 * applies the full-screen window flags, inflates the view from bindLayout, sets it as content,
 * then calls initView and update once. Later calls to show run update again, using the isInit flag
 * that is cleared on first attach. dismiss does nothing unless the dialog is showing, and it
 * removes the class's observer from GrGUIConcrete before closing. setOnOutSideListener makes the
 * decor view swallow all touches and passes taps released beyond its bounds to onTouchOutside,
 * which subclasses may override.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.solsavio.sdk.base.GrGUIConcrete;
import com.solsavio.sdk.interfaces.GrDialogOutsideListener;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.Util;

/**
 * Base for dialogs that fill the screen; subclasses supply the layout, bind views once in initView
 * and refresh content in update.
 */
public abstract class GrFullScreenDialog extends Dialog implements GrDialogOutsideListener, View.OnClickListener {
    /**
     * Kept so subclasses can reach the Activity itself through getActivity.
     */
    private Activity activity;
    private View currentView;
    /**
     * Cleared in onAttachedToWindow and never set again, so from the second show on, update runs
     * on each show.
     */
    private boolean isInit = true;

    public GrFullScreenDialog(Activity activity) {
        // Uses the platform full-screen no-title theme; the second constructor lets a subclass
        // pick its own theme.
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
    }

    public GrFullScreenDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setFullScreen();

        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Order matters: inflate, set as content, bind views in initView, then fill them in
        // update.
        currentView = bindLayout(inflater, savedInstanceState);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.setContentView(currentView, params);
        initView(currentView);
        update(currentView);
        Util.applyDialogCompat(this);
    }


    protected abstract View bindLayout(LayoutInflater inflater, Bundle savedInstanceState);

    protected abstract void initView(View view);

    protected abstract void update(View view);


    public Activity getActivity() {
        return activity;
    }

    @Override
    public void dismiss() {
        // A dismiss on a dialog that is not showing only logs and leaves GrGUIConcrete untouched.
        if (!isShowing()){
            LogUtil.i("isShowing():"+ isShowing());
            return;
        }
        LogUtil.i("dismiss:" + getClass().getName());
        // The observer is removed by the runtime subclass, not by GrFullScreenDialog, so each
        // dialog type removes only its own entry.
        GrGUIConcrete.removeObserver(getClass());
        super.dismiss();
    }

    public GrFullScreenDialog setOnOutSideListener() {
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_UP, so a drag that starts inside and lifts outside also
                // counts as an outside tap.
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if (isOutOfBounds(getContext(), event)){
                        onTouchOutside();
                    }
                }
                //默认拦截触摸屏事件的向下传递
                return true;
            }
        });
        return this;
    }

    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // For example, with a slop of 8 and a 600-pixel-wide decor view, x of -5 or 605 counts as
        // inside, while x of -9 or 609 counts as outside.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth()+slop))
                || (y > (decorView.getHeight()+slop));
    }

    @Override
    public void onTouchOutside() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isInit = false;
    }

    @Override
    public void show() {
        super.show();
        // Skipped on the first show because onCreate has just run update; after the first attach,
        // every show refreshes the content.
        if (!isInit){
            update(currentView);
        }
    }

    public void setFullScreen() {
        Window window = this.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.getDecorView().setBackgroundColor(Color.WHITE); // 可以设置其他颜色
            // The MATCH_PARENT size set on p is applied by the last setAttributes call, after the
            // cutout settings for P and above.
            android.view.WindowManager.LayoutParams p = window.getAttributes();
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.MATCH_PARENT;

            //全屏显示（P及以上）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Lets content extend into a display cutout on the short edges, and the layout
                // flags let the view draw as if the status bar were hidden.
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            window.setAttributes(p);
        }
    }

}
