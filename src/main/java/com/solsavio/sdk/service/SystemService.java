/*
 * Builds and sends this SDK's HTTP requests: update checks, the customer-service address, notices,
 * gift codes, the private key, coin info, install statistics, role and behavior reports, real-name
 * checks and registration settings. Each method fills a HashMap of form fields from GrBaseInfo,
 * PhoneModel, GrControlCenter, GrSDK and its own arguments. It then hands the map to XUtilsManager
 * with a request code and a URL built from one of the GrSDK domains. Most requests start from a
 * copy of getSignBaseMap and end with putAll(getBaseMap()), so base fields win on any key clash.
 * The last three methods parse the JSON reply themselves and reduce it to onResponse or onFailure
 * for the caller.
 */
package com.solsavio.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.bean.AlreadyReadBean;
import com.solsavio.sdk.bean.CoinInfo;
import com.solsavio.sdk.bean.CustomerBean;
import com.solsavio.sdk.bean.GiftBean;
import com.solsavio.sdk.bean.GiftCodeBean;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.GrUpdateBean;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.bean.MsgBean;
import com.solsavio.sdk.bean.PhoneModel;
import com.solsavio.sdk.bean.PrivateKeyResult;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.imp.XUtilsManager;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.utils.AppUtils;
import com.solsavio.sdk.utils.MD5Util;
import com.solsavio.sdk.utils.NetWorkUtil;
import com.solsavio.sdk.utils.PhoneUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ScreenUtils;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no per-request state; every method builds a fresh map, so calls do not affect each other
 * through this object.
 */
public class SystemService extends BaseService {

    /**
     * Private so that the only way to obtain the service is getInstance.
     */
    private SystemService() {

    }

    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static SystemService instance;

    /**
     * Creates the instance lazily on first use and returns the same object on every later call.
     */
    public static SystemService getInstance() {
        if (instance == null) {
            instance = new SystemService();
        }
        return instance;
    }

    /**
     * Asks the version_update endpoint about this game version; the caller's token is sent in the
     * user_name field, and the reply is mapped to GrUpdateBean.
     */
    public void checkAppUpdate(Context mContext, int what, String token, HttpCallBack httpCallBack) {
        Map<String, Object> map = new HashMap<>();

        // Milliseconds here, unlike the role reports below, which send seconds; the server must
        // check the sign against the same unit.
        long time = System.currentTimeMillis();

        String gameId = GrBaseInfo.getInstance().getAppId(mContext);

        String gameVersion = AppUtils.getSolsavioGameVersion(mContext);

        // Sign is MD5 of version, time and game id joined with no separator, e.g. "1.0", 5000 and
        // "12" hash the text "1.0500012"; the same time value is sent so the server can rebuild
        // it.
        String sign = MD5Util.getMD5String(gameVersion + time + gameId);

        String imei = Util.getDeviceParams(mContext);

        map.put("sign", sign);
        map.put("time", time);
        map.put("game_id", gameId);
        map.put("version", gameVersion);
        map.put("user_name", token);
        map.put("imei", imei);
        // Added last, so any base key with the same name as a field above replaces that field.
        map.putAll(getBaseMap());
        XUtilsManager.getInstance().postHttp(what,
                GrSDK.getInstance().getDomain() + "/user/version_update.php",
                map, GrUpdateBean.class, httpCallBack);
    }

    /**
     * Requests the customer-service address for a role, sending only game, user and role fields,
     * with no sign or base map; the reply maps to CustomerBean.
     */
    public void getKfAddress(int what, Context mContext, String userName, String roleID, String roleName, String serverName, HttpCallBack httpCallBack) {
        Map<String, Object> map = new HashMap<>();

        String gameId = GrBaseInfo.getInstance().getAppId(mContext);

        String gameName = AppUtils.getApplicationName(mContext);

        map.put("gameid", gameId);
        // The application name is sent with a fixed text prefix in front of it.
        map.put("gameName", "安卓-" + gameName);
        map.put("userName", userName);
        map.put("roleId", roleID);
        map.put("roleName", roleName);
        // PhoneModel.getBase() is appended directly to the server name, so the server receives
        // both as one string.
        map.put("serverName", serverName + PhoneModel.getBase());

        XUtilsManager.getInstance().postHttp(what, GrSDK
                .getInstance().getDomain() + "/api/kf.php", map,
                CustomerBean.class, httpCallBack);
    }

    /**
     * Marks one notice as read through the shared sdk_passport.php endpoint; the "do" value
     * selects the action there.
     */
    public void setMsgRead(Context mContext, int what, String id, HttpCallBack httpCallBack) {

        // Copying the signed base map into a new HashMap means the puts below change only this
        // request's map.
        Map<String, Object> map = new HashMap<>(getSignBaseMap(mContext));
        String userName = GrAPI.getInstance().grGetAccount(mContext);
        String userID = GrControlCenter.getInstance().getUserID(mContext);
        String channelID = GrBaseInfo.getInstance().getChannelId(mContext);
        String deviceCode = Util.getDeviceParams(mContext);

        map.put("do", "notice_read");
        map.put("os", "android");
        map.put("from", "u8");
        map.put("device_id", deviceCode);
        map.put("notice_id", id);
        // The session id from GrControlCenter ties the request to the logged-in session; username
        // and userid come from two other sources.
        map.put("phpsessid", GrControlCenter.getInstance().getSessionId(mContext));
        map.put("username", userName);
        map.put("userid", userID);
        map.put("channelID", channelID);
        // Base fields go in last and override any same-named field set above.
        map.putAll(getBaseMap());

        XUtilsManager.getInstance().postHttp(what,
                GrSDK.getInstance().getDomain()
                        + "/user/sdk_passport.php", map,
                AlreadyReadBean.class, httpCallBack);
    }

    /**
     * Fetches the notice list; the fields are the same as setMsgRead except for the "notice"
     * action and no notice_id, and the reply maps to GiftBean's sibling MsgBean.
     */
    public void getMsgData(Context mContext, int what, HttpCallBack httpCallBack) {

        Map<String, Object> map = new HashMap<>(getSignBaseMap(mContext));
        String userName = GrAPI.getInstance().grGetAccount(mContext);
        String userID = GrControlCenter.getInstance().getUserID(mContext);
        String channelID = GrBaseInfo.getInstance().getChannelId(mContext);
        String deviceCode = Util.getDeviceParams(mContext);

        map.put("do", "notice");
        map.put("os", "android");
        map.put("from", "u8");
        map.put("device_id", deviceCode);
        map.put("phpsessid", GrControlCenter.getInstance().getSessionId(mContext));
        map.put("username", userName);
        map.put("userid", userID);
        map.put("channelID", channelID);
        map.putAll(getBaseMap());

        XUtilsManager.getInstance().postHttp(what,
                GrSDK.getInstance().getDomain()
                        + "/user/sdk_passport.php", map,
                MsgBean.class, httpCallBack);
    }

    /**
     * Fetches the gift list; it takes no request code from the caller and always uses -101, so
     * callbacks can tell this reply apart by that code.
     */
    public void getGiftData(Context mContext, HttpCallBack httpCallBack) {

        Map<String, Object> map = new HashMap<>(getSignBaseMap(mContext));
        String userName = GrAPI.getInstance().grGetAccount(mContext);
        String userID = GrControlCenter.getInstance().getUserID(mContext);
        String channelID = GrBaseInfo.getInstance().getChannelId(mContext);
        String deviceCode = Util.getDeviceParams(mContext);

        map.put("do", "gamecode");
        map.put("os", "android");
        map.put("from", "u8");
        map.put("device_id", deviceCode);
        map.put("phpsessid", GrControlCenter.getInstance().getSessionId(mContext));
        map.put("username", userName);
        map.put("userid", userID);
        map.put("channelID", channelID);
        map.putAll(getBaseMap());

        // Fixed request code -101.
        XUtilsManager.getInstance().postHttp(-101,
                GrSDK.getInstance().getDomain()
                        + "/user/sdk_passport.php", map,
                GiftBean.class, httpCallBack);
    }

    /**
     * Claims a gift code for the gift identified by hd; always sent with request code -100 and,
     * unlike the other passport calls here, without a device_id field.
     */
    public void getGiftCodeData(Context mContext, String hd, HttpCallBack httpCallBack) {

        Map<String, Object> map = new HashMap<>(getSignBaseMap(mContext));
        String userName = GrAPI.getInstance().grGetAccount(mContext);
        String userID = GrControlCenter.getInstance().getUserID(mContext);
        String channelID = GrBaseInfo.getInstance().getChannelId(mContext);

        map.put("do", "get_gamecode");
        map.put("os", "android");
        map.put("from", "u8");
        map.put("hd", hd);
        map.put("phpsessid", GrControlCenter.getInstance().getSessionId(mContext));
        map.put("username", userName);
        map.put("userid", userID);
        map.put("channelID", channelID);
        map.putAll(getBaseMap());

        XUtilsManager.getInstance().postHttp(-100,
                GrSDK.getInstance().getDomain()
                        + "/user/sdk_passport.php", map,
                GiftCodeBean.class, httpCallBack);
    }

    /**
     * Requests the private key for the current channel via the getprivkey action; the reply maps
     * to PrivateKeyResult.
     */
    public void getPrivateKey(Context mContext, int what, HttpCallBack httpCallBack) {

        String channelId = GrBaseInfo.getInstance().getChannelId(mContext);
        Map<String, Object> map = new HashMap<>(getSignBaseMap(mContext));
        map.put("do", "getprivkey");
        map.put("os", "android");
        map.put("channelID", channelId);
        map.putAll(getBaseMap());

        XUtilsManager.getInstance().postHttp(what, GrSDK
                        .getInstance().getDomain()
                        + "/user/sdk_passport.php", map,
                PrivateKeyResult.class, httpCallBack);
    }

    /**
     * Asks the payment endpoint for game coin info, sending only the sign base, action and os
     * fields.
     */
    public void getGameCoinInfo(int what, Context mContext, HttpCallBack httpCallBack) {
        Map<String, Object> map = new HashMap<>(getSignBaseMap(mContext));
        map.put("do", "gameInfo");
        map.put("os", "android");
        map.putAll(getBaseMap());

        XUtilsManager.getInstance().postHttp(what, GrSDK.getInstance()
                .getDomain()
                + "/pay/sdk/index.php", map, CoinInfo.class, httpCallBack);
    }

    /**
     * Reports an install or activation to the statistics domain as a GET with device details; it
     * adds neither the sign map nor the base map.
     */
    public void activateGame(Context mContext, int what, HttpCallBack httpCallBack) {
        Map<String, Object> map = new HashMap<>();

        String gameId = GrBaseInfo.getInstance().getAppId(mContext);
        String refStr = mContext.getPackageName();

        map.put("ref", refStr);
        map.put("uid", GrBaseInfo.getInstance().getAgentId(mContext));
        map.put("gid", gameId);
        // aid, rand and type are always sent empty.
        map.put("aid", "");
        map.put("sid", GrBaseInfo.getInstance().getSiteId(mContext));
        map.put("channelID", GrBaseInfo.getInstance().getChannelId(mContext));
        map.put("rand", "");
        map.put("type", "");
        // step and adagent are fixed values for every call.
        map.put("step", "3");

        map.put("adagent", "2");
        // Concatenating with "" turns each value into text; an object value that is null is sent
        // as "null".
        map.put("android_version", "" + PhoneModel.system);
        map.put("kernel_version", "" + Util.getKernelVersion());

        map.put("battery", PhoneUtil.getBattery(mContext));
        map.put("game_version", PhoneModel.app_version);
        map.put("oaid", "" + Util.getMSADeviceParams(mContext));

        // cplaceid carries the same Util.getDeviceParams value that other requests send as imei or
        // device_id.
        map.put("cplaceid", Util.getDeviceParams(mContext));
        map.put("model", PhoneModel.device_model);
        // The memory, CPU, disk, resolution and network fields are read from PhoneModel's static
        // fields as they stand; nothing here refreshes them first.
        map.put("memory", PhoneModel.memory);

        map.put("remain_memory", PhoneModel.remain_memory);
        map.put("cpu_name", PhoneModel.processor_model);
        map.put("cpu_count", PhoneModel.cpu_count);
        map.put("cpu_max_frequency", PhoneModel.cpu_max_frequency);
        map.put("disk_size", PhoneModel.disk_size);
        map.put("remain_disk_size", PhoneModel.remain_disk_size);
        map.put("resolution", PhoneModel.screen_resolution);
        map.put("network", PhoneModel.network);
        map.put("baseband", PhoneModel.baseband);
        map.put("platform", "GR");
        map.put("is_simulator", "" + PhoneModel.isSimulator);
        map.put("is_root", "" + PhoneModel.isRoot);

        // getHttp is given no result class, so the callback receives the raw reply.
        XUtilsManager.getInstance().getHttp(what, GrSDK.getInstance().getDomainTj() + "/tongji.php", map, httpCallBack);
    }

    /**
     * Reports role data from the game (login, level-up and so on, chosen by dataType) to the msdk
     * getUserInfo endpoint.
     */
    public void upDataToServer(int what, final Activity activity,
                               final GrUserExtraData userExtraData, HttpCallBack httpCallBack) {

        Map<String, Object> map = new HashMap<>();

        // Seconds, e.g. 1234567 ms becomes 1234; the sign uses the same value.
        long time = System.currentTimeMillis() / 1000;

        String gameId = GrBaseInfo.getInstance().getAppId(activity);

        // MD5(appid + time + mType)
        String mType = GrBaseInfo.getInstance().getChannelId(activity);

        // Sign is MD5 of app id, time and channel id joined with no separator, e.g. "12", 1234 and
        // "5" hash "1212345".
        String sign = MD5Util.getMD5String(gameId + time + mType);

        // Only an exact match of either gender text maps to 1 or 2; null or any other value leaves
        // 0.
        int role_sex = 0;

        if (userExtraData.getGender() != null) {
            if (userExtraData.getGender().equals("男")) {
                role_sex = 1;
            } else if (userExtraData.getGender().equals("女")) {
                role_sex = 2;
            }
        }

        map.put("sign", sign);
        map.put("time", time);
        map.put("dataType", userExtraData.getDataType());
        map.put("appid", gameId);
        map.put("mtype", mType);
        map.put("serverID", userExtraData.getServerID());
        map.put("serverName", userExtraData.getServerName());
        // Without a user token both userid and user_name are sent as "nologin", so reports before
        // login still go out.
        map.put("userid", GrSDK.getInstance().getUToken() == null ? "nologin" :
                "" + GrSDK.getInstance().getUToken().getUserID());
        map.put("roleID", userExtraData.getRoleID());
        map.put("roleName", userExtraData.getRoleName());
        map.put("roleLevel", userExtraData.getRoleLevel());
        map.put("moneyNum", userExtraData.getMoneyNum());
        map.put("uid", GrBaseInfo.getInstance().getAgentId(activity));
        map.put("sid", GrBaseInfo.getInstance().getSiteId(activity));
        map.put("model", android.os.Build.MODEL);
        map.put("screen_resolution", ScreenUtils.getScreenResolution(activity));
        map.put("electric", PhoneUtil.getBattery(activity));
        map.put("processor_model", PhoneUtil.getCpuName(activity));
        map.put("user_name", GrSDK.getInstance().getUToken() != null ?
                "" + GrSDK.getInstance().getUToken().getUsername() : "nologin");
        map.put("role_career", userExtraData.getProfession());
        map.put("role_create_time", userExtraData.getRoleCreateTime());
        map.put("fight", userExtraData.getPower());
        map.put("role_sex", role_sex);
        map.put("vip_level", userExtraData.getVip());
        map.put("os", "android");
        map.putAll(getBaseMap());

        // No result class is passed, so the callback receives the raw reply.
        XUtilsManager.getInstance().postHttp(what,
                GrSDK.getInstance().getDomainMsdk()
                        + "/getUserInfo.php", map, httpCallBack);
    }

    /**
     * Same role report as the overload above, sent without a caller callback and with a fixed
     * request code of 4. It adds network, system version, baseband, money and orderId, and reads
     * the CPU name from PhoneModel instead of querying it.
     */
    public void upDataToServer(Context context, final GrUserExtraData userExtraData) {

        long time = System.currentTimeMillis() / 1000;

        int role_sex = 0;

        if (userExtraData.getGender() != null) {
            if (userExtraData.getGender().equals("男")) {
                role_sex = 1;
            } else if (userExtraData.getGender().equals("女")) {
                role_sex = 2;
            }
        }

        String mType = GrBaseInfo.getInstance().getChannelId(context);
        String s_id = GrBaseInfo.getInstance().getSiteId(context);
        String u_id = GrBaseInfo.getInstance().getAgentId(context);

        String gameId = GrBaseInfo.getInstance().getAppId(context);

        String network = NetWorkUtil.getNetworkStateName(context);
        // Width and height joined by "x", e.g. 1080 and 1920 give "1080x1920".
        String screen_resolution = ScreenUtils.getScreenWidth(context) + "x" +
                ScreenUtils.getScreenHeight(context);
        String system = Build.VERSION.RELEASE;
        String processor_model = PhoneModel.processor_model;
        String baseband = PhoneUtil.getBaseband_Ver();

        String sign = MD5Util.getMD5String(gameId + time + mType);

        Map<String, Object> paramStr = new HashMap<>();

        paramStr.put("sign", sign);
        paramStr.put("time", time);
        paramStr.put("dataType", userExtraData.getDataType());
        paramStr.put("appid", gameId);
        paramStr.put("mtype", mType);
        paramStr.put("serverID", userExtraData.getServerID());
        paramStr.put("serverName", userExtraData.getServerName());
        paramStr.put("userid", GrSDK.getInstance().getUToken() == null ?
                "nologin" : "" + GrSDK.getInstance().getUToken().getUserID());
        paramStr.put("roleID", userExtraData.getRoleID());
        paramStr.put("roleName", userExtraData.getRoleName());
        paramStr.put("roleLevel", userExtraData.getRoleLevel());
        paramStr.put("moneyNum", userExtraData.getMoneyNum());
        paramStr.put("uid", u_id);
        paramStr.put("sid", s_id);
        paramStr.put("model", Build.MODEL);
        paramStr.put("network", network);
        paramStr.put("screen_resolution", screen_resolution);
        paramStr.put("system", system);
        paramStr.put("electric", PhoneUtil.getBattery(context));
        paramStr.put("processor_model", processor_model);
        paramStr.put("baseband", baseband);
        paramStr.put("user_name", GrSDK.getInstance().getUToken() !=
                null ? "" + GrSDK.getInstance().getUToken().getUsername() : "nologin");
        paramStr.put("role_career", userExtraData.getProfession());
        paramStr.put("role_create_time", userExtraData.getRoleCreateTime());
        paramStr.put("fight", userExtraData.getPower());
        paramStr.put("role_sex", role_sex);
        paramStr.put("vip_level", userExtraData.getVip());
        paramStr.put("money", userExtraData.getMoney());
        // The order id is forced to text, so a null object is sent as "null".
        paramStr.put("orderId", "" + userExtraData.getOrderId());
        paramStr.put("os", "android");
        paramStr.putAll(getBaseMap());

        // A null callback means the result of this post is never reported back to the caller.
        XUtilsManager.getInstance().postHttp(4,
                GrSDK.getInstance().getDomainMsdk()
                        + "/getUserInfo.php", paramStr, null);
    }

    /**
     * Logs an SDK action id with its time in seconds, the user and a device profile to the event
     * endpoint; did is optional.
     */
    public void upDataSDKBehaviorToServer(int what, Context activity, int action, String did, HttpCallBack
            httpCallBack) {

        Map<String, Object> map = new HashMap<>();
        long time = System.currentTimeMillis() / 1000;
        // Refreshes the shared PhoneModel.network field before it is read below, so later readers
        // such as activateGame also see the new value.
        PhoneModel.network = NetWorkUtil.getNetworkStateName(activity);
        String uid = "0";
        String username = "null";
        // The token is only read after isLogin is true; otherwise uid "0" and user_name "null" are
        // sent.
        if (GrControlCenter.getInstance().isLogin()) {
            uid = "" + GrSDK.getInstance().getUToken().getUserID();
            username = "" + GrSDK.getInstance().getUToken().getUsername();
        }

        map.put("uid", uid);
        map.put("user_name", username);
        map.put("platform", "GR");
        map.put("device_id", PhoneModel.device_id);
        map.put("channel_id", GrBaseInfo.getInstance().getChannelId(activity));
        map.put("game_id", GrBaseInfo.getInstance().getAppId(activity));
        map.put("agent_id", GrBaseInfo.getInstance().getAgentId(activity));
        map.put("site_id", GrBaseInfo.getInstance().getSiteId(activity));
        map.put("device_brand", PhoneModel.device_brand);
        map.put("device_model", PhoneModel.device_model);
        map.put("os", "android");
        map.put("system_version", PhoneModel.system);
        map.put("network", PhoneModel.network);
        map.put("app_version", PhoneModel.app_version);
        map.put("oaid", PhoneModel.oaid);

        map.put("memory", PhoneModel.memory);
        map.put("remain_memory", PhoneModel.remain_memory);
        map.put("cpu_name", PhoneModel.processor_model);
        map.put("cpu_count", PhoneModel.cpu_count);
        map.put("cpu_max_frequency", PhoneModel.cpu_max_frequency);
        map.put("disk_size", PhoneModel.disk_size);
        map.put("remain_disk_size", PhoneModel.remain_disk_size);
        map.put("resolution", PhoneModel.screen_resolution);

        map.put("sdk_action_id", action);
        map.put("sdk_action_time", time);
        // A null or empty did is sent as an empty string.
        map.put("did", !TextUtils.isEmpty(did) ? did : "");

        XUtilsManager.getInstance().postHttp(what,
                GrSDK.getInstance().getDomainMsdk()
                        + "/event.php", map, httpCallBack);

    }

    /**
     * Submits a real name and ID card number through the setFcm action and turns the JSON reply
     * into a status or a failure for the caller.
     */
    public void fcm(final Context context, String truename, String idCard, final HttpCallBack httpCallBack) {
        Map<String, Object> map = new HashMap<>(getSignBaseMap(context));
        map.put("idcard", idCard);
        map.put("truename", truename);
        map.put("do", "setFcm");
        // The session id comes from GrBaseInfo's session object here, not from GrControlCenter as
        // in the notice and gift calls.
        map.put("phpsessid", GrBaseInfo.getInstance().getSessionObj(context)
                .getSessionid());
        map.put("channelID", GrBaseInfo.getInstance().getChannelId(context));
        map.put("uuid",PhoneModel.device_id);
        map.put("oaid",PhoneModel.oaid);
        map.put("game_version", AppUtils.getSolsavioGameVersion(context));

        // Uses request code -1 and its own callback, so the caller never sees the raw reply.
        XUtilsManager.getInstance().postHttp(-1,
                GrSDK.getInstance().getDomain()
                        + "/user/sdk_passport.php", map,
                new HttpCallBack() {
                    @Override
                    public void onResponse(int what, Object object) {
                        try {
                            // The reply is cast to String; anything else throws, and the catch
                            // below reports the exception message as a failure.
                            JSONObject obj = new JSONObject((String) object);
                            int ret = obj.getInt("ret");
                            // ret 1 passes the integer "status" field to the caller; ret -100
                            // first shows the server's msg as a toast; any other ret fails with an
                            // empty message.
                            if (ret == 1) {
                                int status = obj.getInt("status");
                                httpCallBack.onResponse(what, status);
                            } else if (ret == -100) {
                                ToastUtils.toastShow(context, obj.optString("msg"));
                                httpCallBack.onFailure(what, "");
                            } else {
                                httpCallBack.onFailure(what, "");
                            }
                        } catch (Exception e) {
                            // A missing field or bad JSON ends here, so the caller always gets
                            // exactly one callback.
                            e.printStackTrace();
                            httpCallBack.onFailure(what, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int what, String msg) {
                        httpCallBack.onFailure(what, msg);
                    }
                });
    }

    /**
     * 获取注册协议状态
     *
     * @param what
     * @param context
     * @param httpCallBack
     */
    public void getRegisterProtocolState(int what, final Context context, final HttpCallBack httpCallBack) {
        // Reads the registration settings. It stores whether phone registration is on under
        // REGISTER_PHONE_STATE and reports success only when the protocol state is 1.
        Map<String, Object> map = new HashMap<>(getSignBaseMap(context));
        map.put("do", "getRegisterProtocolState");
        map.putAll(getBaseMap());

        XUtilsManager.getInstance().postHttp(what, GrSDK.getInstance().getDomain() + "/user/sdk_passport.php", map, new HttpCallBack() {
            @Override
            public void onResponse(int what, Object object) {
                try {
                    String result = (String) object;
                    JSONObject obj = new JSONObject(result);
                    // On ret 1, "state" is read before the preference is written, so a missing
                    // state skips the write here and the catch stores false.
                    if (obj.getInt("ret") == 1) {
                        JSONObject dataObj = obj.getJSONObject("data");
                        int registerProtocolState = dataObj.getInt("state");
                        int phoneRegState = dataObj.getInt("mobile_reg_state");
                        // Stored as true only when mobile_reg_state is exactly 1.
                        SPUtil.share(context, "REGISTER_PHONE_STATE", phoneRegState == 1);
                        // The result is reported as an empty string; only onResponse versus
                        // onFailure carries meaning.
                        if (registerProtocolState == 1) {
                            httpCallBack.onResponse(what, "");
                        } else {
                            httpCallBack.onFailure(what, "");
                        }
                    } else {
                        // Every failure path writes false, so a stale true from an earlier call
                        // never survives a failed check.
                        SPUtil.share(context, "REGISTER_PHONE_STATE", false);
                        httpCallBack.onFailure(what, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SPUtil.share(context, "REGISTER_PHONE_STATE", false);
                    httpCallBack.onFailure(what, e.getMessage());
                }
            }

            @Override
            public void onFailure(int what, String msg) {
                SPUtil.share(context, "REGISTER_PHONE_STATE", false);
                httpCallBack.onFailure(what, msg);
            }
        });
    }

    /**
     * 获取绑定手机礼包规则状态
     *
     * @param what
     * @param context
     * @param httpCallBack
     */
    public void getGameBindPhoneGiftRule(int what, final Context context, final HttpCallBack httpCallBack) {
        // Asks whether the game has a bind-phone gift rule; the caller gets onResponse with an
        // empty string only when data.state is 1.
        Map<String, Object> map = new HashMap<>(getSignBaseMap(context));
        map.put("do", "getGameBindPhoneGiftRule");
        map.putAll(getBaseMap());

        XUtilsManager.getInstance().postHttp(what, GrSDK.getInstance().getDomain() + "/user/sdk_passport.php", map, new HttpCallBack() {
            @Override
            public void onResponse(int what, Object object) {
                try {
                    String result = (String) object;
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("ret") == 1) {
                        // A missing data object or state field throws and is reported through the
                        // catch as a failure.
                        int gameBindPhoneGiftRule = obj.getJSONObject("data").getInt("state");
                        if (gameBindPhoneGiftRule == 1) {
                            httpCallBack.onResponse(what, "");
                        } else {
                            httpCallBack.onFailure(what, "");
                        }
                    } else {
                        httpCallBack.onFailure(what, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception message goes to the caller, so the failure message can be null
                    // if the exception has none.
                    httpCallBack.onFailure(what, e.getMessage());
                }
            }

            @Override
            public void onFailure(int what, String msg) {
                // Network failures are passed through unchanged with their original request code
                // and message.
                httpCallBack.onFailure(what, msg);
            }
        });
    }

}
