/*
 * Shows the age-warning popup as one shared window at the top-left of the given activity's
 * content. Each startAgeWarnView call inflates a fresh layout, takes down a popup that is still
 * showing and shows the new one anchored on the decor view's first child. Any exception on the way
 * is printed and dropped.
 */
package com.gr.sdk.addictioncheck.popupwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.widget.GrFixedPopupWindow;

public class GrAgeWarnView extends GrFixedPopupWindow {
    private View floatLayout;

    /**
     * volatile makes the double-checked lock in getInstance hand a fully built instance to other
     * threads.
     */
    private volatile static GrAgeWarnView instance;

    public static GrAgeWarnView getInstance() {
        if (instance == null) {
            synchronized (GrAgeWarnView.class) {
                if (instance == null) {
                    instance = new GrAgeWarnView();
                }
            }
        }
        return instance;
    }

    public void startAgeWarnView(Activity activity) {
        initView(activity);
    }

    private void initView(Activity activity) {
        try {
            // A finishing activity has no window worth anchoring to, so nothing is shown.
            if (activity.isFinishing()) {
                return;
            }
            floatLayout = LayoutInflater.from(activity).inflate(GrRUtil.layout(activity, "gr_age_warnwindow"), null, false);

            View dialogParentView = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
            // A popup still on another activity's window is taken down, so it shows on this one.
            if (isShowing()) {
                dismiss();
            }

            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setContentView(floatLayout);

            if (!isShowing()) {
                showAtLocation(dialogParentView, Gravity.TOP | Gravity.LEFT, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
