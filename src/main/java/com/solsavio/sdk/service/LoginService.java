/*
 * Builds and sends the SDK's account requests to the server: login, registration by name or phone,
 * history lookup, phone binding, password recovery and change, logout and fast registration. Most
 * methods copy getSignBaseMap(context) into a fresh HashMap, add a "do" action and their own
 * fields, add getBaseMap() last, and post to the domain's "/user/sdk_passport.php" through
 * XUtilsManager.postHttp with a result class. getLoginPlatform and bindPhone compute their own MD5
 * sign instead. logout wraps the caller's callback and turns the result into a code. Values come
 * from the shared GrBaseInfo, PhoneModel's static fields and GrBaseInfo's stored session.
 */
package com.solsavio.sdk.service;

import android.content.Context;
import android.os.Build;

import com.solsavio.sdk.bean.CommenHttpResult;
import com.solsavio.sdk.bean.FastRegResult;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.HistoryLoginResult;
import com.solsavio.sdk.bean.LoginReturn;
import com.solsavio.sdk.bean.PhoneModel;
import com.solsavio.sdk.bean.RegisterModel;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.imp.XUtilsManager;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.utils.AppUtils;
import com.solsavio.sdk.utils.MD5Util;
import com.solsavio.sdk.utils.PhoneUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class LoginService extends BaseService {
    /**
     * Created lazily by the first getInstance call and then shared by every caller.
     */
    private static LoginService instance;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private LoginService() {

    }

    public static LoginService getInstance() {
        if (instance == null) {
            instance = new LoginService();
        }
        return instance;
    }

    /**
     * 获取登陆平台
     *
     * @param context
     * @param what
     */
    public void getLoginPlatform(Context context, final int what,
                                 final HttpCallBack httpCallBack) {
        // Seconds, not milliseconds; integer division drops the remainder, so 5250 ms gives 5.
        long time = System.currentTimeMillis() / 1000;
        String appId = GrBaseInfo.getInstance().getAppId(context);
        String channelId = GrBaseInfo.getInstance().getChannelId(context);
        StringBuffer sb = new StringBuffer();
        // The sign input is appId, time and channelId joined with no separators, e.g. appId "10",
        // time 5 and channel "3" give "1053". The server must join them in the same order.
        sb.append(appId).append(time)
                .append(channelId);
        String gameVersion = AppUtils.getSolsavioGameVersion(context);
        // The "" + prefix makes the value a String; a null lookup result becomes the text "null".
        String channelKey = "" + Util.getStringFromMetaData(context, "SOLSAVIO_CHANNEL_KEY");
        String sign = MD5Util.getMD5String(sb.toString());
        // A plain map rather than getSignBaseMap or getBaseMap, so only the fields put below are
        // sent.
        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("sign", sign);
        requestMap.put("do", "login");
        requestMap.put("appid", appId);
        requestMap.put("platform", channelId);
        requestMap.put("time", time);
        requestMap.put("agent_id", GrBaseInfo.getInstance().getAgentId(context));
        requestMap.put("site_id", GrBaseInfo.getInstance().getSiteId(context));
        requestMap.put("channelkey", channelKey);
        requestMap.put("gameVersion", gameVersion);
        requestMap.put("uuid", PhoneModel.device_id);
        requestMap.put("oaid", PhoneModel.oaid);
        // Posts asynchronously to "/user/state.php", not the passport endpoint, with no result
        // class. The fourth argument is the inverse of GrSDK's backup flag.
        XUtilsManager.getInstance().postAsynHttp(
                what,
                GrSDK.getInstance().getDomain() + "/user/state.php",
                requestMap, !GrSDK.getInstance().getBackup(), httpCallBack);

    }

    /**
     * Logs in with a user name and password, sending device details along with them. The reply is
     * delivered to httpCallBack as a LoginReturn under the given what.
     */
    public void login(Context context, final int what, final String userName,
                      final String password, final HttpCallBack httpCallBack) {
        int type;
        // The callers pass the password's MD5 (32 characters): the login dialogs and registerSuccess
        // hash what is typed, and the saved login and the history list keep only the MD5.
        if (password.length() == 32) {
            // Type 2 marks a 32-character (MD5) password; anything else is type 1, e.g. a
            // 6-character "abc123" sends type 1.
            type = 2;
        } else {
            type = 1;
        }
        String version = AppUtils.getSolsavioGameVersion(context);
        // This sends the SOLSAVIO_CHANNEL_KEY metadata as channelID, not GrBaseInfo's channel id as
        // the other requests do.
        String channelId = "" + Util.getStringFromMetaData(context, "SOLSAVIO_CHANNEL_KEY");

        // Copying into a new HashMap keeps the puts below out of the map that getSignBaseMap
        // returned.
        Map<String, Object> requestMap = new HashMap<String, Object>(getSignBaseMap(context));
        requestMap.put("do", "login");
        requestMap.put("uname", userName);
        requestMap.put("pwd", password);
        requestMap.put("uuid", encryptUDID());
        requestMap.put("type", type);
        requestMap.put("agentid", GrBaseInfo.getInstance().getAgentId(context));
        requestMap.put("siteid", GrBaseInfo.getInstance().getSiteId(context));
        // The same game version is sent twice, under "version" and under "game_version".
        requestMap.put("version", version);
        requestMap.put("channelID", channelId);
        requestMap.put("electric", PhoneUtil.getBattery(context));
        requestMap.put("game_version", version);
        // Uses PhoneModel.device_model, while register and getRandomAccount send Build.MODEL.
        requestMap.put("model", PhoneModel.device_model);
        requestMap.put("screen_resolution", PhoneModel.screen_resolution);
        requestMap.put("system", PhoneModel.system);
        requestMap.put("processor_model", PhoneModel.processor_model);
        // putAll overwrites existing keys, so any key that getBaseMap shares with the fields above
        // takes getBaseMap's value.
        requestMap.putAll(getBaseMap());
        // The class argument names the type the callback receives; logout's cast to
        // CommenHttpResult relies on this.
        XUtilsManager

                .getInstance()
                .postHttp(
                        what,
                        GrSDK.getInstance().getDomain()
                                + "/user/sdk_passport.php", requestMap,
                        LoginReturn.class, httpCallBack);

    }

    /**
     * Registers a named account with reg_type "1". The reply is delivered as a RegisterModel.
     */
    public void register(Context context, final int what, final String userName,
                         final String password, final HttpCallBack httpCallBack) {
        String channelId = GrBaseInfo.getInstance().getChannelId(context);

        Map<String, Object> requestMap = new HashMap<String, Object>(getSignBaseMap(context));
        requestMap.put("do", "reg");
        requestMap.put("uname", userName);
        requestMap.put("pwd", password);
        // The agent id goes out twice, as "agent_id" and "agentid", and the site id also twice, as
        // "placeid" and "siteid".
        requestMap.put("agent_id", GrBaseInfo.getInstance().getAgentId(context));
        requestMap.put("uuid", encryptUDID());
        requestMap.put("placeid", GrBaseInfo.getInstance().getSiteId(context));
        requestMap.put("reg_type", "1");
        requestMap.put("agentid", GrBaseInfo.getInstance().getAgentId(context));
        requestMap.put("cplaceid", "");
        requestMap.put("siteid", GrBaseInfo.getInstance().getSiteId(context));
        requestMap.put("adid", "");
        requestMap.put("server_id", "1");
        // Uses PhoneModel.app_version here, where login uses AppUtils.getSolsavioGameVersion.
        requestMap.put("game_version", PhoneModel.app_version);
        requestMap.put("channelID", channelId);
        requestMap.put("model", Build.MODEL);
        requestMap.put("screen_resolution", PhoneModel.screen_resolution);
        requestMap.put("system", PhoneModel.system);
        requestMap.put("electric", PhoneUtil.getBattery(context));
        requestMap.put("processor_model", PhoneModel.processor_model);
        requestMap.put("os", "android");
        requestMap.putAll(getBaseMap());
        XUtilsManager
                .getInstance()
                .postHttp(
                        what,
                        GrSDK.getInstance().getDomain()
                                + "/user/sdk_passport.php", requestMap,
                        RegisterModel.class, httpCallBack);

    }

    /**
     * 获取历史登录信息
     *
     * @param context
     * @param what
     * @param httpCallBack
     */
    public void getHistoryAccount(Context context, final int what,
                                  final HttpCallBack httpCallBack) {
        // The channel id is sent twice, as "mtype" and as "channelID".
        String channelId = GrBaseInfo.getInstance().getChannelId(context);

        Map<String, Object> requestMap = new HashMap<String, Object>(getSignBaseMap(context));
        requestMap.put("os", "android");
        requestMap.put("uuid", encryptUDID());
        requestMap.put("mtype", GrBaseInfo.getInstance().getChannelId(context));
        requestMap.put("channelID", channelId);
        // The "getuuid" action sends the device's encrypted UDID, and the reply comes back as a
        // HistoryLoginResult.
        requestMap.put("do", "getuuid");
        requestMap.putAll(getBaseMap());
        XUtilsManager
                .getInstance()
                .postHttp(
                        what,
                        GrSDK.getInstance().getDomain()
                                + "/user/sdk_passport.php", requestMap,
                        HistoryLoginResult.class, httpCallBack);
    }

    /**
     * Asks the server for a code to bind the given phone to the saved account. It needs
     * GrBaseInfo's session for phpsessid.
     */
    public void getPhoneCode(Context context, final int what, final String phone,
                             HttpCallBack httpCallBack) {
        // The user name is read from the saved "solsavio_account" preference, not passed in by the
        // caller.
        String userName = SPUtil.getString(context, "solsavio_account");
        String channelId = GrBaseInfo.getInstance().getChannelId(context);

        Map<String, Object> requestMap = new HashMap<String, Object>(getSignBaseMap(context));
        requestMap.put("do", "bind_phone_code");
        requestMap.put("os", "android");
        requestMap.put("uname", userName);
        requestMap.put("phone", phone);
        // The session id ties the request to the logged-in user; bindPhone sends the same field
        // along with the code.
        requestMap.put("phpsessid", GrBaseInfo.getInstance()
                .getSessionObj(context).getSessionid());
        requestMap.put("channelID", channelId);

        requestMap.putAll(getBaseMap());
        XUtilsManager
                .getInstance()
                .postHttp(
                        what,
                        GrSDK.getInstance().getDomain()
                                + "/user/sdk_passport.php", requestMap,
                        CommenHttpResult.class, httpCallBack);
    }

    /**
     * 绑定手机
     *
     * @param context
     * @param what
     * @param code
     * @param httpCallBack
     */
    public void bindPhone(Context context, final int what, final String code,
                          final HttpCallBack httpCallBack) {
        // Milliseconds here, unlike getLoginPlatform, which sends seconds.
        long time = System.currentTimeMillis();
        String appId = GrBaseInfo.getInstance().getAppId(context);
        String channelId = GrBaseInfo.getInstance().getChannelId(context);
        StringBuffer sb = new StringBuffer();
        // The sign input is the first literal, "#", appId, "#", the second literal, then time with
        // no separator before it.
        sb.append("YOUR_SIGN_KEY").append("#").append(appId).append("#")
                .append("YOUR_SECRET_KEY").append(time);
        String sign = MD5Util.getMD5String(sb.toString());

        // Built without getSignBaseMap, so only this sign and time are sent, plus whatever
        // getBaseMap adds at the end.
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("sign", sign);
        requestMap.put("time", time);
        requestMap.put("do", "bind_phone");
        requestMap.put("os", "android");
        // The code the user received after getPhoneCode.
        requestMap.put("code", code);
        requestMap.put("appid", appId);
        requestMap.put("phpsessid", GrBaseInfo.getInstance()
                .getSessionObj(context).getSessionid());
        requestMap.put("channelID", channelId);
        requestMap.putAll(getBaseMap());
        XUtilsManager
                .getInstance()
                .postHttp(
                        what,
                        GrSDK.getInstance().getDomain()
                                + "/user/sdk_passport.php",
                        requestMap, CommenHttpResult.class, httpCallBack);
    }

    /**
     * 找回密码
     *
     * @param context
     * @param what
     * @param userName
     * @param newPwd
     * @param httpCallBack
     */
    public void findPassword(Context context, final int what,
                             final String userName, final String newPwd,
                             final HttpCallBack httpCallBack) {
        // Sets a new password for userName through the "getpwd_mobile_reset" action. The reply is
        // a CommenHttpResult.
        String channelId = GrBaseInfo.getInstance().getChannelId(context);

        Map<String, Object> requestMap = new HashMap<String, Object>(getSignBaseMap(context));
        requestMap.put("do", "getpwd_mobile_reset");
        requestMap.put("uname", userName);
        // Sent as given; this method does not hash newPwd.
        requestMap.put("newpwd", newPwd);
        requestMap.put("os", "android");
        requestMap.put("channelID", channelId);
        requestMap.putAll(getBaseMap());
        XUtilsManager
                .getInstance()
                .postHttp(
                        what,
                        GrSDK.getInstance().getDomain()
                                + "/user/sdk_passport.php",
                        requestMap, CommenHttpResult.class, httpCallBack);

    }

    /**
     * 手机注册得到验证码
     *
     * @param context
     * @param what
     * @param phone
     * @param httpCallBack
     */
    public void phoneRegisterCode(Context context, final int what,
                                  final String phone,
                                  final HttpCallBack httpCallBack) {
        // Requests a registration code for a phone number. Unlike most requests here it sends no
        // channelID.
        Map<String, Object> requestMap = new HashMap<String, Object>(getSignBaseMap(context));
        requestMap.put("do", "get_reg_phone_code");
        requestMap.put("phone", phone);
        requestMap.put("os", "android");
        requestMap.putAll(getBaseMap());
        XUtilsManager
                .getInstance()
                .postHttp(
                        what,
                        GrSDK.getInstance().getDomain()
                                + "/user/sdk_passport.php",
                        requestMap, CommenHttpResult.class, httpCallBack);
    }

    /**
     * 找回密码-获取验证码
     *
     * @param context
     * @param what
     * @param userName
     * @param phone
     * @param httpCallBack
     */
    public void findPasswordCode(Context context, final int what,
                                 final String userName, final String phone,
                                 final HttpCallBack httpCallBack) {
        // Asks for a recovery code for userName's phone through the "getpwd_mobile_code" action.
        String channelId = GrBaseInfo.getInstance().getChannelId(context);

        Map<String, Object> requestMap = new HashMap<String, Object>(getSignBaseMap(context));

        requestMap.put("do", "getpwd_mobile_code");
        requestMap.put("uname", userName);
        requestMap.put("phone", phone);
        requestMap.put("os", "android");
        requestMap.put("channelID", channelId);
        requestMap.putAll(getBaseMap());
        XUtilsManager
                .getInstance()
                .postHttp(
                        what,
                        GrSDK.getInstance().getDomain()
                                + "/user/sdk_passport.php",
                        requestMap, CommenHttpResult.class, httpCallBack);

    }

    /**
     * 找回密码-验证码验证
     *
     * @param context
     * @param what
     * @param userName
     * @param phone
     * @param code
     * @param httpCallBack
     */
    public void findPasswordCodeCheck(Context context, final int what,
                                      final String userName, final String phone, final String code,
                                      final HttpCallBack httpCallBack) {
        // Sends the received recovery code with the user name and phone through the
        // "getpwd_mobile_check_back" action.
        String channelId = GrBaseInfo.getInstance().getChannelId(context);

        Map<String, Object> requestMap = new HashMap<String, Object>(getSignBaseMap(context));
        requestMap.put("do", "getpwd_mobile_check_back");
        requestMap.put("uname", userName);
        requestMap.put("code", code);
        requestMap.put("os", "android");
        requestMap.put("phone", phone);
        requestMap.put("channelID", channelId);
        requestMap.putAll(getBaseMap());
        XUtilsManager
                .getInstance()
                .postHttp(
                        what,
                        GrSDK.getInstance().getDomain()
                                + "/user/sdk_passport.php",
                        requestMap, CommenHttpResult.class, httpCallBack);

    }

    /**
     * 手机注册
     *
     * @param context
     * @param what
     * @param phone
     * @param pwd
     * @param code
     * @param httpCallBack
     */
    public void phoneRegister(Context context, final int what,
                              final String phone, final String pwd, final String code,
                              final HttpCallBack httpCallBack) {
        // Registers with the phone number as the user name, a password and the received code. It
        // uses reg_type "2" and sends no channelID.
        Map<String, Object> requestMap = new HashMap<String, Object>(getSignBaseMap(context));
        requestMap.put("code", code);
        requestMap.put("pwd", pwd);
        requestMap.put("uname", phone);
        requestMap.put("do", "reg_phone");
        requestMap.put("os", "android");
        requestMap.put("agent_id", GrBaseInfo.getInstance().getAgentId(context));
        requestMap.put("placeid", GrBaseInfo.getInstance().getSiteId(context));
        requestMap.put("uuid", encryptUDID());
        requestMap.put("reg_type", "2");
        requestMap.putAll(getBaseMap());
        XUtilsManager
                .getInstance()
                .postHttp(
                        what,
                        GrSDK.getInstance().getDomain()
                                + "/user/sdk_passport.php",
                        requestMap, RegisterModel.class, httpCallBack);

    }

    /**
     * 注销
     *
     * @param context
     * @param what
     * @param httpCallBack
     */
    public void logout(Context context, final int what,
                       final HttpCallBack httpCallBack) {
        // uid and the user name both come from GrBaseInfo's stored session, so logout acts on the
        // current session's user.
        String channelId = GrBaseInfo.getInstance().getChannelId(context);
        String uid = GrBaseInfo.getInstance().getSessionObj(context).getUid();
        String userName = GrBaseInfo.getInstance().getSessionObj(context)
                .getUname();

        Map<String, Object> requestMap = new HashMap<String, Object>(getSignBaseMap(context));
        // The platform is always the fixed "GR" here, whatever the channel.
        requestMap.put("platform", "GR");
        requestMap.put("uid", uid);
        requestMap.put("agent_id", GrBaseInfo.getInstance().getAgentId(context));
        requestMap.put("site_id", GrBaseInfo.getInstance().getSiteId(context));
        requestMap.put("os", "android");
        requestMap.put("do", "unlogin");
        requestMap.put("uuid", encryptUDID());
        requestMap.put("user_name", userName);
        requestMap.put("channelID", channelId);
        requestMap.putAll(getBaseMap());
        // The anonymous callback turns the server reply into a plain code before the caller sees
        // it.
        XUtilsManager.getInstance().postHttp(
                what,
                GrSDK.getInstance().getDomain() + "/user/sdk_passport.php",
                requestMap, CommenHttpResult.class, new HttpCallBack() {

                    // -981 reports a successful logout, -982 a failed one
                    @Override
                    public void onResponse(int what, Object result) {
                        int code;
                        try {
                            // A result of any other type throws ClassCastException, and the catch
                            // reports it as -982.
                            CommenHttpResult commenHttpResult = (CommenHttpResult) result;
                            // A null result or any ret other than 1 counts as a failed logout.
                            if (commenHttpResult != null
                                    && commenHttpResult.getRet() == 1) {
                                code = -981;
                            } else {
                                code = -982;
                            }
                        } catch (Exception e) {
                            // Any exception in the check ends as the failure code, so the caller
                            // always gets a code.
                            e.printStackTrace();
                            code = -982;
                        }
                        // Called once, outside the try, so a throwing handler is not called again.
                        httpCallBack.onResponse(what, code);
                    }

                    @Override
                    public void onFailure(int what, String error) {
                        // The original error text is dropped, and the caller receives an empty
                        // string.
                        httpCallBack.onFailure(what, "");
                    }
                });

    }

    /**
     * 修改密码
     *
     * @param context
     * @param what
     * @param userName
     * @param password
     * @param newPassword
     * @param httpCallBack
     */
    public void changePassword(Context context, final int what,
                               final String userName, final String password, final String newPassword,
                               final HttpCallBack httpCallBack) {
        // Changes the password after checking the old one. The session id comes from GrBaseInfo's
        // stored session.
        String channelId = GrBaseInfo.getInstance().getChannelId(context);
        String sessionid = GrBaseInfo.getInstance().getSessionObj(context)
                .getSessionid();

        Map<String, Object> requestMap = new HashMap<String, Object>(getSignBaseMap(context));
        requestMap.put("do", "password");
        requestMap.put("os", "android");
        requestMap.put("uname", userName);
        // "pwd" carries the current password and "newpwd" the replacement, both sent as the caller
        // passed them.
        requestMap.put("pwd", password);
        requestMap.put("newpwd", newPassword);
        requestMap.put("phpsessid", sessionid);
        requestMap.put("channelID", channelId);
        requestMap.putAll(getBaseMap());
        XUtilsManager
                .getInstance()
                .postHttp(
                        what,
                        GrSDK.getInstance().getDomain()
                                + "/user/sdk_passport.php",
                        requestMap, CommenHttpResult.class, httpCallBack);

    }

    /**
     * 获取随机用户名
     *
     * @param context
     * @param what
     * @param httpCallBack
     */
    public void getRandomAccount(Context context, final int what,
                                 final HttpCallBack httpCallBack) {
        // Asks the server to create a quick account, sending device and channel data.
        String channelId = GrBaseInfo.getInstance().getChannelId(context);

        Map<String, Object> requestMap = new HashMap<String, Object>(getSignBaseMap(context));
        // "fastreg" uses reg_type "2", the same as phoneRegister. The reply is parsed as
        // FastRegResult rather than RegisterModel.
        requestMap.put("do", "fastreg");
        requestMap.put("os", "android");
        requestMap.put("agent_id", GrBaseInfo.getInstance().getAgentId(context));
        requestMap.put("placeid", GrBaseInfo.getInstance().getSiteId(context));
        requestMap.put("cplaceid", "");
        requestMap.put("adid", "");
        requestMap.put("server_id", "1");
        requestMap.put("reg_type", "2");
        requestMap.put("uuid", encryptUDID());
        // Build.MODEL is read from the OS here, as in register.
        requestMap.put("model", Build.MODEL);
        requestMap.put("system", PhoneModel.system);
        requestMap.put("channelID", channelId);
        requestMap.put("screen_resolution", PhoneModel.screen_resolution);
        requestMap.put("electric", PhoneUtil.getBattery(context));
        requestMap.put("processor_model", PhoneModel.processor_model);
        requestMap.putAll(getBaseMap());
        XUtilsManager
                .getInstance()
                .postHttp(
                        what,
                        GrSDK.getInstance().getDomain()
                                + "/user/sdk_passport.php", requestMap,
                        FastRegResult.class, httpCallBack);
    }
}
