/*
 * A lazily created singleton that games call for SDK setup, permissions, login, payment, logout
 * and activity or application lifecycle events, mostly by delegating to GrConnectSDK, GrSDK or
 * GrControlCenter. grInitSDK or grCheckPermissions must run first, because they store the callback
 * and permission checker that the permission-result and activity-result handlers read later.
 * Missing permissions are requested with request code 10027 on API 23 and up, and the answer comes
 * back through grOnRequestPermissionsResult. The isInit flag set by those two entry points decides
 * whether a granted result also initializes the SDK. The static GETORDER_STATU blocks a second
 * payment once one has started.
 */
package com.solsavio.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.common.Constants;
import com.solsavio.sdk.common.GrConnectSDK;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.common.GrSDKCallBack;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.floatView.GrFloatViewOntouch;
import com.solsavio.sdk.interfaces.GrUpdateListener;
import com.solsavio.sdk.update.GrCheckUpdate;
import com.solsavio.sdk.utils.CheckPermissionUtil;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.NetWorkUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.Util;

public class GrAPI {

	/**
	 * Created on the first getInstance call and then kept in this static field for the life of the
	 * process.
	 */
	private static GrAPI instance;

	public static GrAPI getInstance() {
		if (instance == null) {
			instance = new GrAPI();
		}
		return instance;
	}

	private GrAPI() {

	}

	/**
	 * Set by grInitSDK or grCheckPermissions and null until one of them runs; the
	 * permission-result handler checks it for null before reporting.
	 */
	private GrSDKCallBack listener;
	/**
	 * Rebuilt from the given activity on each grInitSDK or grCheckPermissions call; both result
	 * handlers use it without a null check, so one of those calls must come first.
	 */
	private CheckPermissionUtil permissionsChecker;

	public CheckPermissionUtil getPermissionsChecker() {
		return permissionsChecker;
	}

	public GrSDKCallBack getGrSDKCallBack() {
		return listener;
	}

	// 定义数字来区分订单是否开始
	public static final int GETORDER_BEGIN = 3;
	// 定义数字来区分订单是否结束
	public static final int GETORDER_END = 4;
	// 定义是否在支付订单
	public static int GETORDER_STATU = 0;

	/**
	 * When true, a granted permission result goes on to GrConnectSDK.initSDK; grInitSDK sets it
	 * true and grCheckPermissions sets it false, so whichever ran last decides.
	 */
	private boolean isInit = true;

	/**
	 * SDK初始化，检查权限
	 * 
	 * @param activity
	 */
	public void grInitSDK(Activity activity, GrSDKCallBack listener) {
		// Set before any request is made so that grOnRequestPermissionsResult, which runs later,
		// knows it must initialize the SDK once permissions are granted.
		isInit = true;
		permissionsChecker = new CheckPermissionUtil(activity);
		this.listener = listener;
		// A non-null lacksPermissions result asks the system for the denied permissions under
		// request code 10027; below API 23 nothing is requested, and neither the callback nor
		// initSDK runs from this call.
		if (permissionsChecker.lacksPermissions(Constants.SOLSAVIO_PERMISSIONS) != null) {
			LogUtil.i("enter permissions");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				activity.requestPermissions(permissionsChecker.findDeniedPermissions(Constants.SOLSAVIO_PERMISSIONS),
						10027);
			}
		} else {
			LogUtil.i("enter sdk init");
			// With nothing lacking, -280 is reported at once, before initSDK, instead of the -270
			// used after a request.
			listener.onPermissionsResult(-280);
			GrConnectSDK.getInstance().initSDK(activity, this.listener);
		}
	}

	public void grCheckPermissions(Activity activity, GrSDKCallBack listener) {
		permissionsChecker = new CheckPermissionUtil(activity);
		this.listener = listener;
		// False means a later grant only reports -270 and does not call initSDK.
		isInit = false;
		if (permissionsChecker.lacksPermissions(Constants.SOLSAVIO_PERMISSIONS) != null) {
			LogUtil.i("enter permissions1");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				activity.requestPermissions(permissionsChecker.findDeniedPermissions(Constants.SOLSAVIO_PERMISSIONS),
						10027);
			}
		} else {
			listener.onPermissionsResult(-280);
		}
	}

	public void grPay(final Activity activity, GrPayParams payParams) {
		// A repeat tap that isFastDoubleClick flags is dropped with no message.
		if (Util.isFastDoubleClick()) {
			return;
		}
		// While the status equals GETORDER_BEGIN a new order is refused with a toast; this class
		// sets the status but never clears it.
		if (GrAPI.GETORDER_STATU == GrAPI.GETORDER_BEGIN) {
			ToastUtils.toastShow(activity, GrRUtil.string(activity, "gr_ordering_please_do_not_repeat"));
		} else {
            if (!GrControlCenter.getInstance().isLogin()) {
				ToastUtils.toastShow(activity,
						GrRUtil.string(activity, "gr_no_login"));
				return;
			}
			// The status is set only after the login check passes, so an attempt while logged out
			// leaves it unchanged; the role name is saved under "game_role" before sdkPay runs.
			GrAPI.GETORDER_STATU = GrAPI.GETORDER_BEGIN;
			SPUtil.share(activity, "game_role", payParams.getRoleName());
			GrConnectSDK.getInstance().sdkPay(activity, payParams);
		}

	}

	public static boolean netWorkCheck(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// No active network, meaning a null NetworkInfo, counts as not connected.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			return info.isConnected();
		}
		return false;
	}

	public void grLogin(final Activity activity) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		if (!NetWorkUtil.isConnected(activity)) {
			ToastUtils.toastShow(activity, activity.getString(GrR.string.gr_network_error));
			return;
		}
		// Login waits for the update check; every result code except -204 goes on to sdkLogin.
		GrCheckUpdate.getInstance().checkUpdate(activity, null, new GrUpdateListener() {
			@Override
			public void onResult(int code) {
				if (code != -204) {
					LogUtil.i("sdkLogin");
					GrConnectSDK.getInstance().sdkLogin(activity);
				}
			}
		});
	}

	public void grLogout(Activity activity) {
		GrConnectSDK.getInstance().sdkLogout(activity);
	}

	public void grExit(Activity activity) {
		GrConnectSDK.getInstance().sdkExit(activity);
	}

	public String grGetAccount(Context context) {
		return GrControlCenter.getInstance().getAccount(context);
	}

	public void grOnAppCreate(Application application) {
		GrSDK.getInstance().onAppCreate(application);
	}

	public void grOnAppAttachBaseContext(Application application, Context context) {
		GrSDK.getInstance().onAppAttachBaseContext(application, context);
	}

	public void grOnAppConfigurationChanged(Application application, Configuration newConfig) {
		GrSDK.getInstance().onAppConfigurationChanged(application, newConfig);
	}

	public void grOnCreate(Bundle savedInstanceState) {
		// The float view is told isFloatHint(false, 10017) before the create event is forwarded;
		// resume sends the same pair and pause sends 10002.
		GrFloatViewOntouch.getInstance().isFloatHint(false, 10017);
		GrConnectSDK.getInstance().onCreate(savedInstanceState);
	}

	public void grOnStart() {
		GrConnectSDK.getInstance().onStart();
	}

	public void grOnPause() {
		GrFloatViewOntouch.getInstance().isFloatHint(false, 10002);
		GrConnectSDK.getInstance().onPause();
	}

	public void grOnResume() {
		GrFloatViewOntouch.getInstance().isFloatHint(false, 10017);
		GrConnectSDK.getInstance().onResume();
	}

	public void grOnNewIntent(Intent intent) {
		GrConnectSDK.getInstance().onNewIntent(intent);
	}

	public void grOnStop() {
		GrConnectSDK.getInstance().onStop();
	}

	public void grOnDestroy() {
		GrConnectSDK.getInstance().onDestroy();
	}

	public void grOnRestart() {
		GrConnectSDK.getInstance().onRestart();
	}

	public void grOnConfigurationChanged(Configuration newConfig) {
		GrConnectSDK.getInstance().onConfigurationChanged(newConfig);
	}

	public void grOnSaveInstanceState(Bundle outState) {
		GrConnectSDK.getInstance().onSaveInstanceState(outState);
	}

	public void grOnRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		// Read through getInstance, which is this same object, so these are the values stored by
		// the last grInitSDK or grCheckPermissions.
		GrSDKCallBack grSDKCallBack = getInstance().getGrSDKCallBack();
		CheckPermissionUtil permissionsChecker = getInstance().getPermissionsChecker();
		// Only request code 10027 on API 23 and up is handled here; any other result skips to the
		// forward at the end.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (requestCode == 10027) {
				// If verifyPermissions fails, lacksPermissions is asked again: a permission still
				// missing reopens the dialog, otherwise the flow continues as if everything was
				// granted.
				if (!permissionsChecker.verifyPermissions(grantResults)) {
					// 显示缺失权限提示
					String lacksPermissions = permissionsChecker.lacksPermissions(Constants.SOLSAVIO_PERMISSIONS);
					if (lacksPermissions != null) {
						permissionsChecker.showMissingPermissionDialog(activity, lacksPermissions);
					} else {
						if (grSDKCallBack != null) {
							// -270 is reported before initSDK, and initSDK runs only when isInit
							// was set by grInitSDK; it receives the listener field, which is the
							// same object as grSDKCallBack.
							grSDKCallBack.onPermissionsResult(-270);
							if (isInit) {
								GrConnectSDK.getInstance().initSDK(activity, listener);
							}
						}
					}
				} else {
					if (grSDKCallBack != null) {
						grSDKCallBack.onPermissionsResult(-270);
						if (isInit) {
							GrConnectSDK.getInstance().initSDK(activity, listener);
						}
					}

				}
			}
		}

		// Every result, 10027 included, is forwarded to GrConnectSDK after the local handling.
		GrConnectSDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	public void grOnActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		if (requestCode == 10030) {
			// Two checks run in order, checkPermissionsSelectNoMorePopUp and then
			// lacksPermissions, and a non-null result from either shows the missing-permission
			// dialog again.
			String lacksPermissions = permissionsChecker.checkPermissionsSelectNoMorePopUp(activity, Constants.SOLSAVIO_PERMISSIONS);
			if (lacksPermissions != null) {
				// 显示缺失权限提示
				permissionsChecker.showMissingPermissionDialog(activity, lacksPermissions);
			} else {
				String lacksPermissions1 = permissionsChecker.lacksPermissions(Constants.SOLSAVIO_PERMISSIONS);
				if (lacksPermissions1 != null) {
					// 显示缺失权限提示
					permissionsChecker.showMissingPermissionDialog(activity, lacksPermissions1);
				} else {
					// Builds a grant array that matches the permission list in length, for example
					// three permissions give three PERMISSION_GRANTED entries, so GrSDK sees a
					// full grant.
					int[] results = new int[Constants.SOLSAVIO_PERMISSIONS.length];
					for (int i = 0; i < Constants.SOLSAVIO_PERMISSIONS.length; i++) {
						results[i] = PackageManager.PERMISSION_GRANTED;
					}
					GrSDKCallBack grSDKCallBack = getInstance().getGrSDKCallBack();
					if (grSDKCallBack != null) {
						grSDKCallBack.onPermissionsResult(-270);
						if (isInit) {
							// Unlike the request path, this passes the callback taken from the
							// getter, which is the same stored listener.
							GrConnectSDK.getInstance().initSDK(activity, grSDKCallBack);
						}
					}

					// GrSDK gets request code 10030 together with the full permission list and the
					// made-up results, not arrays from the system.
					GrSDK.getInstance().onRequestPermissionsResult(activity, requestCode, Constants.SOLSAVIO_PERMISSIONS, results
					);
				}
			}
		}
		// Every activity result is forwarded, whatever its request code.
		GrConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 上传角色扩展数据
	 *
	 * @param activity
	 * @param data
	 */
	public void grSubmitExtendData(Activity activity, GrUserExtraData data) {
		GrConnectSDK.getInstance().submitExtendData(activity, data);
	}

	/**
	 * 上传sdk行为
	 *
	 * @param context
	 * @param behavior_code 行为代码
	 */
	public void grUploadSDKBehavior(Context context, int behavior_code) {
		GrConnectSDK.getInstance().uploadSDKBehavior(context, behavior_code, null);
	}


	/**
	 * 上传sdk行为
	 *
	 * @param activity
	 * @param behavior_code 行为代码
	 * @param message       说明
	 */
	public void grUploadSDKBehavior(Activity activity, int behavior_code, String message) {
		GrConnectSDK.getInstance().uploadSDKBehavior(activity, behavior_code, message);
	}

	/**
	 * @param context
	 * @param roleId     游戏角色ID
	 * @param roleName   游戏角色名称
	 * @param serverName 游戏服务器名称
	 */
	public void grSetGamePlayerInfo(Context context, String roleId, String roleName, String serverName) {
        // The account from grGetAccount is sent together with the role and server details to
        // getKfAddress.
        GrConnectSDK.getInstance().getKfAddress(GrAPI.getInstance().grGetAccount(context), roleId, roleName, serverName);
	}

	/**
	 * 显示帮助中心
	 *
	 * @param activity
	 */
	public void grShowCustomerDialog(Activity activity) {
		GrConnectSDK.getInstance().grShowCustomerDialog(activity);
	}

	/**
	 * 显示玩家账号中心
	 *
	 * @param activity
	 */
	public void grShowAccountDialog(Activity activity) {
		GrConnectSDK.getInstance().grShowAccountDialog(activity);
	}
}
