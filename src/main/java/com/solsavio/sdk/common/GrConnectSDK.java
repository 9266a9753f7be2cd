/*
 * Bridges the game's main activity to the SDK. `initSDK` stores the activity, resets shared
 * preferences and starts the async requests. It also registers a `GRSDKListener` that forwards
 * results to the game's `GrSDKCallBack`. `onResponse` and `onFailure` route every server answer by
 * request code. The login-platform answer sets `loginPlatformFlag`, which then decides whether
 * login, logout, exit and extra data go through the third-party plugin or the own-platform control
 * center. Payment is a chain that shares `params`: `sdkPay` asks for an order (code 20),
 * `orderResult` asks for the charge platform (code 21), and `getChargePlatformResult` shows the
 * pay dialog or hands off to the plugin.
 */
package com.solsavio.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.bean.CustomerBean;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.GrInitResult;
import com.solsavio.sdk.bean.GrPayInfo;
import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.bean.GrPayResult;
import com.solsavio.sdk.bean.GrPayTypeInfo;
import com.solsavio.sdk.bean.GrTokenBean;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.bean.PrivateKeyResult;
import com.solsavio.sdk.control.GrControlCenter;
import com.solsavio.sdk.control.GrLoginControl;
import com.solsavio.sdk.dialog.GrExitDialog;
import com.solsavio.sdk.dialog.GrHomeDialog;
import com.solsavio.sdk.dialog.GrKeFuDialog;
import com.solsavio.sdk.dialog.GrPayDialog;
import com.solsavio.sdk.floatView.GrFloatView;
import com.solsavio.sdk.interfaces.GRSDKListener;
import com.solsavio.sdk.interfaces.SolsaVioCallBackListener;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.plugin.SolsavioAddictionCheck;
import com.solsavio.sdk.plugin.SolsavioCrash;
import com.solsavio.sdk.plugin.SolsavioIM;
import com.solsavio.sdk.plugin.SolsavioPay;
import com.solsavio.sdk.plugin.SolsavioUser;
import com.solsavio.sdk.service.LoginService;
import com.solsavio.sdk.service.PayService;
import com.solsavio.sdk.service.SystemService;
import com.solsavio.sdk.update.GrCheckUpdate;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.StringUtil;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.UiMessageUtils;
import com.solsavio.sdk.utils.Util;

/**
 * Description :  连接外部回调方法，第三方平台回调等
 */
public class GrConnectSDK implements HttpCallBack{
	/**
	 * Created on the first `getInstance` call and kept for the life of the process.
	 */
	private static GrConnectSDK instance = null;
	/**
	 * Static and set only in `initSDK`; the listener, the UI message callback and `logoutConfig`
	 * all call it directly, so they rely on `initSDK` having run first.
	 */
	private static GrSDKCallBack SDKCallBack;
	/**
	 * Set by `initSDK` and used as the context by every async handler below, which all run after
	 * that call.
	 */
	private Activity mContext ;
	/**
	 * Filled by `sdkPay`, then updated by `orderResult` and read by `getChargePlatformResult`, so
	 * one pay flow's data spans both server replies.
	 */
	private GrPayParams params;
    /**
     * Compared with `params.getPrice()` only after an order id was obtained; a price of 20001
     * stops the flow with a toast, while 20000 passes.
     */
    private final int maxPrice = 20000;
    /**
     * Kept from the last successful `orderResult` and reported when the listener receives code 10.
     */
    private String orderId = "";
    /**
     * The last value given to `submitExtendData`; it stays null until that is called, and `sdkPay`
     * builds its order request from it.
     */
    private  GrUserExtraData extraData;
    /**
     * These three strings are matched against the server's platform answer; `loginConfig` parses
     * the flag with `Integer.valueOf`, so it must stay numeric.
     */
    private final String FAILPLATFORM                 = "-1";
    private final String THIRDPLATFORM                 = "0";
    private final String GRPLATFORM                 = "1";
    /**
     * Set by the game through `grSetCheckVerified`; on the own platform `loginConfig` overwrites
     * it from the session at each login.
     */
    private boolean isCheckVerified = false;
    private String loginPlatformFlag = THIRDPLATFORM;               //当前登录平台(第三方还是自有平台)
	/**
	 * Becomes true once the platform is resolved; it makes later platform answers return early and
	 * lets `sdkLogin` proceed.
	 */
	private boolean isGetLoginType = false ;
	/**
	 * Records a login asked for before the platform was known, so the resolving path can replay it
	 * once and then clear it.
	 */
	private boolean isLoginAfter = false ;
	/**
	 * Role id of the last enter-game report, so repeated reports for the same role skip the
	 * support-address request.
	 */
	private String enterRoleId = null;
	/**
	 * Set at the end of `initSDK`, before the platform answer arrives, so true only means
	 * `initSDK` has run.
	 */
	private boolean isInited = false;				//渠道是否初始化完毕

	private GrConnectSDK() {
	}

	public static GrConnectSDK getInstance() {
		if (instance == null) {
			instance = new GrConnectSDK();
		}
		return instance;
	}

	/**
	 * 初始化SDK
	 * @param activity 主activity
	 * @param callBack 初始化的回调
	 */
	public void initSDK(final Activity activity, final GrSDKCallBack callBack) {
		LogUtil.i("version:2.0.4.3");
		mContext = activity;
		// `GrSDK` receives the main activity before any request is sent.
		GrSDK.getInstance().setMainContext(activity);
		// `setGameInfo` reads `mContext`, so it must follow the assignment just above.
		setGameInfo();
		Util.setGrPhoneModel(activity);					//设置设备型号
		// The answer arrives later through request code 8 and is handled in `privateKeyResult`.
		getPrivateKey(activity);							// 获取PrivateKey
		SolsavioIM.getInstance().init(activity);       //初始化
        // A missing application hook is only logged and toasted; initialization carries on
        // regardless.
        if(GrSDK.getInstance().application == null){
        	LogUtil.e("don't have onAppCreate","请在application类接入onAppCreate方法并在manifest.xml中注册application",0);
        	ToastUtils.toastShow(activity,"请在application类接入onAppCreate方法并在manifest.xml中注册application");
        }
        if(GrSDK.getInstance().developInfo == null ||
            GrSDK.getInstance().domainInfo == null){
            LogUtil.e("don't have onAppAttachBaseContext",
                "请在application类接入onAppAttachBaseContext方法并在manifest.xml中注册application",0);
            ToastUtils.toastShow(activity,"请在application类接入onAppAttachBaseContext方法并在manifest.xml中注册application");
        }
        LogUtil.i("application is already");
		// The callback is stored before the listener is registered, so any event the listener
		// receives can already reach the game.
		SDKCallBack = callBack;
		setCallBackListener(activity);
		GrControlCenter.getInstance().init(activity);

        SolsavioIM.getInstance().start();

		isInited = true;

		// Starts the platform request (code 0); most of the remaining setup waits for its answer.
		getLoginType(activity);

	}

	public boolean isInited(){
		return isInited;
	}

	private void setGameInfo(){
		// Login and logout flags are reset on every init; `loginConfig` sets this key to true and
		// `logoutConfig` sets it back to false.
		SPUtil.share(mContext , "GR_COM_PLATFORM_SUCCESS" , false);
		SPUtil.share(mContext , "GAME_BIND_PHONE_GIFT_RULE" , false);
		//存储渠道Id
		SPUtil.share(mContext , "solsavio_login_platformType", Util.getIntFromMetaData(mContext, "SOLSAVIO_CHANNELID") == 0 ? 67 : Util.getIntFromMetaData(mContext, "SOLSAVIO_CHANNELID"));

	}
	
	/**
	 * 请求登录走的接口
	 * @param context
	 */
	private void getLoginType(Activity context){
		// Request code 0 sends the result to `getLoginTypeSuccess` or `getLoginTypeFailure`
		// through `onResponse` or `onFailure`.
		LoginService.getInstance().getLoginPlatform(context, 0, this);
	}
	/**
	 * priKey密钥请求
	 * @param activity
	 */
	private void getPrivateKey(Activity activity){
		SystemService.getInstance().getPrivateKey(activity, 8, this);
	}
	/**
	 * 设置初始化回调接口
	 * @param activity
	 */
	private void setCallBackListener(final Activity activity) {
		GrSDK.getInstance().clearSDKListener();
		GrSDK.getInstance().setSDKListener(new GRSDKListener() {

			@Override
			public void onResult(int code, String message) {
				// Maps codes passed to `GrSDK.onResult` onto the game callback. The own-platform
				// path sends 1 and then 34, so the game sees `onInitResult(0)` followed by
				// `onInitUserPluginResult(34)`. Codes 2 and 5 are only logged, and unknown codes
				// fall to the log in `default`.
				switch (code) {
				case 1:
					SDKCallBack.onInitResult(0);
					LogUtil.i("onResult:init success");
					break;
				case 2:
					LogUtil.i("onResult:init fail");
					break;
				case 5:
					LogUtil.i("onResult:login fail");
					break;
				case -981:
					SDKCallBack.onLogoutResult(code);
					break;
				case 10:
					// The pay-finish event carries the `orderId` from the latest `orderResult`;
					// the game then receives -962, while code 11 gives it -961 instead.
					SolsavioIM.getInstance().publishPayFinish(orderId, "log", 1);
					SDKCallBack.onPayResult(-962);
					break;
				case 11:
					SDKCallBack.onPayResult(-961);
					break;
				case 7:
					LogUtil.i("CODE_UNLOGIN");
					SDKCallBack.onLoginCancel();
					break;
				case 33:
					SDKCallBack.onInitUserPluginResult(code);
					break;
                case 34:
                	SDKCallBack.onInitUserPluginResult(code);
                    break;
				default:
					LogUtil.i("code :" + code);
					break;
				}
			}

			@Override
			public void onLoginResult(String result) {

			}

			@Override
			public void onAuthResult(GrTokenBean authResult) {
				// On success the game gets the token first, then `loginConfig` and the update
				// check run; an exception from any of these is printed and not rethrown.
				if (authResult.isSuc()) {
					try {
						LogUtil.i("get Token success !");
						DialogHelper.hideProgressDialog();
						SDKCallBack.onLoginResult(authResult);
						loginConfig(activity, authResult);
						GrCheckUpdate.getInstance().checkUpdate(activity, authResult.getUsername(), null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.i("get Token fail !");
					DialogHelper.hideProgressDialog();
					// On failure the progress dialog is hidden, and a toast appears only when the
					// result carries a message.
					if(authResult != null && authResult.getMsg() != null){
						ToastUtils.toastShow(activity,authResult.getMsg());
					}
				}
			}

			@Override
			public void onLogout() {
				logoutConfig(activity);
			}

			@Override
			public void onPayResult(GrPayResult payResult) {

			}

			@Override
			public void onInitResult(GrInitResult initResult) {

			}
		});
	}

    public void grSetCheckVerified(boolean pIsCheckVerified) {
        this.isCheckVerified = pIsCheckVerified;
    }

    public boolean getCheckVerified(){
		return isCheckVerified;
	}

	private void loginConfig(Activity activity, GrTokenBean authResult) {
		SPUtil.share(activity , "GR_COM_PLATFORM_SUCCESS" , true);
		SPUtil.share(activity , "solsavio_is_logined" , true);
        // On the own platform the session's `check_verified` decides: 1 gives true, any other
        // value gives false; on the third-party platform the value set by the game stays.
        if (loginPlatformFlag.equals(GRPLATFORM)) {
            if (GrBaseInfo.getInstance().getSessionObj(activity).getCheck_verified() == 1) {
                isCheckVerified = true;
            } else {
                isCheckVerified = false;
            }
        }
		if (isCheckVerified){      //防沉迷
            // The flag string is "0" or "1", so the addiction check receives that number as an
            // int.
            SolsavioAddictionCheck.getInstance().start(activity, Integer.valueOf(loginPlatformFlag));
		}
		// Age tips are hidden at login; `logoutConfig` and `sdkLogin` show them again.
		SolsavioAddictionCheck.getInstance().ageWarnTipsDismiss(activity);
		LogUtil.i("dismiss age warn tips");
		SolsavioIM.getInstance().publishLogin(authResult.getUsername(), "log", 1);
		SolsavioCrash.getInstance().login(authResult.getUsername());
	}

	private void logoutConfig(Activity activity) {
		LogUtil.i("logout sdk inner");
		// The game is told about the logout (-981) before the session and login preference are
		// cleared.
		SDKCallBack.onLogoutResult(-981);
		SPUtil.share(activity, "GR_COM_PLATFORM_SUCCESS", false);
		GrBaseInfo.getInstance().setSessionObj(activity, null);
		SolsavioIM.getInstance().publishMessage("LOGOUT", "log", 1);
		SolsavioAddictionCheck.getInstance().ageWarnTipsShow(activity);
		SolsavioCrash.getInstance().logout();
	}

	public void sdkLogin(Activity pContext) {
		// Age tips are shown even when the login is only deferred below.
		SolsavioAddictionCheck.getInstance().ageWarnTipsShow(pContext);
		// When the platform is not yet known, the request is re-sent and the login is marked
		// pending; the resolving path calls `sdkLogin` again afterwards.
		if (!isGetLoginType){
			LogUtil.i("getlogin type fail");
			isLoginAfter = true;
			getLoginType(pContext);
			return;
		}
        if (loginPlatformFlag.equals(THIRDPLATFORM)) {
			LogUtil.i("loginPlatformFlag");
          SolsavioUser.getInstance().login();
        } else {
          GrControlCenter.getInstance().login();
        }
	}

	public void sdkPay(Activity activity,final GrPayParams params) {
		// Kept in the field because the order answer comes back asynchronously under request code
		// 20.
		this.params = params;
		DialogHelper.showProgressDialog(activity , "正在获取订单号,请稍后...");
		// The order parameters include `extraData`, which is whatever `submitExtendData` last
		// stored, or null.
		PayService.getInstance().getThirdOrderId(activity, 20, StringUtil.getThirdPayParam(activity, extraData,params), this);
	}

	public void submitExtendData(Activity activity,final GrUserExtraData extraData) {
        LogUtil.i("submitExtendData:" + extraData.getDataType());
		this.extraData = extraData;
		extraDataEnterGame(extraData);
        // Third-party data goes to the plugin; own-platform data is uploaded with request code 4,
        // whose answer falls to `default` in both handlers.
        if (loginPlatformFlag.equals(THIRDPLATFORM)) {
            SolsavioUser.getInstance().submitExtraData(extraData);
        } else {
            SystemService.getInstance().upDataToServer(4,activity,extraData,this);
        }
	}

	private void extraDataEnterGame(GrUserExtraData extraData) {
		// Only type-3 reports with a new role id trigger a request. For example, roles "A", "A",
		// "B" send two requests. `getRoleID()` must not be null because `equals` is called on it.
		if (extraData.getDataType() == 3 && !extraData.getRoleID().equals(enterRoleId)){
			enterRoleId = extraData.getRoleID();
			getKfAddress(GrAPI.getInstance().grGetAccount(mContext),extraData.getRoleID(), extraData.getRoleName(), extraData.getServerName());
		}
	}
    /**
     * 上传日志
     * @param context
     * @param behavior
     */
    public void uploadSDKBehavior(Context context,int behavior,String behavior_info){
        // Request code 2 has no case in `onResponse` or `onFailure`, so upload answers are
        // ignored.
        SystemService.getInstance().upDataSDKBehaviorToServer(2,context,behavior,behavior_info,this);
    }


	public void sdkExit(Activity activity) {

        // Both exit overloads report behavior 44 before choosing the exit path.
        uploadSDKBehavior(activity, 44, null);

		LogUtil.i("exit");
        // The plugin's own exit runs only on the third-party platform and only when it supports
        // "exit"; otherwise the SDK exit dialog opens.
        if (isSupportExit()) {
            SolsavioUser.getInstance().exit();
        } else {
			new GrExitDialog(activity).show();
        }
	}

	public void sdkExit(Activity activity,int screenOrientation) {

		uploadSDKBehavior(activity, 44, null);

		LogUtil.i("exit");
		if (isSupportExit()) {
			SolsavioUser.getInstance().exit();
		} else {
			// Same flow as the overload above, with the orientation passed through to the dialog.
			new GrExitDialog(activity,screenOrientation).show();
		}
	}

    public void setLogoutState(){
        // Clears the shared token's fields in place; when `GrSDK` holds no token nothing happens.
        if (GrSDK.getInstance().getUToken() != null){
            GrSDK.getInstance().getUToken().setExtension(null);
            GrSDK.getInstance().getUToken().setSdkUserID(null);
            GrSDK.getInstance().getUToken().setSdkUsername(null);
            GrSDK.getInstance().getUToken().setSuc(false);
            GrSDK.getInstance().getUToken().setToken(null);
            GrSDK.getInstance().getUToken().setUserID(0);
            GrSDK.getInstance().getUToken().setUsername(null);

        }
    }

    public void sdkLogout(final Activity activity) {
		LogUtil.i("logout");
		// Third-party logout goes through the plugin. The own-platform callback ignores its
		// result, removes the float view, clears the token and raises -981, which the listener
		// turns into `onLogoutResult`.
		if (loginPlatformFlag.equals(THIRDPLATFORM)) {
			SolsavioUser.getInstance().logout();
		} else {
            GrControlCenter.getInstance().logout(activity, new SolsaVioCallBackListener.OnCallbackListener() {
                @Override
                public void callback(int result) {
                    GrFloatView.getInstance().onDestroyFloatView();
                    setLogoutState();
                    GrSDK.getInstance().onResult(-981, "logout success");
                }
            });
		}
	}

    /**
     * Registered only when the own platform is chosen. -982 and -981 clear the token and go
     * through `GrSDK.onLogout`, which reaches `logoutConfig`. -995 completes an own-platform
     * login, and 100001 ends the game.
     */
    UiMessageUtils.UiMessageCallback messageCallback = new UiMessageUtils.UiMessageCallback() {
        @Override
        public void handleMessage(UiMessageUtils.UiMessage msg) {
            switch (msg.getId()) {
                case -982:
                case -981:
                    setLogoutState();
                    GrSDK.getInstance().onLogout();
					break;
				case -1:
					SDKCallBack.onLoginCancel();
					break;
				case -995:
					DialogHelper.showProgressDialog(mContext,"正在登陆游戏服务器,请稍后");
					// Builds the login parameters for the own platform and saves the account
					// history before handing the token to `GrSDK`.
					String token = StringUtil.getSolsaVioLoginParam(mContext, "1");
					GrLoginControl.getInstance().saveHistoryAccount(mContext);
					GrSDK.getInstance().onLoginResult(token, mContext);
					break;
				case 100001:
					//退出游戏
					uploadSDKBehavior(mContext, 48, null);
					SolsavioIM.getInstance().stop();
					GrFloatView.getInstance().onDestroyFloatView();
					setLogoutState();
					SDKCallBack.onExit();
					break;
				default:
					break;
            }
        }
    };

	/**
	 * 获取auth接口返回参数，获取登录平台方式
	 * @param loginPlatform
	 */
	public void getLoginTypeSuccess(String loginPlatform){
		LogUtil.i("getLoginTypeSuccess:"+loginPlatform);
		// A login asked while the first request was pending sent a second one: its answer finds
		// the platform set up already.
		if (isGetLoginType) {
			return;
		}
		// "-1" leaves `isGetLoginType` false, so the next `sdkLogin` asks for the platform again.
		if (!loginPlatform.equals(FAILPLATFORM)) {
			// The support address is first fetched with a fixed user name and empty role fields;
			// `extraDataEnterGame` fetches it again for each new role.
			getKfAddress("123456789",  "", "", "");
			SystemService.getInstance().getRegisterProtocolState(5, mContext, this);
			SystemService.getInstance().getGameBindPhoneGiftRule(6, mContext, this);
			// Set before the platform branch, so a replayed `sdkLogin` below passes its check.
			isGetLoginType = true;
			LogUtil.i("isGetLoginType : " + isGetLoginType );
			activateGame();
            // The own platform adds the UI message listener and raises codes 1 and 34 directly;
            // third-party initialization is left to `GrSDK.init`.
            if (loginPlatform.equals(GRPLATFORM)){
              //自有平台
                UiMessageUtils.getInstance().addListener(messageCallback);
				loginPlatformFlag = GRPLATFORM;
				GrSDK.getInstance().onResult(1,"init success");
				GrSDK.getInstance().onResult(34,"not init userPlugin");
            } else {
              //第三方平台
				loginPlatformFlag = THIRDPLATFORM;
              GrSDK.getInstance().init(mContext);
            }
			SolsavioAddictionCheck.getInstance().init();
            // Replays a login that was asked for before the platform answer, now that the flag is
            // set.
            if (isLoginAfter) {
                sdkLogin(mContext);
                isLoginAfter = false;
            }
        }else {
			isGetLoginType = false;
		}
	}

	/**
	 * 客服地址接口
	 * @param userName
	 * @param roleId
	 */
	public void getKfAddress(String userName, String roleId, String roleName, String serverName) {
		// Request code 3 routes the answer to `kfAddressResult`.
		SystemService.getInstance().getKfAddress(3, mContext, userName, roleId, roleName, serverName, this);
	}

	/**
	 * 获取登录方式接口失败
	 */
	private void getLoginTypeFailure(){
		if (isGetLoginType) {
			return;
		}
        // With a backup domain the setup matches the success path, but the platform comes from the
        // raw manifest channel id: 0 picks the own platform, and any other value picks the
        // third-party platform.
        if (GrSDK.getInstance().getBackup()) {
			LogUtil.i(" get domain = " + GrSDK.getInstance().getDomain());
            isGetLoginType = true;
			getKfAddress("123456789",  "", "", "");
			SystemService.getInstance().getRegisterProtocolState(5, mContext, this);
			SystemService.getInstance().getGameBindPhoneGiftRule(6, mContext, this);
            activateGame();
            if (Util.getIntFromMetaData(mContext, "SOLSAVIO_CHANNELID") == 0) {
                loginPlatformFlag = GRPLATFORM;
                UiMessageUtils.getInstance().addListener(messageCallback);
				GrSDK.getInstance().onResult(1,"init success");
				GrSDK.getInstance().onResult(34,"not init userPlugin");
            } else {
                loginPlatformFlag = THIRDPLATFORM;
                GrSDK.getInstance().init(mContext);
            }
			SolsavioAddictionCheck.getInstance().init();
            if (isLoginAfter){
                sdkLogin(mContext);
                isLoginAfter = false;
            }
        } else {
			// Without a backup domain only a toast is shown; `isGetLoginType` stays false, so a
			// later `sdkLogin` retries.
			ToastUtils.toastShow(mContext, GrRUtil.string(mContext,"gr_network_error"));
        }
		LogUtil.i("login isGetLoginType : " + isGetLoginType );
	}

	/**
	 *   激活接口
	 */
	private void activateGame() {
		LogUtil.i("activateGame");

		// Reports behavior 1 and sends the activation request under code 1; both answers fall to
		// `default`.
		uploadSDKBehavior(mContext, 1, null);
		SystemService.getInstance().activateGame(mContext, 1, this);
		SolsavioCrash.getInstance().setDeviceID(Util.getDeviceParams(mContext));
		// Concatenating with "" turns whatever the call returns into a String.
		SolsavioCrash.getInstance().setOaid("" + Util.getMSADeviceParams(mContext));
	}
	/**
	 * 充值订单生产
	 * @param pOrder
	 */
	private void orderResult(GrPayInfo pOrder) {
		DialogHelper.hideProgressDialog();
		// A failed order request arrives here as null and only marks the order status ended.
		if (pOrder == null) {
			GrAPI.GETORDER_STATU = GrAPI.GETORDER_END;
			return;
		}
		String ret = pOrder.getRet();
		// On "1" the order fields are copied into `params` and the charge-platform request (code
		// 21) is sent; the order status is ended later in `getChargePlatformResult`.
		if (ret.equals("1")){
			orderId = pOrder.getOrderId();
			params.setOrderID(orderId);
			params.setExtension(pOrder.getExtension());
			params.setDiscount(pOrder.getDiscount());
			params.setPaid_amount(pOrder.getPaidAmount());
			SPUtil.share(mContext, "solsavio_orderid", orderId);
			PayService.getInstance().getChargePlatformFlag(mContext, 21, loginPlatformFlag, this);
		}else if(ret.equals("0")){
			GrAPI.GETORDER_STATU = GrAPI.GETORDER_END;
            // A popup value of 1 shows the addiction dialog before the server message is toasted.
            if (pOrder.getPopup() == 1) {
                SolsavioAddictionCheck.getInstance().addictionShow(mContext, 0);
            }
			ToastUtils.toastShow(mContext,pOrder.getMsg());
		}else {
			// For any other ret value, a toast appears only when the message is non-empty, and the
			// order status is ended.
			if (!TextUtils.isEmpty(pOrder.getMsg())){
				ToastUtils.toastShow(mContext,pOrder.getMsg());
			}
			GrAPI.GETORDER_STATU = GrAPI.GETORDER_END;
		}
	}

	/**
	 * 充值渠道获取结果
	 * @param payTypeInfo
	 */
	public void getChargePlatformResult(GrPayTypeInfo payTypeInfo) {
		if (payTypeInfo == null) {
			GrAPI.GETORDER_STATU = GrAPI.GETORDER_END;
			ToastUtils.toastShow(mContext, GrRUtil.string(mContext, "gr_network_error"));
			return;
		}
		// The price limit is checked only after an order id exists and the platform answer has
		// arrived.
		if (params.getPrice() > maxPrice){
			ToastUtils.toastShow(mContext, "充值金额过大，请重新选择");
			GrAPI.GETORDER_STATU = GrAPI.GETORDER_END;
			return;
		}
		String ret = payTypeInfo.getRet();
		int hideAlipay = payTypeInfo.getHide_alipay();
		int hideWxpay = payTypeInfo.getHide_wx();
		int hideUpmpay = payTypeInfo.getHide_union_pay();
		int alipayWay = payTypeInfo.getAlipay_way();
		// The hide flags and Alipay way are copied into `params` whether or not `ret` is "1".
		params.setHideAlipay(hideAlipay);
		params.setHideWx(hideWxpay);
		params.setHideUpmp(hideUpmpay);
		params.setAliPayWay(alipayWay);
		// "1" opens the SDK pay dialog and stores the price; any other value passes `params` to
		// the plugin's pay.
		if (ret.equals("1")) {
			new GrPayDialog(mContext,params,extraData).show();
			SPUtil.share(mContext, "solsavio_pay_price",params.getPrice());
		} else {
			LogUtil.i("t pay : ");
			SolsavioPay.getInstance().pay(params);
		}
		// Every path through this method ends the order status, including the two early returns
		// above.
		GrAPI.GETORDER_STATU = GrAPI.GETORDER_END;
	}
	/**
	 * 获取客服地址方法
	 * @param kfAddressInfo
	 */
	private void kfAddressResult(CustomerBean kfAddressInfo) {
		// A failure or a ret other than 1 stores empty contact fields with state 1, replacing any
		// earlier address.
		if (kfAddressInfo == null || kfAddressInfo.getRet() != 1) {
			SPUtil.share(mContext, "solsavio_kfaddress_phonenum", "" );
			SPUtil.share(mContext, "solsavio_kfaddress_url","");
			SPUtil.share(mContext, "solsavio_kfqqaddress_url","");
			SPUtil.share(mContext, "solsavio_kfaddress_state", 1);
			return;
		}
		SPUtil.share(mContext, "solsavio_kfaddress_phonenum", kfAddressInfo.getPhonenum());
		SPUtil.share(mContext, "solsavio_kfaddress_url",kfAddressInfo.getContact_url());
		SPUtil.share(mContext, "solsavio_kfqqaddress_url",kfAddressInfo.getQq_url());
		SPUtil.share(mContext, "solsavio_kfaddress_state", kfAddressInfo.getState());
	}

	private void privateKeyResult(PrivateKeyResult privateKeyInfo) {
		// A null result leaves the device id and private key unchanged.
		if(privateKeyInfo != null){
			GrBaseInfo.getInstance().setUdId(Util.getDeviceParams(mContext));
			GrBaseInfo.getInstance().setPrivateKey(privateKeyInfo.getPri_k2());
		}
	}
	
	@Override
	public void onResponse(int requestCode, Object result) {
		// Codes 5 and 6 store true on success here and false in `onFailure`. Code 8 is handled
		// only on success, so a failed key request changes nothing.
		switch (requestCode) {
		case 0:
			getLoginTypeSuccess((String)result);
			break;
		case 20://获取支付订单
			orderResult((GrPayInfo)result);
			break;
		case 21://获取充值渠道
			getChargePlatformResult((GrPayTypeInfo)result);
			break;
		case 3:
			kfAddressResult((CustomerBean)result);
			break;
            case 5:
                SPUtil.share(mContext, "REGISTER_PROTOCOL_STATE", true);
            break;
        case 6:
			SPUtil.share(mContext, "GAME_BIND_PHONE_GIFT_RULE", true);
            break;
		case 8:
			privateKeyResult((PrivateKeyResult) result);
		default:
			break;
		}
	}
	
	@Override
	public void onFailure(int requestCode, String result) {
		switch (requestCode) {
		case 0:
			getLoginTypeFailure();
			break;
		case 20://获取支付订单
			orderResult(null);
			break;
		case 21://充值渠道
			getChargePlatformResult(null);
			break;
		case 3:
			kfAddressResult(null);
			break;
		case 5:
			SPUtil.share(mContext, "REGISTER_PROTOCOL_STATE", false);
			break;
		case 6:
			SPUtil.share(mContext, "GAME_BIND_PHONE_GIFT_RULE", false);
			break;
		default:
			break;
		}
	}

    /**
     * The own platform always uses the SDK exit dialog.
     */
    private boolean isSupportExit() {
        if (loginPlatformFlag.equals(THIRDPLATFORM)) {
            return SolsavioUser.getInstance().isSupport("exit");
        } else {
            return false;
        }
    }

    /**
     * True only while the flag holds the third-party value, including before the platform answer
     * arrives.
     */
    public boolean isSupportThird() {
        if (loginPlatformFlag.equals(THIRDPLATFORM)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null until `initSDK` has stored a callback.
     */
    public GrSDKCallBack getCallBackListener() {
        if (SDKCallBack != null) {
            return SDKCallBack;
        }
        return null;
    }

    /********************** 生命周期接口 **********************/

	public void onCreate(Bundle savedInstanceState){
		GrSDK.getInstance().onCreate(savedInstanceState);
	}
	
	/**
	 * Each lifecycle method passes its arguments unchanged to the matching `GrSDK` method.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		GrSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	public void onStart(){
		GrSDK.getInstance().onStart();
	}
	
	public void onPause(){
		GrSDK.getInstance().onPause();
	}
	
	public void onResume(){
		GrSDK.getInstance().onResume();
	}
	
	public void onNewIntent(Intent intent){
		GrSDK.getInstance().onNewIntent(intent);
	}
	
	public void onStop(){
		GrSDK.getInstance().onStop();
	}
	
	public void onDestroy(){
		GrSDK.getInstance().onDestroy();
	}
	
	public void onRestart(){
		GrSDK.getInstance().onRestart();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		GrSDK.getInstance().onConfigurationChanged(newConfig);
	}

	public void onSaveInstanceState(Bundle outState) {
		GrSDK.getInstance().onSaveInstanceState(outState);
	}
	
	public void onRequestPermissionsResult(Activity mainActivity, int requestCode, String[] permissions,int[] grantResults) {
		GrSDK.getInstance().onRequestPermissionsResult(mainActivity, requestCode, permissions, grantResults);	
	}
	
	/********************** 导航图接口 **********************/
	/**
	 * 客服导航图
	 */
	public void grShowCustomerDialog(Activity activity){
		// Behavior 38 is reported before the support dialog opens; `grShowAccountDialog` reports
		// 17 for the account center.
		uploadSDKBehavior(activity, 38, null);
		GrKeFuDialog.getInstance(activity, false).show();
	}

	/**
	 * 账号中心
	 */
	public void grShowAccountDialog(Activity activity){
		uploadSDKBehavior(activity, 17, null);
        GrHomeDialog.getInstance(activity, false).show();
	}
	

}
