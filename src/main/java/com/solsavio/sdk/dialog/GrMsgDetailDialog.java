/*
 * Shows one message text in a small dialog titled with the personal-center message string, sized
 * by screen orientation. The back button closes it and opens GrMsgDialog. getInstance always
 * builds a new dialog and replaces the static instance, which dismiss and onDetachedFromWindow
 * clear.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;

/**
 * 信息详情
 */
public class GrMsgDetailDialog extends GrSmallDialog {
    private ImageView backBtn;
    private TextView title;
    private TextView msgTv;
    /**
     * Shown by update only when non-empty, so a null or empty message leaves the layout's own text
     * in place.
     */
    private String msg;
    private static GrMsgDetailDialog instance;

    public GrMsgDetailDialog(Activity context, String msg) {
        super(context);
        this.msg = msg;
    }

    /**
     * Never reuses an earlier dialog; each call replaces instance.
     */
    public static GrMsgDetailDialog getInstance(Activity context, String msg) {
        instance = new GrMsgDetailDialog(context, msg);
        return instance;
    }

    @Override
    public void onStart() {
        // Landscape uses the 0.43 and 0.81 size fractions; any other orientation uses 0.9 and
        // 0.42.
        Configuration configuration = getActivity().getResources().getConfiguration(); //获取设置的配置信息
        int ori = configuration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            setWindowSize(0.43, 0.81);
        } else {
            setWindowSize(0.9, 0.42);
        }
    }


    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = inflater.inflate(GrR.layout.gr_msg_detail, null);
        LogUtil.i("onCreateView");
        return rootView;
    }

    @Override
    protected void initView(View layout) {
        backBtn = layout.findViewById(GrR.id.gr_dialog_title_bar_button_left);
        backBtn.setOnClickListener(this);
        title = layout.findViewById(GrR.id.gr_dialog_title_bar);
        msgTv = layout.findViewById(GrR.id.gr_msg_detail);
    }

    @Override
    protected void update(View layout) {
        title.setText(GrRUtil.string(getActivity(), "gr_personal_center_msg"));
        if (!TextUtils.isEmpty(msg))
            msgTv.setText(msg);
    }

    @Override
    public void onClick(View v) {
        // Closes the dialog held in instance, then returns to the message list.
        if (v == backBtn) {
            if (null != instance) {
                instance.dismiss();
            }
            GrMsgDialog.getInstance(getActivity()).show();
        }
    }

    @Override
    public void dismiss() {
        instance = null;
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        instance = null;
        super.onDetachedFromWindow();
    }
}
