/*
 * Builds signed payment-order requests for several payment routes and posts them all to the shared
 * /pay/sdk/index.php endpoint through XUtilsManager. Each upload method reads app, agent and site
 * identifiers from GrBaseInfo for the current GrSDK context and signs the appId with the current
 * time via MD5Util. It then fills a parameter map with a route-specific "do" value and merges in
 * device details from getBaseMap. The web variants also take the user name and uid from the stored
 * session and pass a bean type for the response. One shared instance comes from getInstance, and
 * the upload methods are synchronized on it.
 */
package com.solsavio.gamesdk.service;

import com.solsavio.gamesdk.bean.AlipayOrderResult;
import com.solsavio.gamesdk.bean.GrTransferInfo;
import com.solsavio.gamesdk.bean.RechargeWebJavaBean;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.PhoneModel;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.imp.XUtilsManager;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.BaseService;
import com.solsavio.sdk.utils.MD5Util;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 支付相关
 *
 */
public class GrPayService extends BaseService {
    private static GrPayService instance;

    private GrPayService() {
    }

    /**
     * Creates the instance only while the field is still null, so every later call returns that
     * same object.
     */
    public static GrPayService getInstance() {
        if (instance == null)
            instance = new GrPayService();
        return instance;
    }

    /**
     * 聚合支付宝上传
     */
    public synchronized void aliPayUpload(String serverId, String payMoney, String orderId, String username, HttpCallBack back) {

        // Read once so the signed string and the "time" parameter carry the same timestamp;
        // reading the clock twice could make them differ.
        long time = System.currentTimeMillis();
        String appId = GrBaseInfo.getInstance().getAppId(GrSDK.getInstance().getContext());
        // The appId is placed inside a fixed format string and the millisecond time is appended as
        // text, e.g. time 1000 adds "1000" after the formatted part; MD5Util hashes the whole
        // string into "sign".
        String signStr = String.format("<SIGN_KEY_PREFIX>#%s#<SIGN_KEY_SUFFIX>", appId)
                + time;
        String sign = MD5Util.getMD5String(signStr);
        Map<String, Object> map = new HashMap<>();
        map.put("sign", sign);
        // "alipay" selects the route on the shared endpoint; the other upload methods differ
        // mainly in this value and in their extra fields.
        map.put("do", "alipay");
        map.put("appid", appId);
        map.put("serverid", serverId);
        map.put("os", "android");
        map.put("paymoney", payMoney);
        map.put("username", username);
        map.put("agentid", GrBaseInfo.getInstance().getAgentId(GrSDK.getInstance().getContext()));
        map.put("orderid", orderId);
        map.put("placeid", GrBaseInfo.getInstance().getSiteId(GrSDK.getInstance().getContext()));
        map.put("time", time);
        // Merged last, so a device key with the same name as a request key would replace it; the
        // keys shown here do not overlap.
        map.putAll(getBaseMap());

        // No result class is given here, unlike the other upload methods, which pass a bean type
        // for the response.
        XUtilsManager.getInstance().postHttp(30, GrSDK.getInstance().getDomain() + "/pay/sdk/index.php", map, back);
    }

    /**
     * 聚合银联上传
     */
    public synchronized void upMpUpload(String serverId, String payMoney, String orderId, String username, HttpCallBack back) {

        long time = System.currentTimeMillis();
        String appId = GrBaseInfo.getInstance().getAppId(GrSDK.getInstance().getContext());
        String signStr = String.format("<SIGN_KEY_PREFIX>#%s#<SIGN_KEY_SUFFIX>", appId)
                + time;
        String sign = MD5Util.getMD5String(signStr);
        Map<String, Object> map = new HashMap<>();
        map.put("sign", sign);
        // Same parameters as aliPayUpload except this "do" value and the AlipayOrderResult
        // response type passed below.
        map.put("do", "unionpay");
        map.put("appid", appId);
        map.put("serverid", serverId);
        map.put("os", "android");
        map.put("paymoney", payMoney);
        map.put("username", username);
        map.put("agentid", GrBaseInfo.getInstance().getAgentId(GrSDK.getInstance().getContext()));
        map.put("orderid", orderId);
        map.put("placeid", GrBaseInfo.getInstance().getSiteId(GrSDK.getInstance().getContext()));
        map.put("time", time);
        map.putAll(getBaseMap());

        XUtilsManager.getInstance().postHttp(29, GrSDK.getInstance().getDomain()
                + "/pay/sdk/index.php", map, AlipayOrderResult.class, back);
    }

    /**
     * 聚合支付宝上传
     */
    public synchronized void aliPayUploadWeb(String serverId, String payMoney, String orderId, int needQrcode, HttpCallBack back) {
        long time = System.currentTimeMillis();
        String appId = GrBaseInfo.getInstance().getAppId(GrSDK.getInstance().getContext());
        String channelId = GrBaseInfo.getInstance().getChannelId(GrSDK.getInstance().getContext());
        // Username and uid come from the session object held by GrBaseInfo rather than from
        // arguments, so that session must exist, since its getters are called directly.
        String username = GrBaseInfo.getInstance().getSessionObj(GrSDK.getInstance().getContext()).getUname();
        String uid = GrBaseInfo.getInstance().getSessionObj(GrSDK.getInstance().getContext()).getUid();
        String signStr = String.format("<SIGN_KEY_PREFIX>#%s#<SIGN_KEY_SUFFIX>", appId)
                + time;
        String sign = MD5Util.getMD5String(signStr);
        Map<String, Object> map = new HashMap<>();
        map.put("sign", sign);
        map.put("do", "sdk_heepay_alipay");
        map.put("appid", appId);
        map.put("serverid", serverId);
        map.put("os", "android");
        map.put("paymoney", payMoney);
        // channelid is sent only by the two web variants.
        map.put("channelid", channelId);
        map.put("username", username);
        map.put("agentid", GrBaseInfo.getInstance().getAgentId(GrSDK.getInstance().getContext()));
        map.put("orderid", orderId);
        map.put("placeid", GrBaseInfo.getInstance().getSiteId(GrSDK.getInstance().getContext()));
        // Both web variants always send login_flag as the string "0".
        map.put("login_flag","0");
        map.put("time", time);
        map.put("uid", uid);
        // needQrcode is passed through unchanged as an int.
        map.put("need_qrcode", needQrcode);
        map.putAll(getBaseMap());
        // The response is requested as RechargeWebJavaBean, the same type weChatUploadWeb uses.
        XUtilsManager.getInstance().postHttp(25, GrSDK.getInstance().getDomain() + "/pay/sdk/index.php", map, RechargeWebJavaBean.class, back);
    }

    /**
     * 聚合微信上传
     */
    public synchronized void weChatUploadWeb(String serverId, String payMoney, String orderId,GrTransferInfo info,int needQrcode, HttpCallBack back) {
        long time = System.currentTimeMillis();
        String appId = GrBaseInfo.getInstance().getAppId(GrSDK.getInstance().getContext());
        String channelId = GrBaseInfo.getInstance().getChannelId(GrSDK.getInstance().getContext());
        String username = GrBaseInfo.getInstance().getSessionObj(GrSDK.getInstance().getContext()).getUname();
        String uid = GrBaseInfo.getInstance().getSessionObj(GrSDK.getInstance().getContext()).getUid();
        String signStr = String.format("<SIGN_KEY_PREFIX>#%s#<SIGN_KEY_SUFFIX>", appId)
                + time;
        String sign = MD5Util.getMD5String(signStr);
        Map<String, Object> map = new HashMap<>();
        map.put("sign", sign);
        // "wap_xw" routes this request; apart from it and the role and product fields below, the
        // parameters match aliPayUploadWeb.
        map.put("do", "wap_xw");
        map.put("appid", appId);
        map.put("serverid", serverId);
        map.put("os", "android");
        map.put("paymoney", payMoney);
        map.put("channelid", channelId);
        map.put("username", username);
        map.put("agentid", GrBaseInfo.getInstance().getAgentId(GrSDK.getInstance().getContext()));
        map.put("orderid", orderId);
        map.put("placeid", GrBaseInfo.getInstance().getSiteId(GrSDK.getInstance().getContext()));
        map.put("login_flag","0");
        map.put("time", time);
        map.put("uid", uid);

        // Role and product details are copied from info by their pay* keys, so info must not be
        // null; whatever getValueByKey returns for a missing key is sent as that value.
        map.put("role_name", info.getValueByKey("payRoleName"));
        map.put("role_id", info.getValueByKey("payRoleId"));
        map.put("role_level", info.getValueByKey("payRoleLevel"));
        map.put("role_create_time", info.getValueByKey("payRoleCreateTime"));
        map.put("role_sex", info.getValueByKey("payRoleSex"));
        map.put("fight", info.getValueByKey("payRoleFight"));
        map.put("role_career", info.getValueByKey("payRoleCareer"));
        map.put("remain_currency", info.getValueByKey("payRemainCurrency"));
        map.put("vip_level", info.getValueByKey("payVipLevel"));
        map.put("product_id", info.getValueByKey("payProductId"));
        map.put("cp_order_id", info.getValueByKey("payCpOrderId"));
        map.put("product_name", info.getValueByKey("payProductName"));
        map.put("product_desc", info.getValueByKey("payProductDesc"));

        map.put("need_qrcode", needQrcode);
        map.putAll(getBaseMap());
        XUtilsManager.getInstance().postHttp(24, GrSDK.getInstance().getDomain() + "/pay/sdk/index.php", map, RechargeWebJavaBean.class, back);
    }


    /**
     * Builds a new map on every call from the static PhoneModel fields as they are at that moment,
     * plus the fixed platform tag "GR".
     */
    @Override
    protected Map<String, Object> getBaseMap(){
        Map<String, Object> map = new HashMap<>();
        map.put("baseband", PhoneModel.baseband);
        map.put("device_id", PhoneModel.device_id);
        map.put("device_model", PhoneModel.device_model);
        map.put("device_brand", PhoneModel.device_brand);
        // Some keys differ from the PhoneModel field names: system is sent as system_version,
        // processor_model as cpu_name and screen_resolution as resolution.
        map.put("system_version", PhoneModel.system);
        map.put("oaid", PhoneModel.oaid);
        map.put("memory", PhoneModel.memory);
        map.put("cpu_count", PhoneModel.cpu_count);
        map.put("remain_memory", PhoneModel.remain_memory);
        map.put("cpu_name", PhoneModel.processor_model);
        map.put("cpu_max_frequency", PhoneModel.cpu_max_frequency);
        map.put("disk_size", PhoneModel.disk_size);
        map.put("remain_disk_size", PhoneModel.remain_disk_size);
        map.put("resolution", PhoneModel.screen_resolution);
        map.put("network", PhoneModel.network);
        map.put("app_version", PhoneModel.app_version);
        map.put("platform", "GR");
        return map;
    }
}
