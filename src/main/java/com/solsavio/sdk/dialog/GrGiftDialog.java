/*
 * Shows the player's gift list inside one shared dialog. getInstance reuses a static instance
 * until dismiss or detaching from the window clears it, and the next call then builds a fresh
 * dialog. update fetches the gift data through SystemService, hides the progress view and fills
 * the content container with a new GrPersonCenterGift. It hands that view the data, the activity
 * and giftHandler, whose messages can store newer gift data or close the dialog. Closing with the
 * title-bar button returns to the float menu dialog.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.bean.GiftBean;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.SystemService;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.widget.GrPersonCenterGift;

public class GrGiftDialog extends GrSmallDialog {

    /**
     * Cleared in dismiss and in onDetachedFromWindow; until then getInstance ignores the activity
     * it is given and returns this same dialog.
     */
    private static GrGiftDialog instance = null;
    private LinearLayout progressBar;
    private RelativeLayout fragment;
    private TextView title;
    private ImageView closeBtn;
    private GiftBean giftData;

    public static GrGiftDialog getInstance(Activity context) {
        if (instance == null) {
            instance = new GrGiftDialog(context);
        }
        return instance;
    }

    private WeakHandler giftHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Every message, known or not, first swaps the progress view for the content
            // container.
            fragment.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            switch (message.what) {
                case 10016:
                    // Only stores the bean; the gift views already shown are not rebuilt from it.
                    giftData = (GiftBean) message.obj;
                    break;
                case 100071:
                    // Clears the content before closing; dismiss also drops pending messages and
                    // clears the static instance.
                    fragment.removeAllViews();
                    if (instance != null) {
                        instance.dismiss();
                    }
                    break;
            }
            return false;
        }
    });

    public GrGiftDialog(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void onStart() {
        Configuration configuration = getActivity().getResources().getConfiguration();
        // Landscape passes 0.45 and 0.78 to setWindowSize, and any other orientation passes 0.9
        // and 0.42.
        if (configuration.orientation == configuration.ORIENTATION_LANDSCAPE) {
            setWindowSize(0.45, 0.78);
        } else {
            setWindowSize(0.9, 0.42);
        }
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(GrR.layout.gr_gift, null);
        LogUtil.i("onCreateView");
        return view;
    }

    @Override
    protected void initView(View view) {
        title = view.findViewById(GrR.id.gr_dialog_title_bar);
        closeBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_right);
        progressBar = view.findViewById(GrR.id.gr_ll_login_progress);
        fragment = view.findViewById(GrR.id.gr_personcenter_fragment);
        progressBar.setVisibility(View.VISIBLE);
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(this);
    }

    @Override
    protected void update(View view){
        title.setText(GrRUtil.string(getActivity(), "gr_personal_center_gift"));

        // Runs on every update; onFailure does nothing, so after a failed request the progress
        // view stays visible and the container keeps its previous content.
        SystemService.getInstance().getGiftData(getActivity(), new HttpCallBack() {
            @Override
            public void onResponse(int what, Object object) {
                fragment.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                giftData = (GiftBean) object;
                // Removing the old views first stops a repeated update from stacking several gift
                // views in the container.
                fragment.removeAllViews();
                GrPersonCenterGift gift = new GrPersonCenterGift(getActivity());
                fragment.addView(gift);
                gift.addDataToFragment(giftData, giftHandler, getActivity());
            }

            @Override
            public void onFailure(int what, String err) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == closeBtn) {
            if (instance != null) {
                instance.dismiss();
            }
            // Closing from the title bar goes back to the float menu dialog.
            GrFloatMenuDialog.getInstance(getActivity()).show();
        }
    }

    @Override
    public void dismiss() {
        // Drops queued handler messages so none is handled after the dialog is gone, then clears
        // the static instance so getInstance builds a new dialog.
        giftHandler.removeCallbacksAndMessages(null);
        instance = null;
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Reports behavior code 32 each time the dialog is shown.
        GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 32);
    }

    @Override
    public void onDetachedFromWindow() {
        instance = null;
        super.onDetachedFromWindow();
    }
}
