/*
 * Shows one self-closing banner near the top of the screen that invites the player to bind a phone
 * for a gift. getInstance reuses a single static dialog until it is detached from its window. show
 * starts a five-second timer whose finish calls dismiss. Tapping the image dismisses the banner
 * and opens the binding dialog in its gift mode (type 1). Both dismiss and detachment cancel the
 * timer, so a closed banner never fires a late dismiss.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solsavio.sdk.utils.GrRUtil;

public class GrBindPhoneGiftTipsDialog extends GrCustomDialog {

    private static volatile GrBindPhoneGiftTipsDialog instance;

    private ImageView iv_tips;

    /**
     * Double-checked creation; once an instance exists, the activity argument is ignored until
     * onDetachedFromWindow resets the field.
     */
    public static GrBindPhoneGiftTipsDialog getInstance(Activity activity) {
        if (instance == null) {
            synchronized (GrFloatMenuDialog.class) {
                if (instance == null) {
                    instance = new GrBindPhoneGiftTipsDialog(activity);
                }
            }
        }
        return instance;
    }

    @Override
    public void onStart() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Orientation is inferred from the display size: a display wider than tall counts as
        // landscape and gets the smaller drop of 80 pixels from the top, while portrait gets 400.
        if(width > height){
            //横屏
            //距离顶部位置
            params.y =  80;
        }else {
            //竖屏
            //距离顶部位置
            params.y =  400;
        }

        getWindow().setAttributes(params);
        // With TOP gravity, params.y is read as the offset down from the top edge of the screen.
        getWindow().setGravity(Gravity.TOP);
    }

    public GrBindPhoneGiftTipsDialog(Activity activity) {
        super(activity);

    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(GrRUtil.layout(getActivity(), "gr_bind_phone_gift_tips"), null);
    }

    @Override
    protected void update(View view) {
        iv_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                //打开绑定页面
                GrBindingPhoneDialog.getInstance(getActivity(),1).show();
            }
        });

    }

    @Override
    protected void initView(View view) {
        iv_tips = view.findViewById(GrRUtil.id(getActivity(),"gr_iv_bind_phone_gift_tips"));
    }

    @Override
    public void show() {
        super.show();
        timer.start();
    }

    @Override
    public void dismiss() {
        if (timer != null){
            timer.cancel();
        }

        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        if (timer != null){
            timer.cancel();
        }
        // Clearing the static lets the next getInstance call build a new banner for whatever
        // activity is current.
        instance = null;
        super.onDetachedFromWindow();
    }

    /**
     * Created with each dialog: 5000 ms in total with 1000 ms ticks, but only onFinish does
     * anything.
     */
    CountDownTimer timer = new CountDownTimer(5 * 1000, 1000) {//5秒
        ///倒计时中
        public void onTick(long millisUntilFinished) {

        }

        //倒计时结束
        public void onFinish() {
            dismiss();
        }
    };

}
