/*
 * Shows a small menu dialog with four entries and an optional red-packet icon. Each entry reports
 * a behavior code through GrAPI, opens its own dialog and closes this menu. initView binds the
 * views and click listeners once. update runs again on later refreshes to read the session's
 * red-packet URL and the stored flag, and shows the icon only when both are present.
 * startRedPacketModel writes that flag to SPUtil, which is where update looks for it, so the flag
 * outlives dismiss.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.LoginReturn;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;

public class GrFloatMenuDialog extends GrSmallDialog{
    /**
     * Holds the single shared dialog; it is volatile so that a thread passing the unsynchronized
     * first check in getInstance sees a fully built object.
     */
    private static volatile GrFloatMenuDialog instance;
    private TextView title;
    private ImageView closeBtn;
    private LinearLayout homepage,msg,gift,kf;
    private ImageView redPacket;
    private boolean isRedPacket;//是否包含红包皮肤

    public GrFloatMenuDialog(Activity activity) {
        super(activity);
    }
    /**
     * Starts empty rather than null, so TextUtils.isEmpty hides the icon when no URL is known; an
     * earlier URL is kept if the session comes back null.
     */
    private String red_packet_url="";

    /**
     * Double-checked locking on the volatile field builds one dialog; later calls return that same
     * dialog while they pass the same activity, and another activity gets a new one.
     */
    public static GrFloatMenuDialog getInstance(Activity activity){
        if (instance == null || instance.getActivity() != activity) {
            synchronized (GrFloatMenuDialog.class) {
                if (instance == null || instance.getActivity() != activity) {
                    instance = new GrFloatMenuDialog(activity);
                }
            }
        }
        return instance;
    }

    @Override
    public void onStart() {
        onStart(0.45, 0.9);
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(GrR.layout.gr_float_menu, null);
        LogUtil.i("onCreateView");
        return view;
    }

    @Override
    protected void initView(View view) {
        title = view.findViewById(GrR.id.gr_dialog_title_bar);
        closeBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_right);
        homepage = view.findViewById(GrR.id.gr_float_menu_homepage);
        msg = view.findViewById(GrR.id.gr_float_menu_msg);
        gift = view.findViewById(GrR.id.gr_float_menu_gift);
        kf = view.findViewById(GrR.id.gr_float_menu_kf);
        redPacket = view.findViewById(GrR.id.solsavio_float_menu_red_packet);


        // The red-packet icon gets its listener only in update, and only when it is made visible.
        homepage.setOnClickListener(this);
        msg.setOnClickListener(this);
        gift.setOnClickListener(this);
        kf.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void update(View view) {
        title.setText(GrRUtil.string(getActivity(), "gr_personal_center_title"));


        // Read in update rather than initView, so each refresh sees the current session.
        LoginReturn loginReturn = GrBaseInfo.getInstance().getSessionObj(getActivity());
        if (loginReturn != null) {
            red_packet_url = loginReturn.getRed_packet_url()==null?"":loginReturn.getRed_packet_url();
        }
        isRedPacket = SPUtil.getBoolValue(getActivity(), "gr_is_red_packet");

        // Both a non-empty URL and a true stored flag are needed; for example, a URL of "x" with
        // the flag false still hides the icon.
        if (TextUtils.isEmpty(red_packet_url)||!isRedPacket){
            redPacket.setVisibility(View.GONE);
        }else {
            redPacket.setVisibility(View.VISIBLE);
            redPacket.setImageResource(GrR.drawable.solsavio_toolbar_redpacket);
            redPacket.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The close button only dismisses; it reports no behavior code.
        if (v==closeBtn){
            dismiss();
        }
        // Each menu entry sends its behavior code before opening the target dialog, then dismisses
        // this menu, which also clears the in-memory red-packet flag.
        if (v==homepage){
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 17);
            GrHomeDialog.getInstance(getActivity(),true).show();
            dismiss();
        }else if (v==msg){
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 35);
            GrMsgDialog.getInstance(getActivity()).show();
            dismiss();
        }else if (v==gift){
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 31);
            GrGiftDialog.getInstance(getActivity()).show();
            dismiss();
        }else if (v==kf){
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 38);
            GrKeFuDialog.getInstance(getActivity(),true).show();
            dismiss();
        }else if (v ==redPacket){
            // Unlike the other entries, the red packet dialog opens on top, and this menu stays
            // showing.
            GrRedPacketDialog.getInstance(getActivity(),red_packet_url).show();
        }
    }


    /**
     * Persists the flag so the next update, which rereads it from SPUtil, sees it.
     */
    public void startRedPacketModel(boolean isRedPacket){
        this.isRedPacket = isRedPacket;
        SPUtil.share(getActivity(),"gr_is_red_packet",isRedPacket);
    }

    @Override
    public void dismiss() {
        // Only the in-memory flag is cleared; the value stored by startRedPacketModel survives,
        // and update reads it back on the next show.
        isRedPacket = false;
        super.dismiss();
    }
}
