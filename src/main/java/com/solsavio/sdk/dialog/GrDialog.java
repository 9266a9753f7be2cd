/*
 * Abstract base for the SDK dialogs. onCreate removes the title, sets full screen, builds the
 * content from the subclass's bindLayout, initView and update, and registers the dialog with
 * GrGUIConcrete; dismiss unregisters it by class. isInit and currentView let show rerun update on
 * each show after the window has first attached. setOnOutSideListener routes taps outside the
 * window to onTouchOutside, which subclasses override; onClick and OnDataUpdate are empty
 * defaults.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solsavio.sdk.base.GrGUIConcrete;
import com.solsavio.sdk.interfaces.GrDialogOutsideListener;
import com.solsavio.sdk.interfaces.GrGUIObserver;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.Util;

/**
 * Base dialog. onCreate builds the content through bindLayout, initView and update, in that order,
 * then registers the dialog as a GUI observer.
 */
public abstract class GrDialog extends Dialog implements GrGUIObserver, View.OnClickListener, GrDialogOutsideListener {
    //用于判断当前fragment是否是别不是被其他界面中断后再执行的
    private boolean isInit=true;
    //用于view刷新
    private View currentView;
    /**
     * Activity given to the constructors; it supplies the layout inflater in onCreate and is
     * returned by getActivity.
     */
    private Activity activity;

    public GrDialog(Activity activity) {
        super(activity);
        this.activity=activity;

    }

    public GrDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity=activity;

    }
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle bundle) {
        // A window feature must be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        //获取把当前的xml文件通过bindLayout的一系列操作转化成View
        currentView = bindLayout((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE), bundle);
        //把转化获取的View设置给当前布局
        setContentView(currentView, new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        //初始化当前的xml文件中的各个控件
        initView(currentView);
        //更新当前的xml文件中的各个控件的数据
        update(currentView);
        Util.applyDialogCompat(this);
        GrGUIConcrete.addObserver(this);
    }

    // 设置布局
    protected abstract View bindLayout(LayoutInflater inflater, Bundle savedInstanceState);

    // 初始化View
    protected abstract void initView(View mainView);

    // 更新
    protected abstract void update(View root);

    /**
     * @return activity
     */
    public Activity getActivity() {
        return activity;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void dismiss() {
        // Dismissing a dialog that is not showing only logs, so a repeated dismiss skips both the
        // observer removal and the base dismiss.
        if(!isShowing()){
            LogUtil.i("isShowing():"+isShowing());
            return;
        }

        LogUtil.i("dismiss:"+getClass().getName());
        // 解除订阅观察者
        GrGUIConcrete.removeObserver(getClass());
        super.dismiss();
    }

    /**
     * 设置外部监听
     */
    @SuppressWarnings("deprecation")
    public GrDialog setOnOutSideListener() {
        // Only ACTION_UP is tested, and true is returned for every event so the decor view keeps
        // receiving the gesture through to its up event.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (isOutOfBounds(getContext(), event)) {
                            onTouchOutside();
                        }
                        break;
                }
                return true;
            }
        });
        return this;
    }

    @Override
    public void onTouchOutside() {

    }


    /**
     * Coordinates are relative to the decor view, with the window touch slop as a margin: for a
     * decor 800 pixels wide and a slop of 16, an x of -17 or 817 is outside, while -16 or 816 is
     * not.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void OnDataUpdate(Object object) {

    }

    /**
     * 发送消息，通知刷新
     * @param object
     */
    @Override
    public void notifyData(Object object) {
        // Forwards to GrGUIConcrete, which holds the registered observers; this dialog joins them
        // in onCreate.
        GrGUIConcrete.notifyData(object);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Once the window has attached, show() reruns update. Before that, the data comes from the
        // update call in onCreate.
        isInit = false;
    }

    /**
     * 切换界面
     */
    @Override
    public void show() {
        super.show();
        // Re-shows refresh through update, so every subclass's update must tolerate running more
        // than once.
        if (!isInit) {
            //执行刷新
            update(currentView);
        }
    }
}
