/*
 * A lazily created singleton that is the one HttpCallBack for the SDK's own requests, each tagged
 * with a number that onResponse and onFailure switch on: 7 coin info, 8 private key, 9 login after
 * registering, 10 account history, 11 login, 12 logout, 2 behaviour report. init asks for the
 * private key and then sets up GRR on a pool thread. login shows a progress dialog and fetches
 * history and coin info; the history reply either logs in again with stored credentials or opens
 * the login dialog. Login results go out as plain numbers through UiMessageUtils, logout results
 * to the static logout listener.
 */
package com.solsavio.gamesdk.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.solsavio.gamesdk.application.MobilePlatformApplication;
import com.solsavio.gamesdk.base.GRR;
import com.solsavio.gamesdk.bean.GrTransferInfo;
import com.solsavio.gamesdk.dialog.GrPayDialog;
import com.solsavio.gamesdk.floatView.GrFloatView;
import com.solsavio.sdk.bean.CoinInfo;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.bean.HistoryLoginResult;
import com.solsavio.sdk.bean.LoginBean;
import com.solsavio.sdk.bean.PrivateKeyResult;
import com.solsavio.sdk.interfaces.SolsaVioCallBackListener;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.LoginService;
import com.solsavio.sdk.service.SystemService;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.SolsaVioThreadManager;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.MD5Util;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.utils.UiMessageUtils;
import com.solsavio.sdk.utils.Util;

import java.util.List;

public class GrControlCenter implements HttpCallBack{
	/**
	 * Set by init and login; the coin info, private key and history callbacks read it, so one of
	 * those two must run first.
	 */
	private Context context;
	private static GrControlCenter instance;
	/**
	 * Last history reply, kept so callbackLoginDialog can rebuild the dialog without a new
	 * request.
	 */
	private HistoryLoginResult historyLoginResult;

	private GrControlCenter() {
		
	}

	public static GrControlCenter getInstance() {
		if (null == instance) {
			instance = new GrControlCenter();
		}
		return instance;
	}

	/**
	 * 判断是否已经登录
	 */
	public boolean isLogin(Context context) {
		// Being logged in means only that the account saved after a successful login is non-empty.
		String account = SPUtil.getString(context, "solsavio_account");
		return !TextUtils.isEmpty(account);
	}
	
	/**
	 * 返回当前登录角色的帐号信息
	 */
	public String getAccount(Context context) {
		return SPUtil.getString(context, "solsavio_account");

	}

	/**
	 * 获取游戏角色名称
	 * @param context
	 */
	public String getGameRoleName(Context context) {
		return SPUtil.getString(context, "game_role");
	}
	
	/**
	 * 调用支付接口
	 */
	public void pay(Context context, GrPayParams payParams,GrTransferInfo info) {
		if(context != null && isLogin(context)){
			// Without an exchange rate the coin info is requested under code 7; the reply is
			// stored later, so this payment does not wait for it.
			if (SPUtil.getCoinInfo(context).getExchange_rate() == null) {
				SystemService.getInstance().getGameCoinInfo(7, context, this);
			}
			String serverId = payParams.getServerId();
			if(TextUtils.isEmpty(serverId)){
				serverId = "1";
			}

			// Price in the smallest unit, never negative: price 6 gives 600, price -3 gives 0.
			int productCount = Math.max(payParams.getPrice() * 100, 0);
			String cpOrderId = payParams.getOrderID();
			String roleName = payParams.getRoleName();
			String paid_amount = payParams.getPaid_amount();
			String discount = payParams.getDiscount();
			// Saved so getGameRoleName returns the role of the most recent payment.
			SPUtil.share(context, "game_role", roleName);

			GrTransferInfo payInfo = new GrTransferInfo(9001);
			payInfo.addElement("productCount", productCount);
			payInfo.addElement("payServerId", serverId);
			payInfo.addElement("payPaidAmount", paid_amount);
			payInfo.addElement("payDiscount", discount);
			// The rest is copied from info under the same keys, so info must not be null.
			payInfo.addElement("payServerName", info.getValueByKey("payServerName"));
			payInfo.addElement("payRoleId", info.getValueByKey("payRoleId"));
			payInfo.addElement("payRoleName", roleName);
			payInfo.addElement("payRoleLevel", info.getValueByKey("payRoleLevel"));
			payInfo.addElement("payVipLevel", info.getValueByKey("payVipLevel"));
			payInfo.addElement("payProductId", info.getValueByKey("payProductId"));
			payInfo.addElement("payProductName", info.getValueByKey("payProductName"));
			payInfo.addElement("payProductDesc", info.getValueByKey("payProductDesc"));
			payInfo.addElement("payCpOrderId", cpOrderId);
			payInfo.addElement("payRoleCreateTime", info.getValueByKey("payRoleCreateTime"));
			payInfo.addElement("payRoleFight", info.getValueByKey("payRoleFight"));
			payInfo.addElement("payRoleCareer", info.getValueByKey("payRoleCareer"));
			payInfo.addElement("payRoleSex", info.getValueByKey("payRoleSex"));
			payInfo.addElement("payRemainCurrency", info.getValueByKey("payRemainCurrency"));

			// The context must be an Activity for the payment dialog.
			new GrPayDialog((Activity)context, payInfo,payParams).show();
		} else {
			ToastUtils.toastShow(context,GRR.string.solsavio_no_login);
		}

	}

	/**
	 * 初始化
	 * @param context
	 */
	public int init(Context context) {
		this.context = context;
		String gameId = GrBaseInfo.getInstance().getAppId(context);
		String appKey = Util.getStringFromMetaData(context, "SOLSAVIO_APP_KEY");
		// Returns -5 when the app id or the meta-data key is missing, before any request starts; 0
		// otherwise.
		if(TextUtils.isEmpty(gameId) || TextUtils.isEmpty(appKey)){
			return -5;
		}
		// 请求私钥
		SystemService.getInstance().getPrivateKey(context, 8, this);
        //初始化R文件
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread, so init returns 0 before GRR is ready.
                MobilePlatformApplication.getApp();
                GRR.init(context);
            }
        });
        return 0;
	}

	/**
	 * 上报SDK行为到服务器
	 * @param context
	 * @param what
	 * @param result
	 */
	public void upDataSDKBehaviorToServer(Activity context, int what, String result){
		// Code 2 replies and failures are both ignored.
		SystemService.getInstance().upDataSDKBehaviorToServer(2, context, what, result, this);
	}


	public void login(Context context) {
		this.context =context;
		LogUtil.i("GrControlCenter login");
		// 启动游戏和登录直接判断版本更新的状态为否的时候再来查询后台
		int version_update_state = SPUtil.getInt(context, "solsavio_sdkversion_update_state");
		// Any stored update state other than 0 makes login do nothing.
		if (version_update_state == 0) {
			LogUtil.i("getHistoryAccount");
			DialogHelper.showProgressDialog(context, GRR.style.solsavio_LoginDialog,context.getString(GRR.string.solsavio_is_checking));
			//隐藏浮标窗口
			GrFloatView.getInstance().onDestroyFloatView();
			// The history reply, code 10, drives the rest of the login flow; coin info is
			// refreshed alongside it.
			LoginService.getInstance().getHistoryAccount(context, 10, this);
			SystemService.getInstance().getGameCoinInfo(7, context, this);
		}
	}

	/**
	 * 注销
	 * @param context
	 */
	public void logout(Context context, SolsaVioCallBackListener.OnCallbackListener listener){
		// A null listener leaves the previously stored logout listener in place.
		SPUtil.share(context, "solsavio_is_auto_login", false);
		if(listener != null){
			SolsaVioCallBackListener.logoutListener = listener;
		}
		// The reply value goes to logoutResult; a failed request reports -982.
		LoginService.getInstance().logout(context, 12, this);
	}

	/**
	 * 返回当前登录角色的帐号ID、未登录返回null
	 */
	public String getUserID(Context context) {
		if(GrBaseInfo.getInstance().getSessionObj(context) != null){
			return GrBaseInfo.getInstance().getSessionObj(context).getUid();
		}
		return null;
	}

	/**
	 * 注册成功后自动登录游戏
	 * @param context
	 * @param account
	 * @param pwd as typed; the login sends and saves its MD5
	 * @param isRequestCode
	 */
	public void registerSuccess(Context context, String account, String pwd, boolean isRequestCode){
		// Only the MD5 reaches the login call.
		GrLoginControl.getInstance().startAutoLogin(context, 9, account, MD5Util.getMD5String(pwd), this);
	}

	public LoginBean getLastLoginInfo(List<LoginBean> list) {
		// Never returns null: a null or empty list gives an empty LoginBean.
		LoginBean lastLoginInfo = new LoginBean();
		if (list != null && list.size() > 0) {
			lastLoginInfo = list.get(0);
		}
		return lastLoginInfo;
	}

	/**
	 * 显示登录弹窗
	 *
	 * @param historyLoginResult
     */
	private void historyLoginResult(HistoryLoginResult historyLoginResult) {
		DialogHelper.hideProgressDialog();
		// A failed history request arrives here as null and is handled like an empty list.
		List<LoginBean> list = historyLoginResult == null ? null : historyLoginResult.getData();
		LoginBean lastLoginInfo = getLastLoginInfo(list);

		// This flag is written by GrLoginControl only when the SOLSAVIO_VERSION_TAG meta-data is
		// 1; when set, the saved account and stored password hash are sent again under code 11.
		boolean isAutoLogin = SPUtil.getBoolValue(context, "solsavio_login");
		if (isAutoLogin) {
			String account = SPUtil.getString(context, "solsavio_account");
			String pwd = SPUtil.getString(context, "solsavio_password");
			GrLoginControl.getInstance().startLogin(context, 11, account, pwd, this);
		} else {
			boolean userFlag = false;
			int version_update_state = SPUtil.getInt(context, "solsavio_sdkversion_update_state");
			// The server list is passed on only when its first entry has an account name;
			// otherwise the dialog gets null and shows local history alone.
			if (lastLoginInfo != null && !TextUtils.isEmpty(lastLoginInfo.getU())) {
				userFlag = true;
				LogUtil.i("login: 自动登录,但未获取用户名");
			}
			if (version_update_state == 0) {
				GrLoginControl.getInstance().createLoginDialog((Activity)context, userFlag == false ? null : list);
			}
		}
	}

	/**
	 * Uses the stored reply; before any history reply it is null and the dialog falls back to
	 * local history.
	 */
	public void callbackLoginDialog() {
		historyLoginResult(historyLoginResult);
	}

	/**
	 * 登录/注册/自动登录的结果处理
	 *
	 * @param what
     */
	private void loginResult(int what) {
		// The code is forwarded unchanged, for example -995 after a successful login.
		UiMessageUtils.getInstance().send(what);
	}

	/**
	 * 登出后，回调错误码
	 *
	 * @param what
     */
	private void logoutResult(int what) {
		// With no registered listener the logout result is dropped.
		if (SolsaVioCallBackListener.logoutListener != null) {
			SolsaVioCallBackListener.logoutListener.callback(what);
		}
	}

	/**
	 * 登录获取的私钥处理
	 *
	 * @param result
     */
	private void privateKeyResult(PrivateKeyResult result) {
		// Device params and private key are stored only on a non-null reply; a failed code 8
		// request changes nothing.
		if (result != null) {
			GrBaseInfo.getInstance().setUdId(Util.getDeviceParams(context));
			GrBaseInfo.getInstance().setPrivateKey(result.getPri_k2());
		}
	}

	@Override
	public void onResponse(int requestCode, Object o) {
		switch (requestCode) {
			case 11:
				loginResult((Integer) o);
				break;
			case 10:
				// Stored first so callbackLoginDialog can reuse the same reply.
				historyLoginResult = (HistoryLoginResult) o;
				historyLoginResult(historyLoginResult);
				break;
			case 7:
				CoinInfo coinInfo = (CoinInfo) o;
				// Only a reply with ret 1 replaces the saved coin info; otherwise the old one
				// stays.
				if (coinInfo != null && coinInfo.getRet() == 1) {
					LogUtil.d("CoinInfo:" + coinInfo);
					SPUtil.setCoinInfo(context, coinInfo);
				}
				break;
			case 8:
				privateKeyResult((PrivateKeyResult) o);
				break;
			case 9:
				// Closes any progress dialog still showing before the result is sent.
				DialogHelper.hideProgressDialog();
				loginResult((Integer) o);
				break;
			case 2:
				break;
			case 12:
				logoutResult((Integer) o);
				break;
			default:
				break;
		}
	}

	@Override
	public void onFailure(int requestCode, String msg) {
		switch (requestCode) {
			case 11:
				// A failed login request reports -100, the same code startAutoLogin gives for a
				// failed reply.
				loginResult(-100);
				break;
			case 10:
				// A failed history request still leads to the login dialog through the null path.
				historyLoginResult(null);
				break;
			case 7:
				break;
			case 8:
				break;
			case 9:
				DialogHelper.hideProgressDialog();
				loginResult(-100);
				break;
			case 2:
				break;
			case 12:
				logoutResult(-982);
				break;
			default:
				break;
		}
	}
}
