/*
 * A singleton that builds the login dialog and runs login requests. createLoginDialog merges the
 * server's account history with accounts kept locally as one comma-separated string under
 * history_account, and prefills the dialog from the server's first entry. startLogin and
 * startAutoLogin wrap LoginService.login with a callback that turns the LoginReturn into an
 * integer code for the caller's HttpCallBack. On success they also store the session, account,
 * password hash and history, and may start the floating view. saveHistoryAccount writes the local
 * string that changeList reads.
 */
package com.solsavio.gamesdk.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.solsavio.gamesdk.dialog.GrLoginDialog;
import com.solsavio.gamesdk.floatView.GrFloatView;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.LoginBean;
import com.solsavio.sdk.bean.LoginReturn;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.LoginService;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GrLoginControl {
	private static GrLoginControl mLoginControl;

	private GrLoginControl() {
	}

	public static GrLoginControl getInstance() {
		if (mLoginControl == null) {
			mLoginControl = new GrLoginControl();
		}
		return mLoginControl;
	}

	/**
	 * 显示登录弹窗
	 * 
	 * @param activity
	 * @param list
     */
	public void createLoginDialog(Activity activity, List<LoginBean> list) {
		GrLoginDialog dialog = GrLoginDialog.getInstance(activity);
		
		// 合并历史账号列表
		List<LoginBean> loginList = changeList(activity, list);

		// The prefill comes only from the server list; with a null server list and stored local
		// accounts, the fields are set from an empty LoginBean.
		LoginBean lastLoginInfo = new LoginBean();

		if (list != null ? list.size() > 0 : false) {
			lastLoginInfo = list.get(0);
		}

		if (loginList.size() > 0) {
			dialog.setAccountText(lastLoginInfo.getU());
			dialog.setPasswordText(lastLoginInfo.getP());
		}

		dialog.setList(loginList);
		dialog.show();
	}

	private static List<LoginBean> changeList(Context context, List<LoginBean> list) {
		// Local history is a comma-separated string with the newest account first.
		String localList = SPUtil.getString(context, "history_account");
		List<LoginBean> newList = new ArrayList<LoginBean>();
		if (TextUtils.isEmpty(localList)) {
			if (list != null) {
				newList.addAll(list);
			}
		} else {
			List<String> local = new ArrayList<String>();
			// Without a comma the whole string is a single account.
			if (localList.contains(",")) {
				local = Arrays.asList(localList.split(","));
			} else {
				local.add(localList);
			}
			// Only a null server list takes this branch; an empty one goes to the merge below,
			// which then yields just the local accounts.
			if (list == null ? true : list.size() < 0) {
				for (String str : local) {
					LoginBean localBean = new LoginBean();
					localBean.setU(str);
					newList.add(localBean);
				}
			} else {
				// The dialog holds at most 14 accounts. Example: server [a, b] and local "c,a,d"
				// give [a, b, c, d].
				if (list.size() < 14) {
					newList.addAll(list);
					List<String> serverAccounts = new ArrayList<String>();
					for (LoginBean loginBean : list) {
						serverAccounts.add(loginBean.getU());
					}
					for (String str : local) {
						// Local accounts already in the server list are skipped, and adding stops
						// at 14 entries.
						if (!serverAccounts.contains(str) && newList.size() < 14) {
							LoginBean localBean = new LoginBean();
							localBean.setU(str);
							newList.add(localBean);
						}
					}
				} else {
					// The server's list fills the dialog's 14 places: no local account is added.
					newList.addAll(list);
				}
			}
		}
		return newList;
	}

	/**
	 * 注册成功后自动登录
	 *
	 * @param context
	 * @param requestCode
	 * @param account
	 * @param pwd
     * @param httpCallBack
     */
	public void startAutoLogin(final Context context, final int requestCode, final String account, final String pwd, final HttpCallBack httpCallBack) {
		LoginService.getInstance().login(context, requestCode, account, pwd, new HttpCallBack() {
			@Override
			public void onResponse(int requestCode, Object o) {
				try {
					LoginReturn userData = (LoginReturn) o;
					// Codes: ret 1 gives -995 and stores the login; error -5 gives -5; any other
					// reply, or none, gives -100.
					int httpResult = -5;

					if (userData != null) {
						if (userData.getRet() == 1) {
							GrBaseInfo.getInstance().setSessionObj(context, userData);
							httpResult = -995;
							SPUtil.share(context, "solsavio_account", account);
							// Stored as given; through registerSuccess this is already the MD5.
							SPUtil.share(context, "solsavio_password", pwd);
							saveHistoryAccount(account, context);
							// The floating view starts only when the reply's hidewindow is 0.
							if (userData.getHidewindow() == 0) {
								GrFloatView.getInstance().startFloatView();
							}
						} else if (userData.getError() == -5) {
							httpResult = -5;
						} else {
							httpResult = -100;
						}
					} else {
						httpResult = -100;
					}
					// Every reply, failed or not, is reported through onResponse; only an
					// exception goes to onFailure, with its message.
					httpCallBack.onResponse(requestCode, httpResult);
				} catch (Exception e) {
					e.printStackTrace();
					httpCallBack.onFailure(requestCode, e.getMessage());
				}
			}

			@Override
			public void onFailure(int requestCode, String msg) {
				httpCallBack.onFailure(requestCode, msg);
			}
		});
	}

	/**
	 * 登录
	 *
	 * @param context
	 * @param requestCode
	 * @param account
	 * @param pwd
     * @param httpCallBack
     */
	public void startLogin(final Context context, final int requestCode, final String account, final String pwd, final HttpCallBack httpCallBack) {
		LoginService.getInstance().login(context, requestCode, account, pwd, new HttpCallBack() {
			@Override
			public void onResponse(int requestCode, Object o) {
				try {
					LoginReturn userData = (LoginReturn) o;
					// The session is set from the reply before its result is checked, even when
					// the reply is null.
					GrBaseInfo.getInstance().setSessionObj(context, userData);
					// Codes: null reply -3, ret 1 -995, error -5 or -2 keeps -5, any other error
					// -998.
					int httpResult = -5;
					if(userData == null){
						httpResult = -3;
					}else {
						if (userData.getRet() == 1) {
							httpResult = -995;
							// pwd is the MD5 the callers pass, so no typed password is kept
							SPUtil.share(context, "solsavio_account", account);
							SPUtil.share(context, "solsavio_password", pwd);
							saveHistoryAccount(account, context);
							// H5自动登录
							setH5AutoLoginStatus(context, true);
							if (userData.getHidewindow() == 0) {
								GrFloatView.getInstance().startFloatView();
							}
						} else if (userData.getError() == -5) {
							setH5AutoLoginStatus(context, false);
						} else if(userData.getError() == -2){
							setH5AutoLoginStatus(context, false);
						} else {
							httpResult = -998;
							setH5AutoLoginStatus(context, false);
						}
					}
					httpCallBack.onResponse(requestCode, httpResult);
				} catch (Exception e) {
					e.printStackTrace();
					httpCallBack.onFailure(requestCode, e.getMessage());
				}
			}

			@Override
			public void onFailure(int requestCode, String msg) {
				httpCallBack.onFailure(requestCode, msg);
			}
		});
	}

	/**
	 * 设置H5自动登录标识
	 * @param context
	 * @param isAutoLogin
	 */
	private void setH5AutoLoginStatus(Context context, boolean isAutoLogin) {
		// Only when this meta-data value is 1; otherwise the stored flag is left as it was.
		if (Util.getIntFromMetaData(context, "SOLSAVIO_VERSION_TAG") == 1) {
			SPUtil.share(context, "solsavio_login", isAutoLogin);
		}
	}

	/**
	 * 保存历史账号
	 *
	 * @param account
	 * @param context
	 */
	private void saveHistoryAccount(String account, Context context) {
		String localList = SPUtil.getString(context, "history_account");
		StringBuilder builder = new StringBuilder();
		// An empty account leaves the history unchanged.
		if (TextUtils.isEmpty(account)) {
			return;
		}
		if (!TextUtils.isEmpty(localList)) {
			// A new account goes to the front: "b,c" plus a gives "a,b,c"; an account already
			// listed keeps its place and nothing is written. The string is not capped here;
			// changeList caps what the dialog shows.
			if (!Arrays.asList(localList.split(",")).contains(account)) {
				builder.append(account).append(",");
				builder.append(localList);
				SPUtil.share(context, "history_account", builder.toString());
			}
		} else {
			builder.append(account);
			SPUtil.share(context, "history_account", builder.toString());
		}
	}

}
