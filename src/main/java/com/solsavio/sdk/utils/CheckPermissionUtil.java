/*
 * Checks runtime permissions and leads the user to the settings screen when some are missing.
 * Below Android M every permission counts as granted. From Android Q on, READ_PHONE_STATE is
 * skipped in every check, so it is never reported as missing there. Each instance tracks whether
 * its missing-permission dialog is showing, so repeated calls do not stack dialogs.
 */
package com.solsavio.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限验证
 */
public class CheckPermissionUtil {

	private final Context context;
	/**
	 * True from the moment the dialog is shown until the settings button is pressed; the quit
	 * button finishes the activity without clearing it.
	 */
	private boolean isPermissionsToShowDialog;

	@SuppressLint("NewApi")
	public CheckPermissionUtil(Context context) {
		// Keeps only the application context; calls that need an activity take it as a parameter.
		this.context = context.getApplicationContext();
		isPermissionsToShowDialog = false;
	}

	/**
	 * 判断是否需要动态申请权限
	 *
	 * @return 为null 拥有所有权限 否则返回第一个缺少的权限
	 */
	@SuppressLint("NewApi")
	public String lacksPermissions(String... permissions) {

		// Returns the first missing permission in argument order, or null when none is missing or
		// the array is empty. For example, {CAMERA, READ_PHONE_STATE} on Q with camera granted
		// gives null.
		for (final String permission : permissions) {
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && permission.equals("android.permission.READ_PHONE_STATE")) {
				// 10.0以后，不能申请读取手机状态权限
				continue;
			}
			if (lacksPermission(permission)) {
				LogUtil.i("permission : " + permission);
				return permission;
			}
		}
		return null;
	}

	/**
	 * 判断是否缺少权限
	 */
	@SuppressLint("NewApi")
	private boolean lacksPermission(String permission) {
		// Below M permissions are granted at install time, so nothing is reported missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ContextCompat.checkSelfPermission(context, permission)
					== PackageManager.PERMISSION_DENIED;
		}
		return false;
	}

	/**
	 * 找出需要申请的权限
	 */
	@SuppressLint("NewApi")
	public String[] findDeniedPermissions(String[] permissions) {
		List<String> denyPermissions = new ArrayList<>();
		for (String value : permissions) {
			// Same skip rule as lacksPermissions, but collects every missing permission; the
			// result is an empty array when none is missing.
			if (((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) || !value.equals("android.permission.READ_PHONE_STATE")) && lacksPermission(value)) {
				// 10.0以后，不能申请读取手机状态权限
				denyPermissions.add(value);
			}
		}
		return denyPermissions.toArray(new String[denyPermissions.size()]);
	}

	/**
	 * 验证权限是否授权
	 */
	public boolean verifyPermissions(int[] grantResults) {
		// An empty grantResults array returns true.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 显示提示对话框
	 */
	@SuppressLint("NewApi")
	public void showMissingPermissionDialog(final Activity activity, final String permission) {
		// A dialog from this instance is already up, so no second one is built.
		if (isPermissionsToShowDialog) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(GrRUtil.string(activity, "gr_help"));
		String message = activity.getString(GrRUtil.string(activity, "gr_help_text"));
		// A short prefix names the missing group; storage covers both read and write, and any
		// other permission is named as is.
		if (permission != null) {
			if (permission.equals("android.permission.READ_PHONE_STATE")) {
				message = "缺少电话权限," + message;
			} else if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") || permission.equals("android.permission.READ_EXTERNAL_STORAGE")) {
				message = "缺少存储权限," + message;
			} else {
				message = "缺少权限" + permission + "," + message;
			}
		}
		builder.setMessage(message);
		// 拒绝, 退出应用
		builder.setNegativeButton(GrRUtil.string(activity, "gr_help_quit"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Result code 10028 is set before finishing, so whoever started the
						// activity can tell the user refused.
						activity.setResult(10028);
						activity.finish();
						return;
					}
				});

		builder.setPositiveButton(GrRUtil.string(activity, "gr_help_setting"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						getPermissionIntent(activity, permission);
						Intent intent;
						// From O on, the install-packages permission is granted on the
						// unknown-app-sources screen; all others go to the app details page.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							if ("android.permission.REQUEST_INSTALL_PACKAGES".equals(permission)) {
								intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
							} else {
								intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							}
						} else {
							intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						}
						intent.setData(Uri.parse("package:" + activity.getPackageName()));
						// Request code 10030 lets the activity recognise its return from settings
						// in onActivityResult.
						activity.startActivityForResult(intent, 10030);
						// Cleared so the dialog can be shown again after the user comes back.
						isPermissionsToShowDialog = false;
					}
				});
		// The back key cannot dismiss the dialog, so the user must pick one of the two buttons.
		builder.setCancelable(false);

		builder.show();
		isPermissionsToShowDialog = true;

	}

	/**
	 * 判断是否被拒绝且不再提示
	 */
	@SuppressLint("NewApi")
	public String checkPermissionsSelectNoMorePopUp(Activity activity, String[] permissions) {
		// Returns the first denied permission whose rationale flag is false, or null. That flag is
		// also false for a permission never requested, so the result is meaningful only after a
		// request.
		for (final String permission : permissions) {
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && permission.equals("android.permission.READ_PHONE_STATE")) {
				// 10.0以后，不能申请读取手机状态权限
				continue;
			}
			if (ContextCompat.checkSelfPermission(activity, permission)
					== PackageManager.PERMISSION_DENIED) {
				LogUtil.i("select no more pop-up " + ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
				if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
					LogUtil.i("checkPermissionsSelectNoMorePopUp permission = " + permission);
					return permission;
				}

			}
		}
		return null;
	}

	@NonNull
	private static Intent getPermissionIntent(Activity activity, String permission) {
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if ("android.permission.REQUEST_INSTALL_PACKAGES".equals(permission)) {
				intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
			} else {
				intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			}
		} else {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		}
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		return intent;
	}
}
