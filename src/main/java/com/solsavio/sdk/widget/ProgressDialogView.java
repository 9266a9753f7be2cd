/*
 * Builds a loading indicator in code. Each constructor makes an ImageView that spins without end
 * around its centre, optionally beside or above a message. The two message constructors put the
 * icon and a TextView in an inner LinearLayout, place that in a RelativeLayout, and add the whole
 * to this view. The icon-only constructor adds the spinning image directly. Background and icon
 * resources are applied only when their ids are positive.
 */
package com.solsavio.sdk.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.ScreenUtils;

public class ProgressDialogView extends LinearLayout {

    /**
     * The XML constructor adds no children, so a view inflated from a layout shows no spinner.
     */
    public ProgressDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressDialogView(Context context, int resBack, int resIcon, String message) {
        super(context);
        LinearLayout.LayoutParams midparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        midparams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams layoutParamsBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout layoutBottom = new RelativeLayout(context);
        layoutBottom.setLayoutParams(layoutParamsBottom);
        // A fixed-size box for the inner row, unlike the six-argument constructor, where the width
        // wraps content.
        RelativeLayout.LayoutParams paramsImageBottom = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(context, 220), ScreenUtils.dip2px(context, 80));
        paramsImageBottom.addRule(RelativeLayout.BELOW, 100000001);
        paramsImageBottom.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Orientation is left at LinearLayout's default, horizontal, so the text sits to the right
        // of the icon.
        LinearLayout loadingDialog = new LinearLayout(context);
        LogUtil.i("resBack: " + resBack);
        // Ids of zero or below are skipped, so passing 0 leaves the row without a background.
        if (resBack > 0) {
            loadingDialog.setBackgroundResource(resBack);
        }
        LinearLayout.LayoutParams loadingImageParams = new LinearLayout.LayoutParams(ScreenUtils.dip2px(context, 45), ScreenUtils.dip2px(context, 45));
        loadingImageParams.gravity = Gravity.CENTER;
        loadingImageParams.leftMargin = ScreenUtils.dip2px(context, 10);
        ImageView loadingImage = new ImageView(context);
        // Pivots at half the view's own width and height, so the icon spins about its centre. With
        // 1200 ms per turn, a linear interpolator and INFINITE repeats, it turns at a constant
        // 360/1.2 = 300 degrees per second.
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1200);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        if (resIcon > 0) {
            loadingImage.setImageResource(resIcon);
        }
        // The animation is attached before the view is on screen; Android starts it when the view
        // is first drawn.
        loadingImage.startAnimation(rotateAnimation);
        loadingDialog.addView(loadingImage, loadingImageParams);
        LinearLayout.LayoutParams tipTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipTextParams.gravity = Gravity.CENTER;
        tipTextParams.leftMargin = ScreenUtils.dip2px(context, 20);
        TextView tipText = new TextView(context);
        tipText.setText(message);
        tipText.setTextSize(18);
        // Text is fixed at 18sp in opaque colour 0xff313431. The six-argument constructor instead
        // uses 14sp and takes its colour as a resource id.
        tipText.setTextColor(0xff313431);
        loadingDialog.addView(tipText, tipTextParams);


        layoutBottom.addView(loadingDialog, paramsImageBottom);

        addView(layoutBottom, midparams);
    }

    /**
     * resTextColor must be a colour resource id resolved through ContextCompat.getColor. An
     * unknown id throws while the view is being built.
     */
    public ProgressDialogView(Context context, int resBack, int resIcon, String message, int resTextColor, boolean isHorizontal) {

        super(context);

        LinearLayout.LayoutParams midparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        midparams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams layoutParamsBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout layoutBottom = new RelativeLayout(context);
        layoutBottom.setLayoutParams(layoutParamsBottom);
        // The width wraps content, so the row is only as wide as its icon and text.
        RelativeLayout.LayoutParams paramsImageBottom = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dip2px(context, 80));
        paramsImageBottom.addRule(RelativeLayout.BELOW, 100000001);
        paramsImageBottom.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        // 整个布局
        LinearLayout loadingDialog = new LinearLayout(context);
        LogUtil.i("resBack: " + resBack);
        if (resBack > 0) {
            loadingDialog.setBackgroundResource(resBack);
        }

        // 图片布局
        LinearLayout.LayoutParams loadingImageParams;
        // Horizontal places a 45-unit icon with a left margin beside the text. Vertical stacks a
        // smaller 35-unit icon above the text with a top margin.
        if (isHorizontal) {
            loadingDialog.setOrientation(LinearLayout.HORIZONTAL);
            loadingImageParams = new LinearLayout.LayoutParams(ScreenUtils.dip2px(context, 45), ScreenUtils.dip2px(context, 45));
            loadingImageParams.gravity = Gravity.CENTER;
            loadingImageParams.leftMargin = ScreenUtils.dip2px(context, 10);
        } else {
            loadingDialog.setOrientation(LinearLayout.VERTICAL);
            loadingImageParams = new LinearLayout.LayoutParams(ScreenUtils.dip2px(context, 35), ScreenUtils.dip2px(context, 35));
            loadingImageParams.gravity = Gravity.CENTER;
            loadingImageParams.topMargin = ScreenUtils.dip2px(context, 10);
        }

        ImageView loadingImage = new ImageView(context);
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1200);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        if (resIcon > 0) {
            loadingImage.setImageResource(resIcon);
        }
        loadingImage.startAnimation(rotateAnimation);
        loadingDialog.addView(loadingImage, loadingImageParams);
        // 文字视图
        LinearLayout.LayoutParams tipTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipTextParams.gravity = Gravity.CENTER;
        tipTextParams.leftMargin = ScreenUtils.dip2px(context, 10);
        tipTextParams.rightMargin = ScreenUtils.dip2px(context, 10);
        // Vertical margins are added only in the stacked layout, spacing the text from the icon
        // above it and from the row's bottom edge.
        if (!isHorizontal) {
            tipTextParams.topMargin = ScreenUtils.dip2px(context, 5);
            tipTextParams.bottomMargin = ScreenUtils.dip2px(context, 5);
        }

        TextView tipText = new TextView(context);
        tipText.setText(message);
        tipText.setTextSize(14);
        tipText.setTextColor(ContextCompat.getColor(context, resTextColor));
        loadingDialog.addView(tipText, tipTextParams);

        layoutBottom.addView(loadingDialog, paramsImageBottom);

        addView(layoutBottom, midparams);

    }

    /**
     * Icon-only variant: the spinner goes straight into this LinearLayout, with no wrapper,
     * background or text.
     */
    public ProgressDialogView(Context context, int resIcon) {
        super(context);
        ImageView loadingImage = new ImageView(context);
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1200);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dip2px(context, 45), ScreenUtils.dip2px(context, 45));
        loadingImage.setLayoutParams(params);
        if (resIcon > 0) {
            loadingImage.setImageResource(resIcon);
        }
        loadingImage.startAnimation(rotateAnimation);
        addView(loadingImage);
    }
}
