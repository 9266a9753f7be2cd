/*
 * Answers connectivity questions from the active network and opens HTTP connections with fixed
 * timeouts. getActiveNetworkInfo is the single lookup both status methods rely on. It returns null
 * rather than throwing, and they treat null as no network.
 */
package com.solsavio.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具：连接状态、网络类型名称、创建 HttpURLConnection。
 */
public class NetWorkUtil {

    // 连接、读取超时（毫秒）
    private static final int TIME_OUT = 15000;

    private NetWorkUtil() {
    }

    /**
     * Any failure, such as a missing network-state permission, is logged and treated like having
     * no active network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            LogUtil.e("getActiveNetworkInfo fail: " + e);
            return null;
        }
    }

    /**
     * @return 当前是否有可用网络
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return 网络类型名称："WIFI"、"MOBILE"，其它类型为系统的类型名，无网络为 "NONE"
     */
    public static String getNetworkStateName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected also reports NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                // Other types report the system type name upper-cased, or UNKNOWN when that name
                // is null.
                return info.getTypeName() == null ? "UNKNOWN" : info.getTypeName().toUpperCase();
        }
    }

    /**
     * 打开连接并设置超时
     *
     * @return 连接，失败时返回 null
     */
    public static HttpURLConnection createConnection(Context context, URL url) {
        try {
            // openConnection only creates the object and the caller connects later; each timeout
            // applies separately, 15 seconds to connect and 15 to read.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            return conn;
        } catch (Exception e) {
            LogUtil.e("createConnection fail: " + e);
            return null;
        }
    }
}
