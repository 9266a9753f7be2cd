/*
 * Collects unrelated static helpers used across the SDK: click throttles, device fingerprinting,
 * manifest meta-data lookups, soft keyboard checks and dialog window setup. The shared state is
 * the three throttle timestamps, each guarded by the class lock through synchronized, and a device
 * id cached on first use. setGrPhoneModel is the main consumer. It combines the device-id, OAID,
 * CPU-frequency, emulator and root helpers here with helpers from other utility classes and writes
 * every result into PhoneModel's static fields.
 */
package com.solsavio.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solsavio.sdk.bean.PhoneModel;
import com.solsavio.sdk.plugin.SolsavioMSAID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

/**
 * 通用工具：防重复点击、设备参数、manifest meta-data 读取、软键盘、对话框窗口适配。
 */
public class Util {

    // 防重复点击间隔（毫秒）
    private static final long CLICK_INTERVAL = 1000;
    // 三个防重复点击方法各自记录上次时间，互不影响
    private static long lastFastDoubleClickTime = 0;
    private static long lastFastClickTime = 0;
    private static long lastDoubleClickTime = 0;

    // 没有 ANDROID_ID 时生成的设备标识，只生成一次
    private static final String KEY_DEVICE_UUID = "solsavio_device_uuid";
    /**
     * This is cached after the first lookup for the life of the process. Later calls return it
     * without touching settings or storage.
     */
    private static String deviceId;

    private Util() {
    }

    /**
     * GrAPI.grPay / grLogin 使用
     *
     * @return true 表示间隔太短，本次调用应丢弃
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // A rejected call does not update the timestamp, so the 1000 ms window counts from the
        // last accepted call: calls at 0, 600 and 1100 ms give false, true, false. The >= 0 test
        // means a clock that moved backwards lets the call through and resets the timestamp.
        if (now - lastFastDoubleClickTime >= 0 && now - lastFastDoubleClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastFastDoubleClickTime = now;
        return false;
    }

    /**
     * GrPlatform.grPay 使用
     *
     * @return true 表示间隔太短，本次调用应丢弃
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // This follows the same rule as isFastDoubleClick but keeps its own timestamp, so
        // throttling here never blocks the other two methods.
        if (now - lastFastClickTime >= 0 && now - lastFastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastFastClickTime = now;
        return false;
    }

    /**
     * GrPlatform.grLogin 使用
     *
     * @return true 表示间隔太短，本次调用应丢弃
     */
    public static synchronized boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        // This also has a separate timestamp, independent of the pay throttles.
        if (now - lastDoubleClickTime >= 0 && now - lastDoubleClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastDoubleClickTime = now;
        return false;
    }

    /**
     * 对话框窗口适配：API 28 以上允许内容延伸到刘海区域（短边）
     */
    public static void applyDialogCompat(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // layoutInDisplayCutoutMode exists only from API 28, so older versions leave the window
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * 输入框所在窗口的软键盘是否弹出
     */
    public static boolean checkInputMethodVisible(Activity activity, EditText editText) {
        if (editText == null) {
            return false;
        }
        View rootView = editText.getRootView();
        // From API 30 the IME inset answers directly, but only a positive result returns early. A
        // false or missing inset falls back to the height test below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = rootView.getRootWindowInsets();
            if (insets != null && insets.isVisible(WindowInsets.Type.ime())) {
                return true;
            }
        }
        // 可见区域比窗口矮了四分之一以上，视为软键盘弹出
        int rootHeight = rootView.getHeight();
        if (rootHeight <= 0) {
            return false;
        }
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.bottom - rect.top;
        // Example: with a root view 2000 px tall and a visible frame of 1200 px, the difference of
        // 800 exceeds 500, so the keyboard counts as shown. A 300 px difference does not count.
        return visibleHeight > 0 && rootHeight - visibleHeight > rootHeight / 4;
    }

    /**
     * 隐藏输入框所在窗口的软键盘
     */
    public static void hideSoftInputForDialogFragment(EditText editText, Activity activity) {
        if (editText == null || activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard whether it was shown explicitly or implicitly.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * @return 是否全部为中文字符
     */
    public static boolean checkNameChinese(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // The range covers only the base CJK Unified Ideographs block, so Chinese punctuation,
        // digits, spaces or extension-block characters make the check fail.
        return name.matches("^[\\u4e00-\\u9fa5]+$");
    }

    /**
     * 设备标识：ANDROID_ID，取不到时用一次生成并保存的 UUID
     */
    public static String getDeviceParams(Context context) {
        // The cache is returned before context is used, so after the first call later callers skip
        // the settings lookup entirely.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogUtil.e("getDeviceParams: " + e);
        }
        // An empty ANDROID_ID falls back to a UUID stored through SPUtil under KEY_DEVICE_UUID, so
        // later processes read the same value back instead of generating a new one.
        if (TextUtils.isEmpty(id)) {
            id = SPUtil.getString(context, KEY_DEVICE_UUID);
            if (TextUtils.isEmpty(id)) {
                // Removing the dashes leaves 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                SPUtil.share(context, KEY_DEVICE_UUID, id);
            }
        }
        deviceId = id;
        return id;
    }

    /**
     * @return MSA 插件提供的 OAID，插件不存在时返回 ""
     */
    public static String getMSADeviceParams(Context context) {
        String oaid = SolsavioMSAID.getInstance().getDeviceID();
        return oaid == null ? "" : oaid;
    }

    private static Bundle getMetaData(Context context) {
        try {
            // Any failure here is logged and treated as having no meta-data, so both readers below
            // return their defaults.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            LogUtil.e("getMetaData fail: " + e);
            return null;
        }
    }

    /**
     * 读取 application 的 int 型 meta-data
     *
     * @return 值，没有或不是整数时返回 0
     */
    public static int getIntFromMetaData(Context context, String key) {
        Bundle bundle = getMetaData(context);
        if (bundle == null) {
            return 0;
        }
        Object value = bundle.get(key);
        // Only values held as Integer count; a value the platform stored as a String, Float or
        // Boolean returns 0.
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return 0;
    }

    /**
     * 读取 application 的 meta-data 字符串（数字值也转成字符串）
     *
     * @return 值，没有时返回 null
     */
    public static String getStringFromMetaData(Context context, String key) {
        Bundle bundle = getMetaData(context);
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        // String.valueOf turns a numeric value such as 42 into "42". A key that is present but
        // holds null yields the text "null", not null.
        return String.valueOf(bundle.get(key));
    }

    /**
     * @return 内核版本
     */
    public static String getKernelVersion() {
        // System.getProperty returns null when the property is unset.
        return System.getProperty("os.version");
    }

    /**
     * 采集设备信息，填入 PhoneModel 的静态字段（SDK 初始化时调用）
     */
    public static void setGrPhoneModel(Activity activity) {
        PhoneModel.baseband = PhoneUtil.getBaseband_Ver();
        PhoneModel.device_id = getDeviceParams(activity);
        PhoneModel.device_model = Build.MODEL;
        PhoneModel.device_brand = Build.BRAND;
        PhoneModel.system = Build.VERSION.RELEASE;
        PhoneModel.oaid = getMSADeviceParams(activity);

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // If the service is unavailable, memoryInfo keeps its zero defaults and both memory fields
        // report 0.
        if (am != null) {
            am.getMemoryInfo(memoryInfo);
        }
        // 内存、存储单位均为 MB
        PhoneModel.memory = String.valueOf(memoryInfo.totalMem / (1024 * 1024));
        PhoneModel.remain_memory = String.valueOf(memoryInfo.availMem / (1024 * 1024));
        PhoneModel.cpu_count = String.valueOf(Runtime.getRuntime().availableProcessors());
        PhoneModel.processor_model = PhoneUtil.getCpuName(activity);
        PhoneModel.cpu_max_frequency = getCpuMaxFrequency();
        long diskSize = 0;
        long remainDiskSize = 0;
        try {
            // StatFs on the data directory measures internal storage. Any failure leaves both
            // sizes at 0, so the rest of the collection still runs.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            diskSize = statFs.getTotalBytes();
            remainDiskSize = statFs.getAvailableBytes();
        } catch (Exception e) {
            LogUtil.e("StatFs fail: " + e);
        }
        PhoneModel.disk_size = String.valueOf(diskSize / (1024 * 1024));
        PhoneModel.remain_disk_size = String.valueOf(remainDiskSize / (1024 * 1024));
        PhoneModel.screen_resolution = ScreenUtils.getScreenResolution(activity);
        PhoneModel.network = NetWorkUtil.getNetworkStateName(activity);
        PhoneModel.app_version = AppUtils.getSolsavioGameVersion(activity);
        PhoneModel.isSimulator = isSimulator();
        PhoneModel.isRoot = isRoot();
    }

    /**
     * @return CPU 最大频率（kHz），读不到时返回 ""
     */
    private static String getCpuMaxFrequency() {
        BufferedReader reader = null;
        try {
            // Only cpu0's value is read. A missing or unreadable file yields an empty string, and
            // the finally block closes the reader on every path.
            reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static boolean isSimulator() {
        // String.valueOf turns a null Build field into "null", so the string checks below cannot
        // throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }

    private static boolean isRoot() {
        // An su binary in any of these locations marks the device as rooted; the first match
        // returns at once.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
