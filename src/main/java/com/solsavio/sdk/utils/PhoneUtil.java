/*
 * Gathers device details: battery percent, CPU model and baseband version. Each method catches its
 * own failures and returns a fallback (0, Build.HARDWARE or an empty string), so callers always
 * get a value without handling errors.
 */
package com.solsavio.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 手机信息：电量、CPU 型号、基带版本。
 */
public class PhoneUtil {

    private PhoneUtil() {
    }

    /**
     * @return 电量百分比（0-100），取不到时返回 0
     */
    public static int getBattery(Context context) {
        try {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                // BatteryManager's capacity property is tried first; a result of zero or less is
                // treated as unavailable and falls through to the broadcast.
                int capacity = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                if (capacity > 0) {
                    return capacity;
                }
            }
            // Registering a null receiver returns the last sticky battery broadcast without
            // subscribing to updates.
            Intent intent = context.getApplicationContext().registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent != null) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) {
                    // Scales level to a percentage with integer division: level 45 on scale 50
                    // gives 90.
                    return level * 100 / scale;
                }
            }
        } catch (Exception e) {
            LogUtil.e("getBattery fail: " + e);
        }
        // Reached when both sources fail or throw, so 0 can mean either an empty battery or no
        // reading.
        return 0;
    }

    /**
     * @return CPU 型号：/proc/cpuinfo 的 Hardware（或 model name），读不到时为 Build.HARDWARE
     */
    public static String getCpuName(Context context) {
        BufferedReader reader = null;
        String modelName = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each cpuinfo line is split at its first colon into a trimmed key and value;
                // lines without a colon are skipped.
                int index = line.indexOf(':');
                if (index < 0) {
                    continue;
                }
                String key = line.substring(0, index).trim();
                String value = line.substring(index + 1).trim();
                if ("Hardware".equals(key) && !TextUtils.isEmpty(value)) {
                    // Hardware wins at once, while only the first model name is kept as a
                    // fallback; the finally block still closes the reader on this early return.
                    return value;
                }
                if (modelName == null && "model name".equals(key) && !TextUtils.isEmpty(value)) {
                    modelName = value;
                }
            }
        } catch (Exception e) {
            LogUtil.e("getCpuName fail: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        if (modelName != null) {
            return modelName;
        }
        return Build.HARDWARE == null ? "" : Build.HARDWARE;
    }

    /**
     * @return 基带版本，没有时返回 ""
     */
    public static String getBaseband_Ver() {
        try {
            // getRadioVersion gives null when the version is not known, which is mapped to an
            // empty string.
            String radio = Build.getRadioVersion();
            return radio == null ? "" : radio;
        } catch (Exception e) {
            return "";
        }
    }
}
