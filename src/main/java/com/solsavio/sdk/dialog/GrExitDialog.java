/*
 * Exit confirmation dialog with a confirm and a cancel button: confirm reports behaviour code 47,
 * sends UI message 100001 through UiMessageUtils and dismisses; cancel reports 46 and dismisses;
 * showing reports 45.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.utils.UiMessageUtils;

public class GrExitDialog extends GrSmallDialog {

	private int type = 0;

	public GrExitDialog(Activity activity) {
		super(activity);
		this.type = 0;
	}


	public GrExitDialog(Activity activity,int type) {
		super(activity);
		this.type = type;

	}

	private Button btnExitSure;
	private Button btnExitCancel;

	@Override
	public View bindLayout(LayoutInflater inflater,
						   Bundle savedInstanceState) {
		return inflater.inflate(
				GrR.layout.gr_exit_fragment, null);
	}

	@Override
	protected void initView(View mainView) {
		btnExitSure = mainView.findViewById(GrR.id.gr_exit_sure);
		btnExitCancel = mainView.findViewById(GrR.id.gr_exit_cencal);

	}

	@Override
	protected void update(View mainView) {
		// Listeners are set in update, which the base reruns on each later show;
		// setOnClickListener replaces the previous listener, so each button keeps one handler.
		btnExitSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GrAPI.getInstance().grUploadSDKBehavior(GrExitDialog.this.getActivity(), 47);
				UiMessageUtils.getInstance().send(100001);
				GrExitDialog.this.dismiss();
			}
		});
		btnExitCancel = mainView.findViewById(GrR.id.gr_exit_cencal);
		btnExitCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GrAPI.getInstance().grUploadSDKBehavior(GrExitDialog.this.getActivity(), 46);
				GrExitDialog.this.dismiss();
			}
		});
	}

	@Override
	public void onStart() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The window is sized from the activity's display: 1920 by 1080 is landscape and gives 768
		// by 540; 1080 by 1920 is portrait and gives 864 by 576. Equal width and height take the
		// portrait branch.
		if (dm.widthPixels>dm.heightPixels) {
			getWindow().setLayout((int) (dm.widthPixels*0.40), (int) (dm.heightPixels*0.5));
		}else {
			getWindow().setLayout((int) (dm.widthPixels*0.80), (int) (dm.heightPixels*0.3));
		}
	}

	@Override
	public void show() {
		super.show();
		GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 45);
	}
}
