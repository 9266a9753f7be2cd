/*
 * Shows the personal-center message list in a small dialog kept as one shared static instance:
 * getInstance creates it on demand, and dismissing or detaching it clears that instance so the
 * next call builds a new dialog. initView finds the title, close button, progress bar and
 * container and shows the spinner. update then requests message data with request code 27 and, on
 * a response, fills GrPersonCenterMsg and places it in the container. The close button returns to
 * the floating menu.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.MsgBean;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.SystemService;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.widget.GrPersonCenterMsg;

/**
 * @Description 消息
 */
public class GrMsgDialog extends GrSmallDialog {

	private RelativeLayout msgFragment;
	private ImageView closeBtn;
	private static GrMsgDialog instance;
	private MsgBean msgData;

	private TextView title;
	private LinearLayout progressBar;

	public GrMsgDialog(Activity activity) {
		super(activity);
	}

	/**
	 * Not synchronized. The activity argument is used only when no instance exists, so a later
	 * call with another activity still returns the dialog built for the first one.
	 */
	public static GrMsgDialog getInstance(Activity activity) {
        if (instance == null) {
			instance = new GrMsgDialog(activity);
		}
        return instance;
    }


	@Override
	public void onStart() {
		// The orientation is read each time the dialog starts: landscape passes 0.45 and 0.81 to
		// setWindowSize, and portrait passes 0.9 and 0.42.
		Configuration configuration = getActivity().getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setWindowSize(0.45, 0.81);
		} else {
			setWindowSize(0.9, 0.42);
		}
	}

	@Override
	public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = inflater.inflate(GrR.layout.gr_msg, null);
		LogUtil.i("onCreateView");
		return view;
	}

	@Override
	protected void initView(View view){
		title = view.findViewById(GrR.id.gr_dialog_title_bar);
		closeBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_right);
		progressBar = view.findViewById(GrR.id.gr_ll_login_progress);
		msgFragment = view.findViewById(GrR.id.gr_personcenter_fragment);
		progressBar.setVisibility(View.VISIBLE);
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(this);
	}

	@Override
	protected void update(View view) {
		title.setText(GrRUtil.string(getActivity(), "gr_personal_center_msg"));
		// On success the progress bar is hidden and the message view is installed. On failure it is
		// hidden and the network error shown.
		SystemService.getInstance().getMsgData(getContext(), 27, new HttpCallBack() {
			
			@Override
			public void onResponse(int what, Object response) {
				progressBar.setVisibility(View.GONE);
				msgData = (MsgBean) response;
				// Clearing first keeps the container to a single message view when update runs
				// again.
				msgFragment.removeAllViews();
				GrPersonCenterMsg.getInstance(getActivity()).addData(msgData);
				msgFragment.addView(GrPersonCenterMsg.getInstance(getActivity()));
			}
			
			@Override
			public void onFailure(int what, String error) {
				progressBar.setVisibility(View.GONE);
				ToastUtils.toastShow(getActivity(), GrR.string.gr_network_error);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == closeBtn) {
			if (instance != null) {
				// Dismissing through the static field also nulls it before the float menu opens.
				instance.dismiss();
			}
			GrFloatMenuDialog.getInstance(getActivity()).show();
		}
    }
    
    @Override
	public void dismiss() {
		// The static reference is cleared here and in onDetachedFromWindow, so getInstance builds
		// a fresh dialog after this one closes by either path.
		instance = null;
		super.dismiss();
	}

	@Override
	public void onDetachedFromWindow() {
		instance = null;
		super.onDetachedFromWindow();
	}

}
