/*
 * Shows a small customer-service dialog with the SDK and game versions, a stored phone number, and
 * entries for dialling that number, opening an online service activity, or opening a QQ service
 * dialog. Callers get it through getInstance, which keeps one shared instance in a static field
 * until the dialog's window detaches. Showing the dialog and tapping each entry report numbered
 * behavior events through GrAPI. The back flag, set on each getInstance call, decides whether
 * closing returns to the float menu dialog.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.activity.GrOnlineServiceActivity;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.common.GrConnectSDK;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.utils.AppUtils;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;

public class GrKeFuDialog extends GrSmallDialog {
    private TextView versionText;
    /**
     * Shared instance; it is cleared in onDetachedFromWindow so that a later getInstance builds a
     * fresh dialog.
     */
    private static GrKeFuDialog instance;
    private TextView title;
    private ImageView closeBtn;
    private LinearLayout phoneLayout;
    private LinearLayout onlineLayout;
    private LinearLayout onlineLayoutQQ;
    private String phone;
    private TextView phoneTv;
    private boolean back;
    public GrKeFuDialog(Activity context) {
        super(context);
    }

    /**
     * Only the first call since the last detach uses the given context; later calls return the
     * existing dialog and change only its back flag.
     */
    public static GrKeFuDialog getInstance(Activity context,boolean back) {
        if (instance == null) {
            instance = new GrKeFuDialog(context);
        }
        // Assigned on every call, so the most recent caller's value is the one the close button
        // uses.
        instance.back = back;
        return instance;
    }

    @Override
    public void onStart() {
        onStart(0.45,0.9);
    }

    @Override
    protected View bindLayout(LayoutInflater inflater,
                              Bundle savedInstanceState) {
    	 return inflater.inflate(GrR.layout.gr_kefu, null);
    }

    @Override
    protected void initView(View layout) {
        title = layout.findViewById(GrR.id.gr_dialog_title_bar);
        closeBtn = layout.findViewById(GrR.id.gr_dialog_title_bar_button_right);
        phoneLayout = layout.findViewById(GrR.id.gr_kefu_phone_layout_dialog);
        onlineLayout = layout.findViewById(GrR.id.gr_kefu_online_layout_dialog);
        onlineLayoutQQ = layout.findViewById(GrR.id.gr_kefu_qqonline_layout_dialog);
        phoneTv = layout.findViewById(GrR.id.gr_kefu_phone_tv_dialog);
        versionText = layout.findViewById(GrR.id.gr_kefu_sdkversion);
        
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        onlineLayout.setOnClickListener(this);
        onlineLayoutQQ.setOnClickListener(this);
		
	}

	@Override
	protected void update(View view) {
		String text;
        if(GrConnectSDK.getInstance().isSupportThird()){
        	// The one-letter prefix depends on isSupportThird, and the game version goes on a
        	// second line inside parentheses.
        	text = "D" + GrControlCenter.getInstance().getVersion() + "\n" + "  ( " + AppUtils.getSolsavioGameVersion(getActivity()) + " ) ";
        }else{
        	text = "Y" + GrControlCenter.getInstance().getVersion() + "\n" + "  ( " + AppUtils.getSolsavioGameVersion(getActivity()) + " ) ";
        }
        versionText.setText(text);
        title.setText(GrRUtil.string(getActivity(),"gr_personal_center_link"));
        // An empty stored number leaves the phone label blank, and phone keeps its earlier value.
        if(SPUtil.getString(getActivity(),"solsavio_kfaddress_phonenum").equals("")) {
        	text="";
            phoneTv.setText(text);
        }else {
            phone = SPUtil.getString(getActivity(), "solsavio_kfaddress_phonenum");
            text = phone;
            phoneTv.setText(text);
        }
		
	}

    @Override
    public void onClick(View v) {
        if(v==this.closeBtn){
            // This dismisses the shared instance, which here is the same dialog that received the
            // click.
            if(instance!=null) {
                instance.dismiss();
            }
            // The float menu is reopened only when the caller asked for it through getInstance.
            if (back){
                GrFloatMenuDialog.getInstance(getActivity()).show();
            }
        }

        if(v==this.phoneLayout){
            GrAPI.getInstance().grUploadSDKBehavior(getActivity(),40);
            try{
                // The stored number is read again rather than taken from the phone field, so a
                // value saved since update still takes effect.
                if(SPUtil.getString(getActivity(),"solsavio_kfaddress_phonenum").equals("")) {
                    ToastUtils.toastShow(getActivity(),GrRUtil.string(getActivity(),"gr_coming_soon"));
                }else {
                    // ACTION_DIAL only fills in the dialer; a failure to start it, such as no
                    // activity handling tel URIs, is caught below and printed.
                    getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + SPUtil.getString(getActivity(), "solsavio_kfaddress_phonenum"))));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(v==this.onlineLayout){
        	GrAPI.getInstance().grUploadSDKBehavior(getActivity(),42);
            getActivity().startActivity(new Intent(getActivity(), GrOnlineServiceActivity.class));
        }
        if(v==this.onlineLayoutQQ){

            // Without a QQ client, the user gets a toast asking them to install it instead of the
            // service dialog.
            if(AppUtils.isQQClientAvailable(getActivity()) == true)
            {
            	new GrOnlineServiceDialog(getActivity(),2).show();
                //在线客服QQ
                GrAPI.getInstance().grUploadSDKBehavior(getActivity(),41);
            }
            else
            {

                ToastUtils.toastShow(getActivity(),GrRUtil.string(getActivity(),"gr_install_qq"));
            }
            
        }
    }

    @Override
    public void show() {
        super.show();
        // The open event is reported after super.show so it is sent each time the dialog is
        // displayed.
        GrAPI.getInstance().grUploadSDKBehavior(getActivity(),39);
    }

	@Override
	public void onDetachedFromWindow() {
        // Reset before super so the next getInstance call cannot hand back a detached dialog.
        instance=null;
		super.onDetachedFromWindow();
	}

	
}
