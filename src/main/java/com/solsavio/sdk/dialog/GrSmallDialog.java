/*
 * Sizing helpers for the SDK dialogs. onStart(w, h) reads the orientation and passes two fractions
 * on to setWindowSize. setWindowSize multiplies them by the display metrics and applies the result
 * as the window layout. Subclasses call onStart(w, h) from their own onStart().
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Base of the SDK's small (non full-screen) dialogs. Everything comes from GrDialog; this class
 * only adds the window sizing used from onStart().
 */
public abstract class GrSmallDialog extends GrDialog {

    public GrSmallDialog(Activity activity) {
        super(activity);
    }

    public GrSmallDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    /**
     * Sizes the window for the current orientation: landscape uses (w, h), portrait swaps them to
     * (h, w). For example onStart(0.45, 0.9) gives 45% x 90% in landscape and 90% x 45% in portrait.
     *
     * @return this, so callers can chain setOnOutSideListener()
     */
    protected GrSmallDialog onStart(double w, double h) {
        Configuration configuration = getActivity().getResources().getConfiguration();
        // Every orientation other than landscape, including an undefined one, takes the swapped
        // branch.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setWindowSize(w, h);
        } else {
            setWindowSize(h, w);
        }
        return this;
    }

    /**
     * 设置窗口大小: w and h are fractions of the activity's display width and height.
     */
    protected void setWindowSize(double w, double h) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: on a 2400x1080 display, setWindowSize(0.45, 0.9) gives 1080 x 972 pixels. The
        // int cast drops any fractional pixel.
        getWindow().setLayout((int) (dm.widthPixels * w), (int) (dm.heightPixels * h));
    }
}
