/*
 * Password-change form: onClick checks the old, new and confirmation entries, and toChangePwd
 * sends the account with the old and new passwords through LoginService, passing this dialog as
 * the HttpCallBack. onResponse and onFailure both end in pswResult, which hides the progress
 * dialog, clears the isChanging guard and shows the outcome. One shared dialog lives in a static
 * field that getInstance fills and onDetachedFromWindow clears, so a getInstance call after detach
 * builds a new dialog for the activity it is given. The back button dismisses it and opens the
 * home dialog; a successful change only dismisses it.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.CommenHttpResult;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.LoginService;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.Util;

/**
 * 修改密码页面
 */
public class GrChangePwdDialog extends GrSmallDialog implements HttpCallBack {
	//标题
	private TextView title;
	//后退
	private ImageView backBtn;
	//关闭
	private ImageView closeBtn;
	//旧密码
	private EditText oldPwdEdit;
	//新密码
	private EditText newPwdEdit;
	//确认密码
	private EditText confirmPwdEdit;

	//确认按钮
	private Button confirmBtn;

	private static GrChangePwdDialog instance;

	/**
	 * Set when a request goes out and cleared in pswResult, so further confirm taps are ignored
	 * until the server answers or the call fails.
	 */
	private boolean isChanging = false;

	public GrChangePwdDialog(Activity activity) {
		super(activity);
	}



	public static GrChangePwdDialog getInstance(Activity activity) {
		if (instance == null) {
			instance = new GrChangePwdDialog(activity);
		}
		return instance;
	}

	@Override
	public void onStart() {
		onStart(0.45,0.90);
	}

	@Override
	public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View view = inflater.inflate(GrR.layout.gr_changepwd, null);
		LogUtil.i("onCreateView");
		return view;
	}

	@Override
	protected void initView(View mainView) {

		title = mainView.findViewById(GrR.id.gr_dialog_title_bar);
		//后退 关闭
		backBtn = mainView
				.findViewById(GrR.id.gr_dialog_title_bar_button_left);
		closeBtn = mainView
				.findViewById(GrR.id.gr_dialog_title_bar_button_right);

		oldPwdEdit = mainView.findViewById(GrR.id.gr_changepwd_old_pwd); // 旧密码
		newPwdEdit = mainView.findViewById(GrR.id.gr_changepwd_new_pwd); // 新密码
		confirmPwdEdit = mainView.findViewById(GrR.id.gr_changepwd_confirm_pwd);

		oldPwdEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		newPwdEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		confirmPwdEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		confirmBtn = mainView.findViewById(GrR.id.gr_changepwd_confirm_btn); // 确认
		closeBtn.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	protected void update(View mainView) {

		title.setText(GrR.string.gr_changepwd_title);
	}

	@Override
	public void onClick(View v) {
		// The shared dialog held in instance is dismissed, then the home dialog is shown with true
		// as its second argument.
		if (v == backBtn) {
			if (instance != null) {
				instance.dismiss();
			}
			GrHomeDialog.getInstance(getActivity(), true).show();

		} else if (v == confirmBtn) {
			//点击 确认
			GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 22);
			// Behaviour code 22 was reported before any check, so invalid taps count too. Entries
			// are trimmed first: "  abcdef " becomes "abcdef", 6 characters, which passes the
			// minimum.
			String oldpwd = oldPwdEdit.getText().toString().trim();
			String newpwd = newPwdEdit.getText().toString().trim();
			String confirmpwd = confirmPwdEdit.getText().toString().trim();
			// Checks stop at the first failure, each with its own toast, in this order: old empty,
			// new empty, new under 6 or over 18 characters, confirmation empty, confirmation under
			// 6 or over 18, then new and confirmation differing. A 5-character new password is
			// rejected before the confirmation is examined.
			if (TextUtils.isEmpty(oldpwd)) {
				ToastUtils.toastShow(getActivity(),
						"\u65e7\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			} else if (TextUtils.isEmpty(newpwd)) {
				ToastUtils.toastShow(getActivity(),
						"\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			} else if ((newpwd + "").length() < 6) {
				// 小于6位
				ToastUtils.toastShow(getActivity(),
						"\u65b0\u5bc6\u7801\u4e0d\u80fd\u5c0f\u4e8e6\u4e2a\u5b57\u7b26");
			} else if (("" + newpwd).length() > 18) {
				// 大于18位
				ToastUtils.toastShow(getActivity(),
						"\u65b0\u5bc6\u7801\u4e0d\u80fd\u5927\u4e8e18\u4e2a\u5b57\u7b26");
			} else if (TextUtils.isEmpty(confirmpwd)) {
				ToastUtils.toastShow(getActivity(),
						"\u786e\u8ba4\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			} else if ((confirmpwd + "").length() < 6) {
				// 小于6位
				ToastUtils.toastShow(getActivity(),
						"\u786e\u8ba4\u5bc6\u7801\u4e0d\u80fd\u5c0f\u4e8e6\u4e2a\u5b57\u7b26");
			} else if (("" + confirmpwd).length() > 18) {
				// 大于18位
				ToastUtils.toastShow(getActivity(),
						"\u786e\u8ba4\u5bc6\u7801\u4e0d\u80fd\u5927\u4e8e18\u4e2a\u5b57\u7b26");
			} else if (!newpwd.equals(confirmpwd)) {
				ToastUtils.toastShow(getActivity(), "\u5bc6\u7801\u4e0d\u4e00\u81f4");
			} else {
				// Reached only when both new entries match and are 6 to 18 characters long; the
				// account comes from the control center, not from the form.
				String account = GrControlCenter.getInstance().getAccount(
						getActivity());
				toChangePwd(getActivity(), account, oldpwd, newpwd);
			}
		}
	}

	// 修改密碼
	private void toChangePwd(Context context, String account, String password,
			String newpassword) {
		if (isChanging) {
			return;
		}
		isChanging = true;
		DialogHelper.showProgressDialog(getActivity(),
				GrR.style.gr_LoginDialog,
				getActivity().getString(GrR.string.gr_progress_wait));
		// 13 is passed as the request code; the reply comes back to onResponse or onFailure of
		// this dialog.
		LoginService.getInstance().changePassword(context, 13, account,
				password, newpassword, this);
	}

	@Override
	public void dismiss() {
		// Fields are emptied before the base dismiss, which returns early when the dialog is not
		// showing, so the typed passwords are cleared in both cases.
		oldPwdEdit.setText("");
		newPwdEdit.setText("");
		confirmPwdEdit.setText("");
		super.dismiss();
	}

	// 修改密码结果
	private void pswResult(CommenHttpResult result) {
		// The guard is reset before any branch, so a failure, an error code and a success all
		// allow the next request.
		DialogHelper.hideProgressDialog();
		isChanging = false;
		if (result == null) {
			ToastUtils.toastShow(getActivity(),
					GrR.string.gr_network_error);
			return;
		}
		// A ret of 1 is the only success: the login preference flag is written as false and the
		// shared dialog is dismissed. Any other ret shows the server message, or nothing when it
		// is null; a null result comes from onFailure.
		if (result.getRet() == 1) {
			ToastUtils.toastShow(getActivity(), "\u4fee\u6539\u5bc6\u7801\u6210\u529f");
			SPUtil.share(getActivity(),
					"solsavio_login", false);
			// 隐藏当前页面
			if (instance != null) {
				instance.dismiss();
			}

		} else {
			if (result.getMsg() != null) {
				ToastUtils.toastShow(getActivity(), result.getMsg());
			}
		}

	}

	@Override
	public void onResponse(int what, Object response) {
		pswResult((CommenHttpResult) response);
	}

	@Override
	public void onFailure(int what, String error) {
		pswResult(null);
	}

	@Override
	public void show() {
		super.show();
		GrAPI.getInstance().grUploadSDKBehavior(getActivity(), 21);
	}

	@Override
	public void onTouchOutside() {
		// With the keyboard open for any of the three fields, an outside tap only hides it, using
		// oldPwdEdit as the anchor; with no keyboard open the tap dismisses the dialog.
		boolean isOpen = false;
		if (Util.checkInputMethodVisible(getActivity(), oldPwdEdit)) {
			isOpen = true;
		} else if (Util.checkInputMethodVisible(getActivity(), newPwdEdit)) {
			isOpen = true;
		}else if (Util.checkInputMethodVisible(getActivity(), confirmPwdEdit)) {
			isOpen = true;
		}
		LogUtil.i("isOpen : " + isOpen);
		if (isOpen) {
			Util.hideSoftInputForDialogFragment(oldPwdEdit, getActivity());
		} else {
			dismiss();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		instance = null;
		super.onDetachedFromWindow();
	}

}
