/*
 * A login dialog for the SDK. It takes an account and password, checks them, and passes them to
 * GrLoginControl.startLogin. The HTTP callback goes to handleResponse, which stops the spinner,
 * turns the action code into a result code and broadcasts it through UiMessageUtils. One static
 * instance is kept, and dismiss clears it. The isLogining flag blocks every click while a request
 * is running. The static loginInfoList feeds a history popup. Picking a history entry sets
 * currPassword, which makes onClick send that password as stored instead of hashing it. The
 * register, phone and forgot-password buttons open other dialogs and close this one.
 */
package com.solsavio.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsavio.gamesdk.GrPlatform;
import com.solsavio.gamesdk.base.GRR;
import com.solsavio.gamesdk.control.GrLoginControl;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.FastRegResult;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.LoginBean;
import com.solsavio.sdk.bean.LoginReturn;
import com.solsavio.sdk.bean.RegisterBean;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.dialog.GrBindPhoneGiftTipsDialog;
import com.solsavio.sdk.dialog.GrRegisterAgreementDialog;
import com.solsavio.sdk.dialog.GrSmallDialog;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.MD5Util;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ScreenUtils;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.UiMessageUtils;
import com.solsavio.sdk.utils.Util;

import java.util.List;

/**
 * Each constructor call stores itself in the static instance, and getInstance hands that object
 * back until dismiss sets it to null.
 */
public class GrLoginDialog extends GrSmallDialog implements
		DialogInterface.OnKeyListener {

	private ImageView backBtn, imageRemote;
	private TextView title;
	private EditText accountEdit;
	private EditText passwordEdit;
	private TextView loginButton;
	private TextView fastRegisterBtn;
	private TextView registerButton;
	private TextView phoneRegisterBtn;
	private TextView regPhoneTv;
	private ImageView loginMore;
	private static GrLoginDialog instance;
	private View loginProgress;
	/**
	 * Pending texts from setAccountText and setPasswordText; update copies them into the edit
	 * boxes, so they can be set before the views exist.
	 */
	private String accountEditText;
	private String passwordEditText;
	private TextView forgetPassword;
    private ImageView deletePassword,deleteAccount;
	private TextView loginAgreement;
	

	/** 是否正在登陆 */
	private boolean isLogining = false;

	// 历史登陆
	private ListView listView;
	private LoginHistoryAdapter adapter;
	private PopupWindow pop;
	private LinearLayout accountLayout,regLayout;
	/**
	 * Tracks whether pop is on screen; clickLoginMore toggles on it and closePopWindow only
	 * disposes of the popup when it is true.
	 */
	private boolean isShow = false;
	/**
	 * This list is static, so a list given to setList on one instance stays visible to later
	 * instances; the adapter reads it directly in getCount and getView.
	 */
	private static List<LoginBean> loginInfoList;
	private CheckBox agreementCheckBox;

	/**
	 * Password text placed by update or by choosing a history entry; onClick sends the password
	 * unhashed only when the field still equals this value.
	 */
	private String currPassword = "";
	private boolean isAgreeModel = false;

	public GrLoginDialog(Activity context) {
		super(context);
		instance = this;
	}

	/**
	 * Builds a dialog only when none is held, so calls between construction and dismiss return the
	 * same dialog and ignore the new context.
	 */
	public static GrLoginDialog getInstance(Activity context) {
		if (instance == null) {
			instance = new GrLoginDialog(context);
		}
		return instance;
	}

	@Override
	public void onStart() {
		onStart(0.43, 0.9)
				.setOnOutSideListener();
	}

	@Override
	public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = inflater.inflate(GrR.layout.gr_login, null);
		LogUtil.i("onCreate");
		return view;
	}

	@Override
	protected void initView(View view) {
		backBtn = view.findViewById(GrR.id.gr_dialog_title_bar_button_left);
		title = view.findViewById(GrR.id.gr_dialog_title_bar);

		accountEdit = view.findViewById(GrR.id.gr_account_login_account);
		passwordEdit = view.findViewById(GrR.id.gr_account_login_password);
		accountEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		passwordEdit.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		loginButton = view.findViewById(GrR.id.gr_account_login_log);
		phoneRegisterBtn = view.findViewById(GrR.id.gr_account_login_reg_phone);
		regPhoneTv = view.findViewById(GrR.id.gr_account_reg_phone);
		fastRegisterBtn = view.findViewById(GrR.id.gr_account_login_fastreg);
		registerButton = view.findViewById(GrR.id.gr_account_login_reg);
		loginMore = view.findViewById(GrR.id.gr_account_login_more);
		forgetPassword = view.findViewById(GrR.id.gr_login_forget_password);
        deletePassword = view.findViewById(GrR.id.gr_login_del_password);
		deleteAccount = view.findViewById(GrR.id.gr_login_del_account);
		loginAgreement = view.findViewById(GrR.id.gr_tv_login_agreement);


		accountLayout = view.findViewById(GrR.id.gr_account_layout);
		regLayout = view.findViewById(GrR.id.gr_reg_layout);
		imageRemote = view.findViewById(GrR.id.gr_login_remote);
		loginProgress = view.findViewById(GrR.id.gr_login_progress);

		// The title bar's back button is never shown, and the progress overlay stays hidden until
		// a login starts.
		backBtn.setVisibility(View.GONE);
		loginProgress.setVisibility(View.GONE);

		// Every control routes to the one onClick below, which tells them apart by comparing view
		// references.
		loginButton.setOnClickListener(this);
		fastRegisterBtn.setOnClickListener(this);
		phoneRegisterBtn.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		loginProgress.setOnClickListener(this);
		regPhoneTv.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);
		loginMore.setOnClickListener(this);
		loginProgress.setOnClickListener(this);
		deleteAccount.setOnClickListener(this);
		deletePassword.setOnClickListener(this);
		loginAgreement.setOnClickListener(this);

		setCanceledOnTouchOutside(false);
		// Sends key events to onKey, which turns the back key into an SDK exit instead of a plain
		// cancel.
		setOnKeyListener(this);

		setLoginAgreementText(); // 协议内容设置

	}

	/**
	 * 设置注册协议内容
	 */
	private void setLoginAgreementText() {
		SpannableStringBuilder spb = new SpannableStringBuilder();
		spb.append("阅读并同意用户协议和隐私协议");
		// In the ten-character phrase, indices 5 to 9 cover the four characters of the user
		// agreement link and 10 to 14 the privacy link; changing the phrase means moving these
		// indices.
		spb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// 用户协议
				new GrRegisterAgreementDialog(getActivity(),1,null).show();
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				ds.setUnderlineText(false);// 去掉下划线
				ds.setColor(Color.parseColor("#C81E28"));// 设置字体颜色
			}
		}, 5, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// 隐私协议
				new GrRegisterAgreementDialog(getActivity(),2,null).show();
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				ds.setUnderlineText(false);// 去掉下划线
				ds.setColor(Color.parseColor("#C81E28"));// 设置字体颜色
			}
		}, 10, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		loginAgreement.setText(spb);
		loginAgreement.setMovementMethod(LinkMovementMethod.getInstance());// 必须加,否则点击无效
	}

	@Override
	protected void update(View view) {
		// Runs after initView each time the dialog is set up; it puts back stored texts and reads
		// the stored flags for phone registration and the agreement.
		checkPhoneRegState();
		title.setText(GrRUtil.string(getActivity(), "gr_login_title"));
		accountEdit.setText(accountEditText);
		passwordEdit.setText(passwordEditText);
		// A password placed through setPasswordText becomes currPassword here, so it is sent as
		// given and not hashed again.
		currPassword = passwordEdit.getText().toString();
		// Any focus change closes the history popup; the clear icon shows only while the field is
		// focused and not empty.
		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String text = accountEdit.getText().toString();

				closePopWindow();

				if (hasFocus) {
					if (text != null && !text.equals("")) {

						deleteAccount.setVisibility(View.VISIBLE);
					}
				} else {
					deleteAccount.setVisibility(View.GONE);
				}

			}
		});
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String passwordStr = passwordEdit.getText().toString();

				closePopWindow();

				if (hasFocus) {
					if (passwordStr != null && !passwordStr.equals("")) {

						deletePassword.setVisibility(View.VISIBLE);
					}
				} else {
					deletePassword.setVisibility(View.GONE);
				}

			}
		});
		// The checkbox is only looked up here, and onClick reads it at once on a login tap, so
		// update must have run first.
		agreementCheckBox = view.findViewById(GrR.id.gr_cbox_showpwd);
		isAgreeModel =
				SPUtil.getBoolValue(getActivity(), "REGISTER_PROTOCOL_STATE");
		// 不需默认勾选
		boolean state = SPUtil.getBoolValue(
				getActivity(),
				"solsavio_is_logined");
		// The box is unchecked only when agreement mode is on and no earlier login is stored;
		// otherwise it keeps its layout state.
		if(isAgreeModel && !state){
			agreementCheckBox.setChecked(false);
		}
	}

	private void checkPhoneRegState() {
		Boolean phoneRegState =
				SPUtil.getBoolValue(getActivity(), "REGISTER_PHONE_STATE");
		// With phone registration on, only the phone link shows and the register row is hidden;
		// with it off, the reverse.
		regPhoneTv.setVisibility(phoneRegState ? View.VISIBLE : View.GONE);
		regLayout.setVisibility(phoneRegState ? View.GONE : View.VISIBLE);
	}

	/**
	 * Replaces the static history list; the popup shows it only if setList runs before the first
	 * tap on loginMore.
	 */
	public void setList(List<LoginBean> list) {
		GrLoginDialog.loginInfoList = list;
	}

	@Override
	public void onClick(View view) {
		// While a request is pending, every click, including navigation and clear buttons, is
		// ignored.
		if (isLogining) {
			return;
		}

		if (view == loginButton) {
			GrPlatform.newInstance().uploadSDKBehavior(getActivity(), 9);
			// 判断是否同意勾选协议框
			if (!agreementCheckBox.isChecked()) {
				ToastUtils.toastShow(getActivity(),
						GrRUtil.string(getActivity(), "solsavio_user_agreement_right"));
				return;
			}
			// The flag is set before checking the input, so a failed check must clear it again in
			// the else branch below.
			isLogining = true;
			String account = accountEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			closePopWindow();

			if (checkLoginInputText(account, password)) {

				loginProgress.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						GRR.anim.solsavio_login_anim);
				anim.setInterpolator(new LinearInterpolator());
				imageRemote.startAnimation(anim);
				// A typed password goes as its MD5; the MD5 filled in from the history stays as it is.
				if (!password.equals(currPassword)) {
					password = MD5Util.getMD5String(password);
				}

				// Results come only through handleResponse: onResponse casts the message to
				// Integer, and onFailure passes -999.
				GrLoginControl.getInstance().startLogin(getActivity(), 11, account,
						password,
						new HttpCallBack() {

							@Override
							public void onResponse(int actionCode, Object message) {
								handleResponse((Integer) message);

							}

							@Override
							public void onFailure(int actionCode, String errorMsg) {
								handleResponse(-999);
							}
						});
			} else {
				isLogining = false;
			}
		} else if (view == phoneRegisterBtn || view == regPhoneTv) { //手机号快速登陆注册按钮点击
			// Each navigation button shows its dialog first and then dismisses this one, which
			// also clears the static instance.
			new GrPhoneRegisterDialog(getActivity()).show();
			dismiss();
		} else if (view == fastRegisterBtn) {  //快速登陆注册按钮点击
			new GrRegisterDialog(getActivity(), 1).show();
			dismiss();
		} else if (view == registerButton) {  //普通注册按钮点击
			new GrRegisterDialog(getActivity()).show();
			dismiss();

		} 
		else if (view == loginProgress) {
			// Tapping the overlay only hides the spinner; isLogining stays set until
			// handleResponse runs.
			imageRemote.clearAnimation();
			loginProgress.setVisibility(View.GONE);
		} else if (view == loginMore) {  //点击更多接口
			clickLoginMore();
		} else if (view == forgetPassword) {
			GrPlatform.newInstance().uploadSDKBehavior(getActivity(), 11);
			new GrForgetPwdDialog(getActivity()).show();
			dismiss();
		} else if (view == deleteAccount) {
			
			// Clearing the account also clears the password, since a password without its account
			// is of no use.
			accountEdit.setText("");
			passwordEdit.setText("");
			deleteAccount.setVisibility(View.GONE);
		} else if (view == deletePassword) {
			passwordEdit.setText("");
			deletePassword.setVisibility(View.GONE);
		} else {
			LogUtil.i("onClick default");
		}

	}

	private void clickLoginMore() {
		// With no history the button does nothing; the popup code below relies on the list holding
		// at least one entry.
		if (null == loginInfoList || loginInfoList.size() < 1) {
			return;
		}

		// The popup is built on demand, and closePopWindow drops it so the next tap rebuilds it;
		// the adapter and list view are created once and reused.
		if (pop == null) {

			if (adapter == null) {
				adapter = new LoginHistoryAdapter();
				listView = new ListView(getActivity());
				listView.setDivider(getActivity().getDrawable(GrR.color.gr_white));
				listView.setDividerHeight(ScreenUtils.dip2px(getActivity(), 1));
				listView.setAdapter(adapter);
			}
			// With more than four entries, e.g. five, the height is fixed at 100dp and the list
			// scrolls; with four or fewer it wraps its content.
			int popupHeight =
					loginInfoList.size() > 4 ? ScreenUtils.dip2px(getActivity(), 100)
							: ViewGroup.LayoutParams.WRAP_CONTENT;
			// The popup width is taken from accountLayout when the popup is built, so the dialog must
			// already be laid out.
			pop = new PopupWindow(listView, accountLayout.getWidth(), popupHeight);

			pop.showAsDropDown(accountLayout);

			isShow = true;
		} else {

			// A popup closed by this toggle is kept, not dropped, so the next tap shows the same
			// object again.
			if (isShow) {

				pop.dismiss();
				isShow = false;
			} else if (!isShow) {

				pop.showAsDropDown(accountLayout);
				isShow = true;
			}
		}
	}

	/**
	 * 登录界面输入的字符检测
	 */
	public boolean checkLoginInputText(String account, String password) {

		// The account needs at least 4 characters and the password at least 6, counted before any
		// hashing; e.g. account "abc" fails with the account toast and the password is not
		// checked.
		if (account == null || account.length() < 4) {

			ToastUtils.toastShow(getActivity(),
					GRR.string.solsavio_solsavioAcount_check);
			return false;
		} else {
			if (password == null || password.length() < 6) {
				ToastUtils.toastShow(getActivity(),
						GRR.string.solsavio_password_null);
				return false;
			}
		}
		return true;
	}

	public void setAccountText(String text) {
		// Null is ignored, keeping the previous value; the value is stored so update can apply it
		// when the view exists only later.
		if (text == null) {
			return;
		}
		accountEditText = text;
		if (accountEdit != null) {
			accountEdit.setText(accountEditText);
		}
	}

	public void setPasswordText(String text) {
		// As with the account, null is ignored and the text is kept for update.
		if (text == null) {
			return;
		}
		passwordEditText = text;
		if (passwordEdit != null) {
			passwordEdit.setText(passwordEditText);
		}
	}

	public void handleResponse(int actionCode) {
		// The spinner is stopped first, whatever the code.
		imageRemote.clearAnimation();
		loginProgress.setVisibility(View.GONE);

		// -100 is sent for -5, -996 and any code not listed.
		int code = -100;
		switch (actionCode) {
			case -5:
				ToastUtils.toastShow(getActivity(), GRR.string.solsavio_error_parameters);
				break;
			// -998 shows the server's message through loginFail and sends -4.
			case -998:
				loginFail();
				code = -4;
				break;
			case -996:
				ToastUtils.toastShow(getActivity(),
						GRR.string.solsavio_input_form_error);
				break;
			// -995 closes the dialog. When the gift switch is on and the session's bindPhone is
			// not "1", it also shows the bind-phone tips, then sends -995 unchanged.
			case -995:
				boolean bindPhoneSwitch = SPUtil.getBoolValue(
						getActivity(),
						"GAME_BIND_PHONE_GIFT_RULE");
				dismiss();
				if (bindPhoneSwitch && !GrBaseInfo.getInstance().getSessionObj(getActivity()).getBindPhone().equals("1")) { //当前版本未绑定手机号，则弹出弹框
					GrBindPhoneGiftTipsDialog.getInstance(getActivity()).show();
				}
				code = -995;
				break;
			// -999 is what onFailure passes; it shows a network toast and sends -3.
			case -999:
				ToastUtils.toastShow(getActivity(), GRR.string.solsavio_network_error);
				code = -3;
				break;
			default:
				break;
		}

		// callback
		isLogining = false;
		// isLogining is cleared before the broadcast, so the dialog accepts clicks again by the
		// time listeners react to the code.
		UiMessageUtils.getInstance().send(code);

	}

	private void loginFail() {
		// The toast shows the session's message, or, when that is null, an error-code text built
		// from getRet; with no session object it shows nothing.
		LoginReturn loginReturn = GrBaseInfo.getInstance().getSessionObj(getActivity());
		if (Util.getIntFromMetaData(GrSDK.getInstance().getContext(),
				"SOLSAVIO_VERSION_TAG") == 1) {
			imageRemote.clearAnimation();
			loginProgress.setVisibility(View.GONE);
		}

		if (loginReturn != null) {
			if (loginReturn.getMsg() != null) {
				ToastUtils.toastShow(getActivity(), loginReturn.getMsg());
			} else {
				ToastUtils.toastShow(getActivity(), "错误码 : " + loginReturn.getRet());
			}

		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the key release counts, and returning true consumes it, so the back key leaves
		// through grExit instead of cancelling the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			GrPlatform.newInstance().grExit(getActivity(), 1);
			return true;
		}
		return false;
	}

	@Override
	public void dismiss() {
		// The static instance is cleared before the base dismiss runs, so any later getInstance
		// call builds a new dialog.
		instance = null;//登陆界面消失的时候清空单例

		super.dismiss();
		GrPlatform.newInstance().uploadSDKBehavior(getActivity(), 4);
	}

	/**
	 * 关闭pop
	 */
	private void closePopWindow() {

		// Unlike the toggle in clickLoginMore, this also sets pop to null, so the popup is rebuilt
		// with the current width next time.
		if (isShow && pop != null) {
			pop.dismiss();
			pop = null;
			isShow = false;
		}
	}

	/**
	 * Reads the outer static loginInfoList on every call, so changes made through setList show up
	 * after the list view refreshes.
	 */
	class LoginHistoryAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public LoginHistoryAdapter() {
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// This dereferences loginInfoList, which holds because the adapter is only built after
			// clickLoginMore's empty check.
			LogUtil.i("loginInfoList size:" + loginInfoList.size());
		}

		@Override
		public int getCount() {
			return loginInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Kept as finals so the row's click listener fills the same entry even after the row
			// view is recycled.
			final String name =
					loginInfoList.get(position).getU();
			final String password =
					loginInfoList.get(position).getP();

			Holder holder = null;

			// Standard holder pattern: an inflated row keeps its Holder in the tag, and a recycled
			// row reuses it.
			if (convertView == null) {

				convertView = inflater.inflate(GrR.layout.gr_login_history_popup, null);
				holder = new Holder();
				holder.view = convertView
						.findViewById(GrR.id.gr_history_account);
				holder.image = convertView
						.findViewById(GrR.id.gr_account_is_select);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (holder != null) {
				convertView.setId(position);
				holder.setId(position);

				holder.view.setText(name);

				// The check mark shows on every entry whose name matches the current account text.
				if (name.equals(accountEdit.getText().toString())) {

					holder.image.setVisibility(View.VISIBLE);
				} else {
					holder.image.setVisibility(View.GONE);
				}

				holder.view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The popup is hidden but kept, and isShow is cleared so the next
						// loginMore tap shows it again. currPassword is set to the stored value so
						// onClick sends it unhashed. notifyDataSetChanged moves the check mark.
						pop.dismiss();

						accountEdit.setText(name);
						passwordEdit.setText(password);
						currPassword = password;
						isShow = false;

						adapter.notifyDataSetChanged();

					}
				});

			}
			return convertView;
		}

		class Holder {
			TextView view;
			ImageView image;

			/**
			 * Gives the label and the icon the row's position as their view id.
			 */
			void setId(int id) {
				view.setId(id);
				image.setId(id);
			}
		}
	}

	/**
	 * Handles a fast-registration result. Null shows a network toast. An empty name or password
	 * returns silently. Otherwise it fills both fields, saves a snapshot of the dialog and sends
	 * code 0 with the name and the MD5 of the password.
	 */
	private void onResult(FastRegResult result) {
		LogUtil.i("enter fast req");

		if (result == null) { // 注册失败
			ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_network_error"));
		} else if (TextUtils.isEmpty(result.getUname()) ||
				TextUtils.isEmpty(result.getPwd())) { // 注册失败
			return;
		} else {
			LogUtil.i("uname = " + result.getUname());
			if (accountEdit != null) {
				accountEdit.setText(result.getUname());
				LogUtil.i("account not null");
			}
			if (passwordEdit != null) {
				passwordEdit.setText(result.getPwd());
				LogUtil.i("wdp not null");
			}
			// 注册成功后，自动保存注册信息到相册
			try {
				// A failing snapshot is only logged, so the registration result below is still
				// sent.
				ScreenUtils.saveBitmap(getActivity(), ScreenUtils.snapShotDialog(getActivity(), this, 0.90d));
				ToastUtils.toastShow(getActivity(),
						GrRUtil.string(getActivity(), "solsavio_save_account_to_phone"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			RegisterBean registerBean = new RegisterBean();
			registerBean.setU(result.getUname());
			registerBean.setP(MD5Util.getMD5String(result.getPwd()));
			callRegisterListener(0, registerBean);
		}

	}

	/**
	 * 注册成功回调
	 *
	 * @param code
	 * @param rb
	 */
	private void callRegisterListener(int code, RegisterBean rb) {
		// Broadcasts the code with the bean attached, the same channel handleResponse uses for its
		// bare codes.
		UiMessageUtils.getInstance().send(code, rb);
	}

	@Override
	public void onTouchOutside() {
		// A touch outside only hides the soft keyboard, and only if either field has it open; the
		// dialog stays open.
		boolean isKeyboardShown =
				Util.checkInputMethodVisible(getActivity(), accountEdit)
						|| Util.checkInputMethodVisible(getActivity(), passwordEdit);
		if (isKeyboardShown) {
			Util.hideSoftInputForDialogFragment(accountEdit, getActivity());
		}

	}

	@Override
	public void show() {
		super.show();
		// The show event is reported only after the base show has run.
		GrPlatform.newInstance().uploadSDKBehavior(getActivity(), 3);
	}


}
