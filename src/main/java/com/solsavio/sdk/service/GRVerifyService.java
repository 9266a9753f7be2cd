/*
 * Singleton service that asks the server for a login token. auth builds the request fields and an
 * MD5 sign from app id, channel id, extension and the manifest app key. It posts them to the token
 * endpoint and converts the reply with parseAuthResult before handing it to the caller's callback.
 * Failures pass through unchanged.
 */
package com.solsavio.sdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.GrTokenBean;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.imp.XUtilsManager;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.utils.AppUtils;
import com.solsavio.sdk.utils.GREncryptUtils;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GRVerifyService extends BaseService {
    private static GRVerifyService instance;

    private GRVerifyService() {
    }

    /**
     * Lazily created on first call with no locking.
     */
    public static GRVerifyService getInstance() {
        if (instance == null) {
            instance = new GRVerifyService();
        }
        return instance;
    }

    /**
     * 获取验证Token
     *
     * @param ctx
     * @param what
     * @param extension
     * @param httpCallBack
     */
    public void auth(Context ctx, final int what, String extension, final HttpCallBack httpCallBack) {

        Map<String, Object> map = new HashMap<>();
        // App and channel ids come from GrBaseInfo and are read again below for the sign, so both
        // places carry the same values.
        map.put("appID", GrBaseInfo.getInstance().getAppId(ctx));
        map.put("channelID", GrBaseInfo.getInstance().getChannelId(ctx));
        map.put("extension", extension);
        map.put("uuid", "" + Util.getDeviceParams(ctx));
        map.put("oaid", "" + Util.getMSADeviceParams(ctx));
        map.put("sdkVersionCode", GrSDK.getInstance().getSDKVersionCode()); // SDK版本
        map.put("game_version", AppUtils.getSolsavioGameVersion(ctx)); // 游戏版本
        // Sign input joins the fields with no separators and appends the app key from manifest
        // meta-data; appID 5, channelID 7, extension "x", key K gives
        // "appID=5channelID=7extension=xK".
        StringBuilder signSb = new StringBuilder();
        signSb.append("appID=").append(GrBaseInfo.getInstance().getAppId(ctx));
        signSb.append("channelID=").append(GrBaseInfo.getInstance().getChannelId(ctx));
        signSb.append("extension=").append(extension);
        signSb.append(Util.getStringFromMetaData(ctx, "SOLSAVIO_APP_KEY"));
        // Lower-cased so the hex digest compares equal regardless of the case md5 returns.
        map.put("sign", GREncryptUtils.md5(signSb.toString()).toLowerCase());
        XUtilsManager.getInstance().postHttp(what, GrSDK.getInstance().getDomain() + GET_TOKEN_URL, map, new HttpCallBack() {
            @Override
            public void onResponse(int what, Object response) {
                // Assumes the HTTP layer delivers the body as a String; the callback always
                // receives a GrTokenBean, never raw text.
                httpCallBack.onResponse(what, parseAuthResult((String) response));
            }

            @Override
            public void onFailure(int what, String result) {
                httpCallBack.onFailure(what, result);
            }
        });
    }

    /**
     * 解析Token
     * @param result
     * @return
     */
    public GrTokenBean parseAuthResult(String result) {
        // Empty or null input yields a default bean instead of an exception.
        if (result == null || TextUtils.isEmpty(result)) {
            return new GrTokenBean();
        }
        try {
            JSONObject json = new JSONObject(result);
            int state = json.getInt("ret");
            // Any "ret" other than 1 is a server rejection; only its "msg" is carried back.
            if (state != 1) {
                String msg = json.getString("msg");
                LogUtil.d("auth failed. the state is " + state);
                return new GrTokenBean(msg);
            }
            // Every listed field must exist in "data"; one missing key throws JSONException and
            // falls through to the default bean.
            json = json.getJSONObject("data");
            return new GrTokenBean(json.getInt("userID"),
                    json.getString("sdkUserID"),
                    json.getString("username"),
                    json.getString("sdkUserName"),
                    json.getString("token"),
                    json.getString("extension"),
                    json.getString("channelID"),
                    json.getInt("check_verified"),
                    json.getInt("verified_pop"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSON parse failure, including a missing "msg" on the rejection
        // path.
        return new GrTokenBean();
    }
}
