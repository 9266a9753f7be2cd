/*
 * Holds string keys and integer codes shared across the SDK. They include configuration key names
 * grouped by integration, keys for order limits, role creation and registration data, and a run of
 * init-type codes. Nested classes named after Android resource types hold strings that equal their
 * own field names, used for the addiction-check and age-warning views.
 */
package com.gr.sdk;

public class Constant {

    //baidu 相关配置
    public static final String BD_APP_ID = "appkey_avscan";
    /**
     * The values of this key and the app id key above differ from their field names. A search for
     * the stored string will not find the constant.
     */
    public static final String BD_APP_SECRET_KEY = "seckey_avscan";
    public static final String BD_REQUEST_PERMISSIONS = "BD_REQUEST_PERMISSIONS";

    //toutiao 相关配置
    public static final String TOUTIAO_APPNAME = "TOUTIAO_APPNAME";
    public static final String TOUTIAO_AID = "TOUTIAO_AID";

    //kuaishou 相关配置
    public static final String KUAISHOU_APPNAME = "KUAISHOU_APPNAME";
    public static final String KUAISHOU_APPID = "KUAISHOU_APPID";

    //iqiyi 相关配置
    public static final String QL_APPID = "QL_APPID";

    //pindoudou 相关配置
    public static final String PAPTRANS_APPID = "PINDUODUO_APPID";
    /**
     * These two fields use a prefix that differs from the one in their string values. Any reader
     * of stored data must match on the value, not the field name.
     */
    public static final String PAPTRANS_APPKEY = "PINDUODUO_APPKEY";

    //渠道
    public static final String SOLSAVIO_CHANNELID = "SOLSAVIO_CHANNELID";

    /**
     * The order and upload-limit keys are final, and each value equals its field name.
     */
    public final static String SOLSAVIO_ORDER_STATE = "SOLSAVIO_ORDER_STATE";
    public final static String SOLSAVIO_UP_LIMIT_TIME = "SOLSAVIO_UP_LIMIT_TIME";
    public final static String SOLSAVIO_UP_LIMIT_PRICE = "SOLSAVIO_UP_LIMIT_PRICE";
    public final static String SOLSAVIO_UP_LIMIT_AGENT = "SOLSAVIO_UP_LIMIT_AGENT";

    //游戏版本号
    public static String SOLSAVIO_GAME_VERSION = "SOLSAVIO_GAME_VERSION";


    //初始化SDK
    public static final String SOLSAVIO_INIT_SDK_TYPE = "SOLSAVIO_INIT_SDK_TYPE";

    /**
     * Codes that go with SOLSAVIO_INIT_SDK_TYPE. They must stay distinct; 1 to 7 are taken.
     */
    public static final int SOLSAVIO_INIT_SDK_TOUTIAO = 1;//初始化头条SDK

    public static final int SOLSAVIO_INIT_SDK_GDT = 2;//初始化广点通SDK

    public static final int SOLSAVIO_INIT_SDK_KS = 3;//初始化快手SDK

    public static final int SOLSAVIO_INIT_SDK_BAIDU = 4;//初始化百度SDK

    public static final int SOLSAVIO_INIT_SDK_GISM = 5;//初始化GISM SDK

    public static final int SOLSAVIO_INIT_SDK_IQYQL = 6;//初始化奇艺奇览

    public static final int SOLSAVIO_INIT_SDK_PAP = 7;//初始化拼多多

    public static final String SOLSAVIO_TOUTIAO_IS_OPEN = "SOLSAVIO_TOUTIAO_IS_OPEN";

    /**
     * This key and the ad-targeting keys below are declared without final. Any code can reassign
     * them at runtime, and later readers see the new string. They are not compile-time constants,
     * so other classes read the current field instead of an inlined copy.
     */
    public static String YSDK_GDT_STAY_OUT = "YSDK_GDT_STAY_OUT";
    public static String YSDK_GDT_LAST_TIME = "YSDK_GDT_LAST_TIME";
    public static String YSDK_OPENKEY = "YSDK_OPENKEY";
    //广告精准投放参数
    public static String GDT_INIT_SWITCH="GDT_INIT_SWITCH";
    public static String GDT_APP_SECRET_KEY="GDT_APP_SECRET_KEY";
    public static String GDT_USER_ACTION_SET_ID="GDT_USER_ACTION_SET_ID";

    public final static String GISM_APPID = "GISM_APPID";
    public final static String GISM_APPNAME = "GISM_APPNAME";

    public final static String SOLSAVIO_ROLE_CREATETIME = "SOLSAVIO_ROLE_CREATETIME";

    public final static String SOLSAVIO_REGISTER_UP = "SOLSAVIO_REGISTER_UP";


    /**
     * Each value equals its field name, giving the resource name as a string rather than a
     * generated id.
     */
    public static final class string {
        public static final String gr_addiction_check_title = "gr_addiction_check_title";
        public static final String gr_addiction_check_tips_text = "gr_addiction_check_tips_text";
        public static final String gr_addiction_check_tips_text2 = "gr_addiction_check_tips_text2";
    }

    /**
     * View id names for the addiction-check form and the age-warning window.
     */
    public static final class id {
        public static final String gr_addiction_check_confirm = "gr_addiction_check_confirm";
        public static final String gr_addiction_check_realname_edit = "gr_addiction_check_realname_edit";
        public static final String gr_addiction_check_id_card = "gr_addiction_check_id_card";
        public static final String gr_addiction_check_confirm_btn = "gr_addiction_check_confirm_btn";
        public static final String gr_addiction_check_cancel_btn = "gr_addiction_check_cancel_btn";
        public static final String gr_addiction_check_tips = "gr_addiction_check_tips";
        public static final String gr_kefu = "gr_kefu";
        public static final String gr_tip = "gr_tip";
        public static final String gr_addiction_layout = "gr_addiction_layout";
        public static final String gr_img_age_warnwindows = "gr_img_age_warnwindows";
    }

    /**
     * Layout names for the same two views.
     */
    public static final class layout {
        public static final String gr_age_warnwindow = "gr_age_warnwindow";
        public static final String gr_addiction_check = "gr_addiction_check";
    }
}
