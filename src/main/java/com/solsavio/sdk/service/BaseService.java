/*
 * Base class for the SDK's HTTP services: relative endpoint paths, the signing key template and
 * parameter builders. getBaseMap gathers device fields from PhoneModel's static values.
 * getSignBaseMap adds a timestamp signature for the app id. encryptUDID RSA-encrypts the device
 * UDID from GrBaseInfo. Subclasses join these paths to a domain and merge the maps into request
 * parameters.
 */
package com.solsavio.sdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.PhoneModel;
import com.solsavio.sdk.net.utils.RuntimeContext;
import com.solsavio.sdk.utils.Base64Util;
import com.solsavio.sdk.utils.MD5Util;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class BaseService {

    protected static final String GETORDER_URL = "/pay/sdk/getOrderID.php"; // 获取订单号
    protected static final String BASE_PAY_URL = "/pay/sdk/index.php";
    public static final String BASE_PAY_CALLBACK_URL = "/api/get_order_state.php";
    protected static final String BASE_URL = "/user/sdk_passport.php";
    protected static final String BASE_DATAUP_URL = "/getUserInfo.php"; // 用户数据汇报
    protected static final String BASE_SDK_BEHAVIOR_UP_URL = "/event.php"; // sdk行为统计
    protected static final String KF_ADDRESS_URL = "/api/kf.php";
    protected static final String BASE_PLATFORMSTATE = "/user/state.php";//获取平台状态
    protected static final String PAY_WFT_WAY = "/user/p_change.php";//获取WFT
    protected static final String UPDATE_URL = "/user/version_update.php";
    protected static final String TONGJI_URL = "/tongji.php"; // 统计接口
    protected static final String GET_TOKEN_URL = "/user/getToken/index.php"; // 获取Token

    /**
     * Format template with one %s slot, filled with the app id in getSignBaseMap before hashing.
     */
    public static final String KEY = "SIGN_KEY_PLACEHOLDER#%s#SIGN_SECRET_PLACEHOLDER"; // 密钥

    /**
     * 获取RSA加密后的参数
     *
     * @return
     */
    protected String encryptUDID() {
        // Returned unchanged when any step fails, so callers get an empty string rather than an
        // exception.
        String encrypted = "";
        try {
            // 获取私钥
            if (GrBaseInfo.getInstance().getPrivateKey() == null) {
                // Thrown inside the try, so it is caught below and the method returns the empty
                // string.
                throw new IllegalArgumentException("私钥不能为空");
            }
            String udId = GrBaseInfo.getInstance().getUdId();
            if (TextUtils.isEmpty(udId)) {
                throw new IllegalArgumentException("UDID不能为空");
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Encrypts with the private key from GrBaseInfo, so the result can be read with the
            // matching public key.
            cipher.init(Cipher.ENCRYPT_MODE, GrBaseInfo.getInstance().getPrivateKey());
            byte[] result = cipher.doFinal(GrBaseInfo.getInstance().getUdId().getBytes());
            RuntimeContext.writeDebugMsg(RuntimeContext.SOLSAVIO_LOG_TAG, new String(result));
            // The raw cipher bytes are not text-safe; Base64 makes them fit into a request
            // parameter.
            encrypted = Base64Util.encode(result);
            RuntimeContext.writeDebugMsg(RuntimeContext.SOLSAVIO_LOG_TAG, "encrypted:" + encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * 获取基础参数
     *
     * @return
     */
    protected Map<String, Object> getBaseMap() {
        // A new map on every call, so callers may add their own keys without affecting other
        // requests.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("baseband", PhoneModel.baseband);
        map.put("device_id", PhoneModel.device_id);
        map.put("device_model", PhoneModel.device_model);
        map.put("device_brand", PhoneModel.device_brand);
        map.put("system_version", PhoneModel.system);
        map.put("oaid",  PhoneModel.oaid);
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
        map.put("platform","GR");
        return map;
    }

    protected Map<String, Object> getSignBaseMap(Context context) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The same millisecond value is hashed into the sign and sent as "time", so the receiver
        // can recompute the sign.
        long timeStamp = System.currentTimeMillis();
        // Sign is MD5 of the key with the app id in place of %s, followed by the timestamp digits;
        // for time 42 the string ends in "42".
        String sign = MD5Util.getMD5String(String.format(KEY, GrBaseInfo.getInstance().getAppId(context)) + timeStamp);
        map.put("sign", sign);
        map.put("time", timeStamp);
        map.put("appid", GrBaseInfo.getInstance().getAppId(context));
        return map;
    }
}
