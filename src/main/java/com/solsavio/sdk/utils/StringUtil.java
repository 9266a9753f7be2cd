/*
 * Builds the JSON extension strings sent with login verification and third-party ordering, formats
 * byte counts for display, and cuts a substring between two markers. Both JSON builders read state
 * held elsewhere: the login one reads the saved session from GrBaseInfo and the pay one reads the
 * current token from GrSDK, so each reflects whatever was last stored there. Missing objects or
 * fields become empty strings through nonNull, and price becomes 0. A JSONException is only
 * logged, and the string returned then holds whatever keys were put before it.
 */
package com.solsavio.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.bean.GrTokenBean;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.bean.LoginReturn;
import com.solsavio.sdk.common.GrSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 字符串工具：登录/支付的 extension 参数、文件大小显示、截取子串。
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * 登录验证参数（/user/getToken/index.php 的 extension），由当前会话生成：
     * {"uid":"..","uname":"..","sessionid":"..","channel":".."}，没有的值为 ""
     *
     * @param channel 渠道
     */
    public static String getSolsaVioLoginParam(Context context, String channel) {
        // This may be null when no session is stored; each field below then falls back to an empty
        // string instead of throwing.
        LoginReturn session = GrBaseInfo.getInstance().getSessionObj(context);
        JSONObject json = new JSONObject();
        try {
            json.put("uid", session == null ? "" : nonNull(session.getUid()));
            json.put("uname", session == null ? "" : nonNull(session.getUname()));
            json.put("sessionid", session == null ? "" : nonNull(session.getSessionid()));
            json.put("channel", nonNull(channel));
        } catch (JSONException e) {
            LogUtil.e("getSolsaVioLoginParam: " + e);
        }
        return json.toString();
    }

    /**
     * 第三方下单参数（/pay/sdk/getOrderID.php 的 extension）：
     * {"uname","server_id","role_id","role_name","product_id","product_name","price","cp_ext"}
     *
     * @param extraData 角色数据，可为 null（未使用）
     * @param params    支付参数
     */
    public static String getThirdPayParam(Activity activity, GrUserExtraData extraData, GrPayParams params) {
        // The token may be null before login; uname is then empty, while the order fields still
        // come from params.
        GrTokenBean token = GrSDK.getInstance().getUToken();
        JSONObject json = new JSONObject();
        try {
            json.put("uname", token == null ? "" : nonNull(token.getUsername()));
            json.put("server_id", params == null ? "" : nonNull(params.getServerId()));
            json.put("role_id", params == null ? "" : nonNull(params.getRoleId()));
            json.put("role_name", params == null ? "" : nonNull(params.getRoleName()));
            json.put("product_id", params == null ? "" : nonNull(params.getProductId()));
            json.put("product_name", params == null ? "" : nonNull(params.getProductName()));
            // Unlike the other keys, a null params gives 0 here rather than an empty string.
            json.put("price", params == null ? 0 : params.getPrice());
            json.put("cp_ext", params == null ? "" : nonNull(params.getExtension()));
        } catch (JSONException e) {
            LogUtil.e("getThirdPayParam: " + e);
        }
        return json.toString();
    }

    /**
     * 字节数转成可读大小，如 "512B"、"12.3KB"、"1.5MB"、"1.02GB"
     */
    public static String getDownloadPercent(long size) {
        // Thresholds are powers of 1024. Everything from 1 GiB upward falls through to the
        // two-decimal GB format.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Locale.US keeps the dot as decimal separator whatever the device language: 1536
            // bytes gives 1536 / 1024 = 1.5, printed as "1.5KB".
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024f * 1024f * 1024f));
    }

    /**
     * 截取 start 与其后第一个 end 之间的内容，找不到时返回原串
     */
    public static String subString(String src, String start, String end) {
        // Any null argument returns src unchanged, including a null src itself.
        if (src == null || start == null || end == null) {
            return src;
        }
        // Only the first occurrence of start is used, and the search for end begins right after
        // it. For src "a[b]c[d]", start "[" and end "]", the result is "b".
        int begin = src.indexOf(start);
        if (begin < 0) {
            return src;
        }
        // Because the search begins past start, an empty end matches at once and gives an empty
        // string.
        begin += start.length();
        int finish = src.indexOf(end, begin);
        if (finish < 0) {
            return src;
        }
        return src.substring(begin, finish);
    }

    /**
     * Mapping null to "" keeps every key present, since JSONObject.put with a null value removes
     * the key.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
