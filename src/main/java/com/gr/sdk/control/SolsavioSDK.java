/*
 * Connects the BaseSDK entry points to GrPlatform. init, login, pay, logout, exit and
 * submitExtraData pass their work to it, and its answers come back as UiMessageUtils messages that
 * handleMessage turns into GrSDK result codes (1 init, 5 login failed, 7 login cancelled, 10 paid,
 * 11 pay failed or cancelled). State is shared between calls: extraData must be submitted before
 * pay, and pay stores payParams for the later payment messages. A register message stores
 * regAccount for the next login, and events maps order ids to pay parameters until a delayed
 * server check settles them. The channel id read in getParams goes into the login sign.
 */
package com.gr.sdk.control;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.solsavio.gamesdk.GrPlatform;
import com.solsavio.gamesdk.bean.GrTransferInfo;
import com.solsavio.gamesdk.floatView.GrFloatView;
import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.GrAgentReportBean;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.bean.GrSDKParams;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.bean.LoginReturn;
import com.solsavio.sdk.bean.RegisterBean;
import com.solsavio.sdk.common.GrConnectSDK;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.imp.GRActivityCallbackAdapter;
import com.solsavio.sdk.interfaces.GRActivityCallback;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.PayService;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.HandlerUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.StringUtil;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.UiMessageUtils;
import com.solsavio.sdk.utils.Util;
import com.gr.sdk.BaseSDK;
import com.gr.sdk.Constant;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SolsavioSDK extends BaseSDK implements GRActivityCallback, UiMessageUtils.UiMessageCallback {

    private int mOrientation;//屏幕横竖屏方向
    private int mChannelId;

    /**
     * These are the last parameters passed to pay. The -290 and -979 messages act on this value,
     * so they assume pay has run first.
     */
    private GrPayParams payParams;

    /**
     * submitExtraData sets this value; pay refuses to run while it is null and takes its role data
     * from it.
     */
    private GrUserExtraData extraData;

    private static SolsavioSDK mInstance = null;

    /**
     * Maps an order id to its pay parameters. delayed fills it, and an entry is removed only when
     * the server answers with ret 1.
     */
    private Map<String, GrPayParams> events = new HashMap<>();

    /**
     * Holds the account from the -991 register message until registerUp consumes it when the same
     * name logs in.
     */
    private String regAccount;

    private SolsavioSDK() {
    }

    /**
     * Created on the first call and reused after that.
     */
    public static SolsavioSDK getInstance() {
        if (mInstance == null) {
            mInstance = new SolsavioSDK();
        }
        return mInstance;
    }

    @Override
    protected void getParams(GrSDKParams params) {
        mOrientation = params.getInt("SCREEN_ORIENTATION");
        mChannelId = params.getInt("SOLSAVIO_CHANNELID");

        LogUtil.i("getParams--mScreen_orientation : " + mOrientation);
    }

    @Override
    protected void init() {
        // 初始化SDK
        int type = GrSDK.getInstance().getSDKParams().getInt("SOLSAVIO_INIT_SDK_TYPE");
        LogUtil.i("s init sdk-- type:" + type);

        // SOLSAVIO_INIT_SDK_TYPE picks the tracking call: 1 uploads behavior 1 with the AppLog device
        // id, 2 logs START_APP through GDTAction, and 4 notifies BaiduAction.
        if (type == Constant.SOLSAVIO_INIT_SDK_TOUTIAO) {
            GrAPI.getInstance().grUploadSDKBehavior(GrSDK.getInstance().getContext(), 1, AppLog.getDid());
        }

        if (type == Constant.SOLSAVIO_INIT_SDK_GDT) {
            GDTAction.logAction("START_APP");
            LogUtil.i("gdt start and active on");
        } else if (type == Constant.SOLSAVIO_INIT_SDK_BAIDU) {
            // The BD_REQUEST_PERMISSIONS flag makes this run once while the stored preference
            // lasts: BaiduAction gets a result with request code 1024 that lists READ_PHONE_STATE
            // as granted, and then the flag is saved.
            boolean requested = SPUtil.getBoolValue(GrSDK.getInstance().getApplication(), "BD_REQUEST_PERMISSIONS");
            if (!requested) {
                BaiduAction.onRequestPermissionsResult(1024,new String[]{Manifest.permission.READ_PHONE_STATE},new int[]{PackageManager.PERMISSION_GRANTED});
                SPUtil.share(GrSDK.getInstance().getApplication(),"BD_REQUEST_PERMISSIONS",true);
                Log.i("GAO_RE","like baidu onRequestPermissionsResult");
            }
        }
        // 设置SDK各种回调
        GrSDK.getInstance().setActivityCallback(new GRActivityCallbackAdapter() {

            @Override
            public void onDestroy() {
                SDKControl.getInstance().onDestroy();
            }

            @Override
            public void onPause() {
                SDKControl.getInstance().onPause();
            }

            @Override
            public void onResume() {
                SDKControl.getInstance().onResume();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                GrPlatform.newInstance().onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                SDKControl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });

        // Success is reported right after grInitSDK returns. The listener is added only after
        // that, so handleMessage receives just the platform messages that come after addListener.
        GrPlatform.newInstance().grInitSDK(GrSDK.getInstance().getContext(), this);
        state = SDKState.StateInited;
        GrSDK.getInstance().onResult(1, "init success");
        UiMessageUtils.getInstance().addListener(this);

        GrPlatform.newInstance().setOaid(Util.getMSADeviceParams(GrSDK.getInstance().getApplication()));

    }

    @Override
    protected void getTokenSuccess() {
        DialogHelper.hideProgressDialog();
    }

    @Override
    protected void login() {
        LogUtil.i("s login sdk");
        GrPlatform.newInstance().grLogin(GrSDK.getInstance().getContext());
    }

    @Override
    protected void pay(GrPayParams payParams) {
        LogUtil.i("s pay");
        // Without role data from submitExtraData the payment is dropped with only a log line, and
        // no result callback fires.
        if (extraData == null) {
            LogUtil.e("extraData is null,confirm interface data reporting interface");
            return;
        }

        // Stored so that a later -290 or -979 message can act on this order.
        this.payParams = payParams;
        GrTransferInfo info = new GrTransferInfo(9000);
        info.addElement("payServerName", payParams.getServerName());
        info.addElement("payRoleId", payParams.getRoleId());
        info.addElement("payRoleLevel", payParams.getRoleLevel());
        info.addElement("payVipLevel", payParams.getVip());
        info.addElement("payProductId", payParams.getProductId());
        info.addElement("payProductName", payParams.getProductName());
        info.addElement("payProductDesc", payParams.getProductDesc());
        info.addElement("payRoleCreateTime", extraData.getRoleCreateTime());
        info.addElement("payRoleFight", extraData.getPower());
        info.addElement("payRoleCareer", extraData.getProfessionid());

        // "男" maps to 1, "女" maps to 2, and null or any other value stays 0.
        int gender = 0;
        if (extraData.getGender() != null) {

            if (extraData.getGender().equals("男")) {
                gender = 1;
            } else if (extraData.getGender().equals("女")) {
                gender = 2;
            }
        }
        info.addElement("payRoleSex", gender);
        info.addElement("payRemainCurrency", extraData.getMoneyNum());


        GrPlatform.newInstance().grPay(GrSDK.getInstance().getContext(), payParams, info);
        // addCart runs as soon as grPay returns, before any payment outcome is known.
        SDKControl.getInstance().addCart(payParams);
    }

    @Override
    protected void logout() {
        LogUtil.i("s logout sdk");
        // The float view teardown is posted to the main thread, so onLogout below can fire before
        // it runs.
        HandlerUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (GrFloatView.getInstance().isShowing()) {
                    GrFloatView.getInstance().onDestroyFloatView();
                }
            }
        });
        GrSDK.getInstance().onLogout();

    }

    @Override
    protected void exit() {
        GrPlatform.newInstance().grExit(GrSDK.getInstance().getContext());
    }

    @Override
    protected void submitExtraData(GrUserExtraData extraData) {
        LogUtil.i("extraData = " + extraData.toString());
        this.extraData = extraData;
        GrPlatform.newInstance().grUpData(GrSDK.getInstance().getContext(), extraData);
        // The time is stored in seconds and only while the saved value reads 0, so the first
        // submission wins; for example 1700000000123 ms is stored as 1700000000.
        if (SPUtil.getLong(GrSDK.getInstance().getContext(), "SOLSAVIO_ROLE_CREATETIME") == 0) {
            SPUtil.share(GrSDK.getInstance().getContext(), "SOLSAVIO_ROLE_CREATETIME", System.currentTimeMillis() / 1000);
        }
    }

    @Override
    protected void reportAgent(GrAgentReportBean agentReportBean) {
    }

    /**
     * These lifecycle methods do nothing; the adapter set in init does the forwarding.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public void handleMessage(@NonNull final UiMessageUtils.UiMessage msg) {
        // Each handled id maps to one outcome, and any id not listed is ignored.
        switch (msg.getId()) {
            case -1:
                // 取消登陆
                GrSDK.getInstance().onResult(7, "login cancel");
                break;
            case -100:
                // 登陆失败
                state = SDKState.StateInited;
                GrSDK.getInstance().onResult(5, "login failed");
                break;
            // -995 depends on the stored session. With no session it reports login failure 5.
            // Otherwise it shows a wait dialog that getTokenSuccess hides later, moves to
            // StateLogined, sets the verified flag only when check_verified is 1 and passes the
            // channel-based sign to onLoginResult.
            case -995:
                // 登陆成功
                LoginReturn loginReturn = GrBaseInfo.getInstance().getSessionObj(GrSDK.getInstance().getContext());

                if (loginReturn != null) {
                    DialogHelper.showProgressDialog(GrSDK.getInstance().getContext(),"正在进入游戏,请稍后...");
                    state = SDKState.StateLogined;

                    String sign = StringUtil.getSolsaVioLoginParam(GrSDK.getInstance().getContext(),mChannelId+"");
                    if (loginReturn.getCheck_verified() == 1) {
                        GrConnectSDK.getInstance().grSetCheckVerified(true);
                    } else {
                        GrConnectSDK.getInstance().grSetCheckVerified(false);
                    }
                    GrSDK.getInstance().onLoginResult(sign, GrSDK.getInstance().getContext());
                    // This runs after onLoginResult, so a pending registration is reported for the
                    // user who has just logged in.
                    registerUp(loginReturn.getUname());
                } else {
                    GrSDK.getInstance().onResult(5, "login failed");
                }
                break;
            case -982:
                // 退出登陆. The account center's -981 is not handled here: it calls
                // SolsavioUser.logout first, which already ends in logoutSDK and onLogout.
                GrSDK.getInstance().onLogout();
                break;
            // -290 does not report at once; it leaves the outcome to a server check of the order
            // in the stored payParams.
            case -290:

                delayed(payParams, System.currentTimeMillis() / 1000);
                break;
            case 11:
                // 支付失败
                GrSDK.getInstance().onResult(11, "pay failed. error:");

                break;
            // -979 reports success at once and passes the stored payParams to SDKControl.pay.
            case -979:

                GrSDK.getInstance().onResult(10, "pay success");

                SDKControl.getInstance().pay(payParams);
                break;
            case -152:
                // 取消支付
                GrSDK.getInstance().onResult(11, "pay canceled");

                break;
            case -5:
                // The toast appears only when the SOLSAVIO_VERSION_TAG metadata is 1.
                if (Util.getIntFromMetaData(GrSDK.getInstance().getContext(), "SOLSAVIO_VERSION_TAG") == 1) {
                    ToastUtils.toastShow(GrSDK.getInstance().getContext(), GrR.string.gr_error_parameters);
                }
                // 登陆失败
                GrSDK.getInstance().onResult(5, "login failed");
                break;
            case -991:
                // 注册回调
                LogUtil.i("tt -- register callback code : " + msg.getId());
                // The message object must be a RegisterBean; its account waits in regAccount until
                // a login.
                RegisterBean data = (RegisterBean) msg.getObject();
                regAccount = data.getU();
                break;
            case 100001:
                GrPlatform.newInstance().uploadSDKBehavior(GrSDK.getInstance().getContext(), 48);
                // The game ends itself in its onExit callback, as on the own platform.
                GrConnectSDK.getInstance().getCallBackListener().onExit();
                break;

        }
    }

    /**
     * For example, with regAccount "a1", uname "a1" and the flag false, the register is reported
     * and regAccount is cleared; uname "a2" leaves regAccount in place for a later login.
     */
    private void registerUp(String uname) {
        boolean value = SPUtil.getBoolValue(GrSDK.getInstance().getContext(), "SOLSAVIO_REGISTER_UP" + uname);

        // The register is reported only if a registered account is held, matches the logged-in
        // name, and the SOLSAVIO_REGISTER_UP flag for that name is false. regAccount is cleared
        // afterwards. This method never sets the flag.
        if (regAccount == null) {
            return;
        }
        if (value) {
            return;
        }
        if (regAccount.equals(uname)) {
            SDKControl.getInstance().register(regAccount);
            regAccount = null;
        }
    }

    /**
     * timestamp is only logged. The server query waits 20 seconds, or 30 when
     * SOLSAVIO_INIT_SDK_TYPE is the TOUTIAO type, and the order stays in events meanwhile.
     */
    private void delayed(final GrPayParams params, final long timestamp) {
        LogUtil.i("do d t : " + timestamp);

        int type = GrSDK.getInstance().getSDKParams().getInt("SOLSAVIO_INIT_SDK_TYPE");
        long delay = 20 * 1000L;
        if (type == Constant.SOLSAVIO_INIT_SDK_TOUTIAO) {
            delay = 30 * 1000L;
        }

        // Keyed by order id so that the orderid in the server's answer finds these parameters
        // again; a repeated id overwrites the earlier entry.
        events.put(params.getOrderID(), params);

        HandlerUtil.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("do run d t : " + System.currentTimeMillis()/1000);
                PayService.getInstance().getOrderPayState(GrSDK.getInstance().getContext(), params.getOrderID(), new HttpCallBack() {
                    @Override
                    public void onResponse(int code, Object response) {

                        try {
                            // The response must be a String. A non-empty answer that does not
                            // start with { counts as failure, and a cast or JSON error ends in the
                            // catch with failure 11.
                            String msg = (String) response;
                            if (!TextUtils.isEmpty(msg)) {
                                if (!msg.startsWith("{")) {
                                    GrSDK.getInstance().onResult(11, "pay failed. error:");
                                } else {
                                    JSONObject json = new JSONObject(msg);
                                    int ret = json.optInt("ret");
                                    int state = json.optInt("state");
                                    String toast = json.optString("msg");
                                    String oid = json.optString("orderid");

                                    LogUtil.i("ret : " + ret + "--state : " + state);

                                    // Success needs ret 1 and state 1. uploadPay then gets the
                                    // entry found by the server's orderid, not params directly.
                                    if (ret == 1) {
                                        if (state == 1) {
                                            LogUtil.i("req " + oid + " pay success : true");
                                            uploadPay(events.get(oid));
                                            GrSDK.getInstance().onResult(10, "pay success");
                                        } else {
                                            LogUtil.i("req " + oid + " pay success : false");
                                            GrSDK.getInstance().onResult(11, "pay failed. error:");
                                        }
                                        // Only a ret 1 answer removes the entry; each failure path
                                        // leaves it in events.
                                        events.remove(oid);

                                        // The server's msg text is shown only for ret 1, after
                                        // success and failure alike.
                                        if (!TextUtils.isEmpty(toast))
                                            ToastUtils.toastShow(GrSDK.getInstance().getContext(), toast);
                                    } else {
                                        GrSDK.getInstance().onResult(11, "pay failed. error:");
                                    }
                                }
                            } else {
                                GrSDK.getInstance().onResult(11, "pay failed. error:");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            GrSDK.getInstance().onResult(11, "pay failed. error:");
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        GrSDK.getInstance().onResult(11, "pay failed. error:");
                    }
                });
            }
        }, delay);

        LogUtil.i("delayed order : " + params.getOrderID());
    }


    private void uploadPay(GrPayParams params) {

        // params is null when the server's order id is not in events, and then nothing is
        // uploaded.
        if (params != null) {
            LogUtil.i("tt1 id: " + params.getOrderID());
            // The -290 path reports the payment to SDKControl here; the -979 message does this
            // directly in handleMessage.
            SDKControl.getInstance().pay(params);
        }

    }
}
