/*
 * Reads the app's own package data (version name and code, label), checks whether other packages
 * are installed, starts the system APK installer and ends the process. The package lookups turn
 * failures into an empty string or false instead of throwing, so callers get a value without a try
 * block. getPackageInfo is the shared lookup behind both version getters.
 */
package com.solsavio.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 应用信息工具：版本、应用名、是否安装某应用、安装 APK、退出应用。
 */
public class AppUtils {

    // 安装 APK 使用的 FileProvider authority：<包名>.fileprovider
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    private AppUtils() {
    }

    /**
     * Flags 0 asks for the basic package data only; any failure is logged and yields null, which
     * both version getters map to an empty string.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtil.e("getPackageInfo fail: " + e);
            return null;
        }
    }

    /**
     * @return 游戏版本（versionName），取不到时返回 ""
     */
    public static String getSolsavioGameVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }

    /**
     * @return 版本号（versionCode）
     */
    @SuppressWarnings("deprecation")
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return "";
        }
        // versionCode is an int, so a code of 12 is returned as "12".
        return String.valueOf(info.versionCode);
    }

    /**
     * @return 应用名称
     */
    public static String getApplicationName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            LogUtil.e("getApplicationName fail: " + e);
            return "";
        }
    }

    /**
     * @param packageName 包名
     * @return 是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only NameNotFoundException counts as not installed; any other exception from the
            // package manager propagates to the caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return 是否安装了 QQ 或 TIM
     */
    public static boolean isQQClientAvailable(Context context) {
        // Short-circuits: the second package is looked up only when the first is absent.
        return isAppInstalled(context, "com.tencent.mobileqq") || isAppInstalled(context, "com.tencent.tim");
    }

    /**
     * 打开系统安装界面安装 APK
     */
    public static void install(File apk, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // installer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 7.0 以上不能传 file:// Uri，需要 manifest 声明 FileProvider
                uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, apk);
                // The installer runs in another app, so it needs this read grant to open the
                // content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("install apk fail: " + e);
        }
    }

    /**
     * 退出应用（强制更新时使用）：关闭页面并结束进程
     */
    public static void exitApp(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
        // killProcess ends the process at once, so no code after exitApp in the caller runs.
        Process.killProcess(Process.myPid());
    }
}
