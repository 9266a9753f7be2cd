/*
 * Stores SDK key-value settings in one private SharedPreferences file opened through getSp. Writes
 * go through the overloaded share methods and reads through the typed getters. CoinInfo is kept as
 * a JSON string under its own key and parsed back with JsonUtility. Because all types share one
 * file, a key must be read with the type it was written as, since reading an int key with
 * getString throws a ClassCastException.
 */
package com.solsavio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solsavio.sdk.bean.CoinInfo;
import com.solsavio.sdk.net.json.JsonUtility;
import com.solsavio.sdk.net.reflection.ReflectionUtils;

import org.json.JSONObject;

/**
 * SharedPreferences 封装，SDK 所有本地键值都存在同一个文件里。
 * 读取不到时：String 返回 ""，boolean 返回 false，int/long 返回 0。
 */
public class SPUtil {

    private static final String SP_NAME = "solsavio_sdk_sp";
    // CoinInfo 以 JSON 形式保存
    private static final String KEY_COIN_INFO = "solsavio_coin_info";

    private SPUtil() {
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void share(Context context, String key, boolean value) {
        // Every share overload uses commit, which writes to disk before returning; its boolean
        // result is not checked.
        getSp(context).edit().putBoolean(key, value).commit();
    }

    public static void share(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }

    public static void share(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).commit();
    }

    public static void share(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).commit();
    }

    /**
     * @return 保存的字符串，没有时返回 ""
     */
    public static String getString(Context context, String key) {
        String value = getSp(context).getString(key, "");
        // The null check keeps the promised empty string even if the store hands back null.
        return value == null ? "" : value;
    }

    public static boolean getBoolValue(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return getSp(context).getLong(key, 0L);
    }

    /**
     * 保存汇率信息（ret、exchange_rate）
     */
    public static void setCoinInfo(Context context, CoinInfo coinInfo) {
        // A null CoinInfo leaves any previously saved value untouched.
        if (coinInfo == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ret", coinInfo.getRet());
            json.put("exchange_rate", coinInfo.getExchange_rate());
            share(context, KEY_COIN_INFO, json.toString());
        } catch (Exception e) {
            LogUtil.e("setCoinInfo fail: " + e);
        }
    }

    /**
     * @return 保存的汇率信息，从不返回 null（没有保存时 exchange_rate 为 null）
     */
    public static CoinInfo getCoinInfo(Context context) {
        String json = getString(context, KEY_COIN_INFO);
        if (!TextUtils.isEmpty(json)) {
            try {
                // discoverType on a plain class yields CoinInfo with no generic arguments, which
                // tells JsonUtility the target type.
                CoinInfo coinInfo = (CoinInfo) JsonUtility.createStrongObjectFromJSON(
                        ReflectionUtils.discoverType(CoinInfo.class), json);
                if (coinInfo != null) {
                    return coinInfo;
                }
            } catch (Exception e) {
                LogUtil.e("getCoinInfo fail: " + e);
            }
        }
        // Empty storage, a parse failure or a null parse result all fall back to a new CoinInfo,
        // so callers never check for null.
        return new CoinInfo();
    }
}
