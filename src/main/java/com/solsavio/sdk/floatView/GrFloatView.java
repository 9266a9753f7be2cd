/*
 * Keeps one floating button per process, bound to at most one activity at a time. startFloatView
 * sets activity, windowManager, layoutParams and floatView together, and onDestroyFloatView clears
 * them together. GrFloatViewOntouch reads the view and the position and calls moveTo while
 * dragging, so layoutParams alone holds the button's position. isShowing() gates the window calls,
 * so a removal or update is only made while the view is in the window.
 */
package com.solsavio.sdk.floatView;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.solsavio.sdk.dialog.GrFloatMenuDialog;
import com.solsavio.sdk.utils.GrRUtil;

/**
 * 悬浮按钮 (singleton): a small button added to the game activity's window after login. A tap
 * opens the float menu (GrFloatMenuDialog); GrFloatViewOntouch drags it and hides/restores it.
 */
public class GrFloatView {

    /**
     * Created lazily by the first getInstance() and never reset.
     */
    private static GrFloatView instance;

    /**
     * The activity the button currently sits on. It is compared by identity so the button is not
     * added twice.
     */
    private Activity activity;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatView;

    private GrFloatView() {
    }

    public static synchronized GrFloatView getInstance() {
        if (instance == null) {
            instance = new GrFloatView();
        }
        return instance;
    }

    /**
     * Shows the button on the activity's window (left edge, a quarter down). Nothing happens when
     * it already shows on this activity; a button on another activity is moved here.
     */
    public void startFloatView(final Activity activity) {
        if (isShowing()) {
            if (this.activity == activity) {
                return;
            }
            // Removes the button from the old activity's window before the fields are overwritten,
            // so the old WindowManager is still known when its view is removed.
            onDestroyFloatView();
        }
        this.activity = activity;
        // The activity's WindowManager fills in the activity token for TYPE_APPLICATION windows.
        windowManager = activity.getWindowManager();
        floatView = LayoutInflater.from(activity).inflate(GrRUtil.layout(activity, "gr_ui_float_view"), null);
        View button = floatView.findViewById(GrRUtil.id(activity, "gr_ui_float_button"));
        button.setOnTouchListener(GrFloatViewOntouch.getInstance());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity captured when this button was built.
                GrFloatMenuDialog.getInstance(activity).show();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Touches outside the button and key events stay with the game window.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        // Example: on a display 1080 pixels high, the top of the button starts 270 pixels down.
        layoutParams.y = dm.heightPixels / 4;
        windowManager.addView(floatView, layoutParams);
    }

    /**
     * Removes the button; does nothing when none is shown.
     */
    public void onDestroyFloatView() {
        if (isShowing()) {
            windowManager.removeViewImmediate(floatView);
        }
        // The fields are cleared even when nothing was shown. getFloatView() then returns null,
        // which turns isFloatHint into a no-op.
        floatView = null;
        layoutParams = null;
        windowManager = null;
        activity = null;
    }

    /**
     * True from addView until the button is removed (the window sets itself as the view's parent
     * at once, before the view is attached on the next traversal).
     */
    public boolean isShowing() {
        return floatView != null && floatView.getParent() != null;
    }

    /** The button's root view, null when none exists (used by GrFloatViewOntouch). */
    View getFloatView() {
        return floatView;
    }

    /** Moves the button to window position (x, y); used while dragging. */
    void moveTo(int x, int y) {
        if (!isShowing()) {
            return;
        }
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    /** Current window position of the button: {x, y}. */
    int[] getPosition() {
        // Reads layoutParams directly, so call it only while a button exists; after
        // onDestroyFloatView, layoutParams is null.
        return new int[]{layoutParams.x, layoutParams.y};
    }
}
