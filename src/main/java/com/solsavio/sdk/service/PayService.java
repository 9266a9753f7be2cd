/*
 * Builds signed form requests for a game payment backend and posts them through XUtilsManager,
 * then reports each outcome to a caller's HttpCallBack. The two upload methods start from the
 * inherited signed base map, add role, order and product fields, and end by merging getBaseMap().
 * The three query methods sign their own small maps. Three of them wrap the caller's callback so
 * the raw response is parsed here into GrPayTypeInfo, GrPayInfo or a success message first. Each
 * method reads account data from GrSDK's user token and app identifiers from GrBaseInfo, so a user
 * must be logged in before any call.
 */
package com.solsavio.sdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.GrPayInfo;
import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.bean.GrPayTypeInfo;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.bean.PhoneModel;
import com.solsavio.sdk.bean.RechargeBean;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.imp.XUtilsManager;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.utils.AppUtils;
import com.solsavio.sdk.utils.MD5Util;
import com.solsavio.sdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付
 *
 */
public class PayService extends BaseService {

    /**
     * Single shared instance, created lazily by getInstance(); the class holds no other state.
     */
    private static PayService instance;

    private PayService() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PayService getInstance() {
        if (instance == null) {
            instance = new PayService();
        }
        return instance;
    }

    /**
     * 支付宝支付
     */
    public void aliPayUpload(Context context, int what, String serverId,String payMoney
            , String orderId,GrUserExtraData userData, GrPayParams params,HttpCallBack httpCallBack) {
        // Channel, user name and uid are read once here and reused below; the uid is turned into a
        // String by appending "".
        String channelId = GrBaseInfo.getInstance().getChannelId(context);
        String userName = GrSDK.getInstance().getUToken().getUsername();
        String uid = GrSDK.getInstance().getUToken().getUserID() + "";

        // Starts from a copy of the inherited signed base map, so later puts add to that copy.
        Map<String, Object> map = new HashMap<String, Object>(getSignBaseMap(context));

        // role_sex stays 0 when userData has no gender or a gender other than the two checked
        // values.
        int role_sex = 0;
        if(userData!=null){
            if(userData.getGender()!=null){
                if (userData.getGender().equals("男")) {
                    role_sex = 1;
                }else if(userData.getGender().equals("女")){
                    role_sex = 2;
                }
            }
            // Role fields are sent only when userData is present; with null userData these keys
            // are left out of the request.
            map.put("role_create_time",userData.getRoleCreateTime());
            map.put("role_sex", role_sex);//1男，2女
            map.put("fight", userData.getPower());//战力
            map.put("role_career", userData.getProfession());
            map.put("moneyNum", userData.getMoneyNum());
        }

        // The "do" value selects the payment route on the server; weChatUpload sends the same
        // endpoint a different value.
        map.put("do", "sdk_heepay_alipay");
        map.put("serverid", serverId);  //区服id
        map.put("os", "android");
        map.put("paymoney", payMoney);
        map.put("channelid", channelId);
        map.put("username", userName);
        map.put("remark_id","0");
        map.put("agentid",GrBaseInfo.getInstance().getAgentId(context));
        map.put("orderid", orderId);
        map.put("placeid", GrBaseInfo.getInstance().getSiteId(context));
        map.put("login_flag", "1");
        // params is dereferenced with no null check, so it must not be null.
        map.put("server_name", params.getServerName());
        map.put("uid", uid);
        map.put("role_name", params.getRoleName());
        map.put("role_id", params.getRoleId());
        map.put("role_level", params.getRoleLevel());
        map.put("vip_level", params.getVip());
        map.put("product_id", params.getProductId());
        map.put("cp_order_id", params.getExtension());
        map.put("product_name", params.getProductName());
        map.put("product_desc", params.getProductDesc());
        // Merged last, so any getBaseMap() key that shares a name with an entry above replaces
        // that entry.
        map.putAll(getBaseMap());
        // RechargeBean.class is passed as the response type, and the caller's callback is handed
        // over unchanged.
        XUtilsManager.getInstance().postHttp(what, GrSDK.getInstance().getDomain() + "/pay/sdk/index.php", map, RechargeBean.class, httpCallBack);
    }

    /**
     * 微信支付
     */
    public void weChatUpload(Context context, int what, String serverId,String payMoney
            , String orderId,GrUserExtraData userData, GrPayParams params,HttpCallBack httpCallBack) {
        // Same flow as aliPayUpload; only the "do" value, the money key name and the absent
        // remark_id differ.
        String channelId = GrBaseInfo.getInstance().getChannelId(context);
        String userName = GrSDK.getInstance().getUToken().getUsername();
        String uid = GrSDK.getInstance().getUToken().getUserID() + "";

        Map<String, Object> map = new HashMap<String, Object>(getSignBaseMap(context));

        int role_sex = 0;
        if(userData!=null){
            if(userData.getGender()!=null){
                if (userData.getGender().equals("男")) {
                    role_sex = 1;
                }else if(userData.getGender().equals("女")){
                    role_sex = 2;
                }
            }
            map.put("role_create_time",userData.getRoleCreateTime());
            map.put("role_sex", role_sex);//1男，2女
            map.put("fight", userData.getPower());//战力
            map.put("role_career", userData.getProfession());
            // The currency amount goes under "remain_currency" here, while aliPayUpload sends it
            // as "moneyNum".
            map.put("remain_currency", userData.getMoneyNum());
        }

        map.put("do", "wap_xw");
        map.put("serverid", serverId);  //区服id
        map.put("os", "android");
        map.put("paymoney", payMoney);
        map.put("channelid", channelId);
        map.put("username", userName);
        map.put("agentid",GrBaseInfo.getInstance().getAgentId(context));
        map.put("orderid", orderId);
        map.put("placeid", GrBaseInfo.getInstance().getSiteId(context));
        map.put("login_flag", "1");
        map.put("server_name", params.getServerName());
        map.put("uid", uid);
        map.put("role_name", params.getRoleName());
        map.put("role_id", params.getRoleId());
        map.put("role_level", params.getRoleLevel());
        map.put("vip_level", params.getVip());
        map.put("product_id", params.getProductId());
        map.put("cp_order_id", params.getExtension());
        map.put("product_name", params.getProductName());
        map.put("product_desc", params.getProductDesc());
        // Merged last, as in aliPayUpload, so base map keys win over same-named entries above.
        map.putAll(getBaseMap());
        XUtilsManager.getInstance().postHttp(what, GrSDK.getInstance().getDomain() + "/pay/sdk/index.php", map, RechargeBean.class, httpCallBack);
    }

    /**
     * 获取充值平台标识
     */
    public void getChargePlatformFlag(Context context, int what, String loginPlatformFlag,HttpCallBack httpCallBack) {
        try {
            // Seconds since the epoch; both the sign and the "time" field use this value.
            long time = System.currentTimeMillis() / 1000;
            String appId = GrBaseInfo.getInstance().getAppId(context);

            String platform = GrBaseInfo.getInstance().getChannelId(context);

            // Concatenating with "" turns a missing meta-data value into the text "null" rather
            // than a null reference.
            String channelKey = "" + Util.getStringFromMetaData(context, "SOLSAVIO_CHANNEL_KEY");
            String gameVersion = AppUtils.getSolsavioGameVersion(context);
            // Plain concatenation with no separators, for example appId "10", time 1000 and
            // platform "3" give the MD5 of "1010003".
            String sign = MD5Util.getMD5String(appId + time + platform);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("sign", sign);
            map.put("do", "pay");
            map.put("appid",appId);//游戏id
            map.put("platform",platform);
            map.put("time",time);
            map.put("uname", GrSDK.getInstance().getUToken().getUsername());
            map.put("agent_id",GrBaseInfo.getInstance().getAgentId(context));
            map.put("site_id",GrBaseInfo.getInstance().getSiteId(context));
            map.put("channelkey",channelKey);
            map.put("gameVersion",gameVersion);
            map.put("login_flag", loginPlatformFlag);
            map.put("uuid",Util.getDeviceParams(context));
            map.put("oaid",Util.getMSADeviceParams(context));
            // The caller's callback is wrapped so the JSON body is parsed into a GrPayTypeInfo
            // before it reaches the caller.
            XUtilsManager.getInstance().postHttp(what, GrSDK.getInstance().getDomain() + "/user/state.php", map, new HttpCallBack() {
                @Override
                public void onResponse(int what, Object result) {
                    String data = (String) result;
                    if(!TextUtils.isEmpty(data)){
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String ret = jsonObject.optString("result");
                            // If "payinfo" is absent, optJSONObject returns null and the optInt
                            // call below throws; the catch turns that into onFailure.
                            JSONObject payInfoObject = jsonObject.optJSONObject("payinfo");
                            int hide_alipay = payInfoObject.optInt("hide_alipay");
                            int hide_wx = payInfoObject.optInt("hide_wx");
                            // ratio, isalipay and alipay_way come from the top-level object, while
                            // the hide_* flags come from "payinfo"; ratio defaults to 100 when
                            // missing.
                            int ratio = jsonObject.optInt("ratio",100);
                            int isalipay = jsonObject.optInt("isalipay");
                            int hide_union_pay = payInfoObject.optInt("hide_union_pay");
                            int alipay_way = jsonObject.optInt("alipay_way");
                            GrPayTypeInfo info = new GrPayTypeInfo();
                            info.setRet(ret);
                            info.setRatio(ratio);
                            info.setIsalipay(isalipay);
                            info.setHide_alipay(hide_alipay);
                            info.setHide_wx(hide_wx);
                            info.setHide_union_pay(hide_union_pay);
                            info.setAlipay_way(alipay_way);
                            httpCallBack.onResponse(what, info);
                        } catch (Exception e) {
                            e.printStackTrace();
                            httpCallBack.onFailure(what,e.getMessage());
                        }
                    }else{
                        // An empty body is reported as a failure with an empty message.
                        httpCallBack.onFailure(what,"");
                    }
                }

                @Override
                public void onFailure(int what, String msg) {
                    httpCallBack.onFailure(what,msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Catches errors thrown while building or posting the request, so the caller gets
            // onFailure instead of an exception.
            httpCallBack.onFailure(what,e.getMessage());
        }
    }

    /**
     * 获取厂商订单号
     */
    public void getThirdOrderId(Context context, int what, String extension, HttpCallBack httpCallBack) {
        try {
            long time = System.currentTimeMillis() / 1000;
            String appId = GrBaseInfo.getInstance().getAppId(context);
            String appKey = GrBaseInfo.getInstance().getAppKey(context);
            String channelid = GrBaseInfo.getInstance().getChannelId(context);
            String gameVersion = AppUtils.getSolsavioGameVersion(context);
            // The sign joins key=value pairs with no separators and appends the app key, for
            // example appId 5, channel 2, extension "x" and key "k" give the MD5 of
            // "appID=5channelID=2extension=xk".
            String sign = MD5Util.getMD5String("appID=" + appId+ "channelID=" + channelid
                    + "extension=" + extension + appKey);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("sign", sign);
            map.put("appID", appId);//游戏id
            map.put("channelID",channelid);
            map.put("extension",extension);
            map.put("version",gameVersion );
            map.put("time",time);
            map.put("os", "android");
            map.put("remark_id","0");
            map.put("user_name", GrSDK.getInstance().getUToken().getUsername());
            map.put("agent_id",GrBaseInfo.getInstance().getAgentId(context));
            map.put("site_id",GrBaseInfo.getInstance().getSiteId(context));
            // The device id is read from the static PhoneModel field, not from
            // Util.getDeviceParams as in getChargePlatformFlag.
            map.put("uuid", PhoneModel.device_id);
            map.put("game_version",gameVersion);
            // Merged last, so base map keys override same-named entries above.
            map.putAll(getBaseMap());
            XUtilsManager.getInstance().postHttp(what, GrSDK.getInstance().getDomain() + "/pay/sdk/getOrderID.php", map, new HttpCallBack() {
                @Override
                public void onResponse(int what, Object result) {
                    String data = (String) result;
                    // Only a body that starts with "{" is parsed; anything else, such as an HTML
                    // error page, is reported as a failure.
                    if(!TextUtils.isEmpty(data) && data.startsWith("{")){
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String ret = jsonObject.optString("ret");

                            GrPayInfo info = new GrPayInfo();
                            info.setRet(ret);
                            info.setMsg(jsonObject.optString("msg"));

                            // ret "1" means an order was created: "data" holds a JSON string that
                            // is parsed a second time for orderID, paid_amount, discount and ext.
                            if(ret.equals("1")){
                                JSONObject dataJson = new JSONObject(jsonObject.optString("data"));
                                String orderID = dataJson.optString("orderID");
                                String paidAmount = dataJson.optString("paid_amount");
                                String discount = dataJson.optString("discount");
                                String ext = dataJson.optString("ext");
                                info.setOrderId(orderID);
                                info.setExtension(ext);
                                info.setDiscount(discount);
                                info.setPaidAmount(paidAmount);
                            }else if(ret.equals("0")){
                                // getInt throws if "popup" is missing, which the catch below
                                // reports as a failure; any other ret value passes on a GrPayInfo
                                // holding only ret and msg.
                                info.setPopup(jsonObject.getInt("popup"));
                            }

                            // The caller still gets onResponse when ret is not "1", so it must
                            // check getRet() itself.
                            httpCallBack.onResponse(what, info);
                        } catch (Exception e) {
                            e.printStackTrace();
                            httpCallBack.onFailure(what,e.getMessage());
                        }
                    }else{
                        httpCallBack.onFailure(what,"");
                    }
                }

                @Override
                public void onFailure(int what, String msg) {
                    httpCallBack.onFailure(what,msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            httpCallBack.onFailure(what,e.getMessage());
        }
    }


    /**
     * 获取订单支付状态
     */
    public void getOrderPayState(Context context, int what, String orderId, final HttpCallBack httpCallBack) {
        try {
            // Milliseconds here, unlike the seconds used by the other signed requests; the server
            // side must expect this unit.
            long time = System.currentTimeMillis();
            String gameId = GrBaseInfo.getInstance().getAppId(context);
            // The order id, time, game id and a fixed suffix are concatenated, hashed, and
            // lowercased before sending.
            String sign = MD5Util.getMD5String(orderId + time + gameId + "YOUR_SIGN_SALT").toLowerCase();

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("sign", sign);
            map.put("orderid", orderId);
            map.put("time", time);
            map.put("game_id", gameId);
            map.putAll(getBaseMap());
            XUtilsManager.getInstance().postHttp(what, GrSDK.getInstance().getDomain() + "/api/get_order_state.php", map, new HttpCallBack() {
                @Override
                public void onResponse(int what, Object result) {
                    String data = (String) result;
                    if(!TextUtils.isEmpty(data) && data.startsWith("{")){
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int ret = jsonObject.optInt("ret");
                            int state = jsonObject.optInt("state");
                            String msg = jsonObject.optString("msg");
                            // Success needs both ret and state equal to 1; onResponse then
                            // receives the server's msg String rather than a parsed bean.
                            if(ret==1 && state==1){
                                httpCallBack.onResponse(what,msg);
                            }else{
                                // Any other ret or state, including missing keys read as 0, goes
                                // to onFailure with the server message.
                                httpCallBack.onFailure(what,msg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            httpCallBack.onFailure(what,e.getMessage());
                        }
                    }else{
                        httpCallBack.onFailure(what,"");
                    }
                }

                @Override
                public void onFailure(int what, String msg) {
                    httpCallBack.onFailure(what,msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            httpCallBack.onFailure(what,e.getMessage());
        }
    }

    /**
     * Sends the same signed request as the overload above but passes the caller's callback
     * straight through, so the caller gets the raw response unparsed, and with no try block any
     * exception here propagates to the caller.
     */
    public void getOrderPayState(Context context, String orderId, final HttpCallBack httpCallBack) {
        long time = System.currentTimeMillis();
        String gameId = GrBaseInfo.getInstance().getAppId(context);
        String sign = MD5Util.getMD5String(orderId + time + gameId + "YOUR_SIGN_SALT").toLowerCase();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sign", sign);
        map.put("orderid", orderId);
        map.put("time", time);
        map.put("game_id", gameId);
        map.putAll(getBaseMap());
        // The request code is fixed at -997, so callers sharing a callback can tell this response
        // apart by its what value.
        XUtilsManager.getInstance().postHttp(-997, GrSDK.getInstance().getDomain() + "/api/get_order_state.php", map, httpCallBack);
    }
}
