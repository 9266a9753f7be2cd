/*
 * Lazily created singleton. Each call reads the game, key and channel values from manifest
 * meta-data and the agent and site values from the APK channel info. It also keeps the RSA private
 * key, the UDID and the login session that other code sets, in memory only, so they are lost when
 * the process ends.
 */
package com.solsavio.sdk.bean;

import android.content.Context;
import android.util.Base64;

import com.solsavio.sdk.utils.Util;
import com.solsavio.walle.ChannelUtil;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

/**
 * SDK基础信息（单例）：游戏id、appKey、渠道id 来自 manifest meta-data，
 * 推广id/站点id 来自 APK 签名块里的渠道信息；私钥、设备id 和登录会话只保存在内存中。
 */
public class GrBaseInfo {

    private static GrBaseInfo instance;

    // getprivkey 返回的RSA私钥，用于加密UDID
    private Key privateKey;
    /**
     * Null until setUdId is called.
     */
    private String udId;
    // 当前登录会话（登录接口的返回）
    private LoginReturn sessionObj;

    private GrBaseInfo() {
    }

    /**
     * Synchronized, so concurrent first calls still create exactly one instance.
     */
    public static synchronized GrBaseInfo getInstance() {
        if (instance == null) {
            instance = new GrBaseInfo();
        }
        return instance;
    }

    /**
     * 游戏id：meta-data SOLSAVIO_GAME_ID
     */
    public String getAppId(Context context) {
        // The int is turned into text, e.g. meta-data 1001 gives "1001".
        return "" + Util.getIntFromMetaData(context, "SOLSAVIO_GAME_ID");
    }

    /**
     * 游戏key：meta-data SOLSAVIO_APP_KEY（没有时为null）
     */
    public String getAppKey(Context context) {
        return Util.getStringFromMetaData(context, "SOLSAVIO_APP_KEY");
    }

    /**
     * 渠道id：meta-data SOLSAVIO_CHANNELID
     */
    public String getChannelId(Context context) {
        return "" + Util.getIntFromMetaData(context, "SOLSAVIO_CHANNELID");
    }

    /**
     * 推广id：APK签名块中的渠道号，没有时为""
     */
    public String getAgentId(Context context) {
        String agentId = ChannelUtil.getChannelId(context);
        // Null becomes "", so callers can always concatenate the result.
        return agentId == null ? "" : agentId;
    }

    /**
     * 站点id：APK签名块中附加信息的 site_id，没有时为""
     */
    public String getSiteId(Context context) {
        Map<String, String> extraInfo = ChannelUtil.getExtraInfo(context);
        // A null map and a missing key both end up as "".
        String siteId = extraInfo == null ? null : extraInfo.get("site_id");
        return siteId == null ? "" : siteId;
    }

    public Key getPrivateKey() {
        return privateKey;
    }

    /**
     * 设置私钥
     * @param pri_k2 Base64编码的 PKCS#8 RSA私钥；无法解析时私钥置空
     */
    public void setPrivateKey(String pri_k2) {
        try {
            // Base64.DEFAULT accepts input that contains line breaks.
            byte[] keyBytes = Base64.decode(pri_k2, Base64.DEFAULT);
            // Any failure, whether bad Base64 or a bad key format, falls into the catch below.
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed parse also clears any key set earlier, so callers must null-check
            // getPrivateKey.
            privateKey = null;
        }
    }

    public String getUdId() {
        return udId;
    }

    public void setUdId(String udId) {
        this.udId = udId;
    }

    /**
     * 当前登录会话，未登录时为null
     */
    public LoginReturn getSessionObj(Context context) {
        // The context is ignored; the session exists only in this field.
        return sessionObj;
    }

    /**
     * 保存登录会话，传null清除
     */
    public void setSessionObj(Context context, LoginReturn loginReturn) {
        // Replaces the session outright, and null logs out in memory only.
        this.sessionObj = loginReturn;
    }
}
