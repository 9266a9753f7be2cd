/*
 * Drives the SDK's account flow as one shared singleton that is also the callback for its own
 * requests. init stores the Context that every later step uses, which must be an Activity because
 * dialog code casts it, and it starts loading resources in the background. login then asks for the
 * account history (code 10) and the coin info (code 7) at the same time. onResponse and onFailure
 * route each request code to a handler: it opens the login dialog, logs in automatically with
 * saved credentials, or reports a login or logout code to the UI or to the stored logout listener.
 * The session getters and setters go through the session object held by GrBaseInfo.
 */
package com.solsavio.sdk.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.solsavio.sdk.application.GrPlatformApplication;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.bean.CoinInfo;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.HistoryLoginResult;
import com.solsavio.sdk.bean.LoginBean;
import com.solsavio.sdk.bean.LoginReturn;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.floatView.GrFloatView;
import com.solsavio.sdk.interfaces.SolsaVioCallBackListener;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.LoginService;
import com.solsavio.sdk.service.SystemService;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.SolsaVioThreadManager;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.MD5Util;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.UiMessageUtils;

import java.util.List;

public class GrControlCenter implements HttpCallBack {
	/**
	 * Holds the Context given to init for as long as the process lives, and is created lazily on
	 * first use.
	 */
	@SuppressLint("StaticFieldLeak")
	private static GrControlCenter instance;
	private Context context;
    private HistoryLoginResult historyLoginResult;

	// 获取服务时向其传递的handler
	private WeakHandler fcmHandler = null;

	private GrControlCenter() {
	}

	public static GrControlCenter getInstance() {
		if (instance == null) {
			instance = new GrControlCenter();
		}
		return instance;
	}

	public void setFcmHandler(WeakHandler handler) {
		fcmHandler = handler;
	}

	public WeakHandler getFcmHandler() {
		return fcmHandler;
	}
 	
	/**
	 * 判断是否已登录
	 * 
	 * @return 已登录返回true，否则返回false
	 */
	public boolean isLogin() {
		// Logged in means a token exists and its user id is not zero, so a token whose id is 0
		// counts as logged out.
		return GrSDK.getInstance().getUToken()!=null&&GrSDK.getInstance().getUToken().getUserID()!=0;
	}

	/**
	 * 获取本地保存登陆的前一个账号名
	 * 
	 * @return 用户名
	 */
	public String getAccount(Context context) {
		// Both login paths write this key only on success, so it names the last account that
		// logged in successfully.
		return SPUtil.getString(context,"solsavio_account");
	}

	/**
	 * 初始化，在后台线程中加载资源
	 * 
	 * @param context
	 *            上下文
	 * @return 成功返回0，缺少appId或appKey时返回-5
	 */
	public int init(final Context context) {
		// login and the response handlers use this field instead of a passed Context, so init has
		// to run before them.
		this.context = context;
		String appId = GrBaseInfo.getInstance().getAppId(context);
		String appKey = GrBaseInfo.getInstance().getAppKey(context);
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			return -5;
		}
		// Returns 0 at once, before the resources finish loading, so a 0 result does not mean GrR
		// is ready yet.
		SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				GrPlatformApplication.getApp();
				GrR.init(context);
			}
		});
		return 0;
	}

    /**
     * 登录
     *
     */
    public void login(){

        // Any float view is removed first; a later successful login starts it again unless the
        // server asks to hide it.
        GrFloatView.getInstance().onDestroyFloatView();
        DialogHelper.hideProgressDialog();
        // This dialog stays up until historyLoginResult hides it, whether the history request
        // answers or fails.
        DialogHelper.showProgressDialog(context, GrR.style.gr_LoginDialog,"检测账号");

        // The two requests are not ordered. History (10) leads to the dialog or to auto-login,
        // while coin info (7) is only cached, so either may answer first.
        LoginService.getInstance().getHistoryAccount(context,10,this);

        SystemService.getInstance().getGameCoinInfo(7,context,this);
    }

    /**
     * 注销
     * @param listener 注销监听
     */
    public void logout(Context context,SolsaVioCallBackListener.OnCallbackListener listener){
        //设置注销回调监听器
        if(listener!=null){
            // The listener lives in a static field and is only replaced by a non-null one, so
            // passing null keeps the previous listener for this logout's result.
            SolsaVioCallBackListener.logoutListener = listener;
        }
        LoginService.getInstance().logout(context,12,this);

    }

	/**
	 * 获取SessionId
	 */
	public String getSessionId(Context context) {
		// Unlike getUserID and getFcm, this also requires a token login, and returns null without
		// a token even when a session object exists.
		if(!isLogin()){
			return null;
		}
		if (GrBaseInfo.getInstance().getSessionObj(context) != null) {
			return GrBaseInfo.getInstance().getSessionObj(context).getSessionid();
		} else {
			return null;
		}
	}
    /**
     * 获取用户id
     */
    public String getUserID(Context context) {
        if (GrBaseInfo.getInstance().getSessionObj(context) != null) {
            return GrBaseInfo.getInstance().getSessionObj(context).getUid();
        } else {
            return null;
        }
    }
    public String getFcm(Context context) {
        if (GrBaseInfo.getInstance().getSessionObj(context) != null) {
            return GrBaseInfo.getInstance().getSessionObj(context).getFcm();
        } else {
            return null;
        }
    }

    /**
     * Changes only the in-memory session, whereas setBindPhone and setSessionid also write to
     * preferences.
     */
    public void setFcm(Context context,String fcm) {
        if (GrBaseInfo.getInstance().getSessionObj(context) != null) {
            GrBaseInfo.getInstance().getSessionObj(context).setFcm(fcm);
        }
    }

    public void setBindPhone(Context context, String phone) {
        LoginReturn sessionObj = GrBaseInfo.getInstance().getSessionObj(context);
        if (sessionObj != null) {
            SPUtil.share(context,"SOLSAVIO_LOGIN_RETURN_BINDPHONE",phone);
            sessionObj.setBindPhone(phone);
        }
    }

    public void setSessionid(Context context, String sessionid) {
        LoginReturn sessionObj = GrBaseInfo.getInstance().getSessionObj(context);
        if (sessionObj != null) {
            // The session id is written to preferences whether or not a session object exists.
            SPUtil.share(context,"SOLSAVIO_LOGIN_RETURN_SESSIONID",sessionid);
            sessionObj.setSessionid(sessionid);
        }else{
            LoginReturn loginRtn = new LoginReturn();
            SPUtil.share(context,"SOLSAVIO_LOGIN_RETURN_SESSIONID",sessionid);
            loginRtn.setSessionid(sessionid);
        }
    }

    /**
     * 注册通知登陆接口
     * @param account 账号
     * @param password 密码, as typed; the login sends and saves its MD5
     */

    public void registerSuccess(Context context, String account, String password) {
        // Uses code 9, whose answer hides the progress dialog before it is reported;
        // startAutoLogin reports -995 on success and -5 or -100 otherwise.
        GrLoginControl.getInstance().startAutoLogin(context,9,account,MD5Util.getMD5String(password),this);
    }

    /**
     * 登录列表展示的时候，使用最后一次登录的信息作为自动登陆的判断条件
     * @param list 用户获取到的历史登录纪录
     * @return 最后一次登录信息
     */
    private LoginBean getLastLoginInfo(List<LoginBean> list){
        // Returns an empty bean instead of null, so callers test its account field; the server's
        // first entry is taken as the latest login.
        LoginBean loginBean = new LoginBean();

        if(list!=null&&list.size()>0){
            loginBean = list.get(0);
        }
        return loginBean;
    }

    /**
     * 登录接口返回处理
     * @param code 错误码
     */
    private void loginResult(int code){
        // Forwards the result code from GrLoginControl, for example -995 after a successful
        // startLogin, through UiMessageUtils.
        UiMessageUtils.getInstance().send(code);
    }

    /**
     * 注销接口返回处理
     * @param code 错误码
     */
    private void logoutResult(int code){
        if(SolsaVioCallBackListener.logoutListener!=null)
            SolsaVioCallBackListener.logoutListener.callback(code);
    }

    public void callbackLoginDialog(Activity activity){
        // Reopens the dialog from the cached history result without a new request; with nothing
        // cached it runs the whole login flow again.
        if(historyLoginResult!=null)
            historyLoginResult(activity,historyLoginResult);
        else {
            login();
        }

    }

    /**
     * 获取历史账号返回处理
     * @param historyLoginResult 历史账号结果
     */
    private void historyLoginResult(Activity activity,HistoryLoginResult historyLoginResult){

        // The progress dialog from login is closed on every path, including the null result sent
        // after a failed history request.
        DialogHelper.hideProgressDialog();
        if(historyLoginResult==null){
            GrLoginControl.getInstance().createLoginDialog(activity,null);
            return;
        }
        List<LoginBean> list = historyLoginResult.getData();
        LoginBean loginBean = getLastLoginInfo(list);
        // When the auto-login flag is set (only a startLogin whose meta-data tag is 1 sets it),
        // the saved account and saved hash log in directly under code 11 and no dialog opens.
        if(SPUtil.getBoolValue(context,"solsavio_login")){
            GrLoginControl.getInstance().startLogin(context,11,SPUtil.getString(context,"solsavio_account"),SPUtil.getString(context,"solsavio_password"),this);
        }else if(loginBean!=null&&!TextUtils.isEmpty(loginBean.getU())){
            GrLoginControl.getInstance().createLoginDialog((Activity)context,list);
        }else{
            LogUtil.i("historyLoginResult is 0");
            GrLoginControl.getInstance().createLoginDialog((Activity)context,null);
        }

    }

	@Override
	public void onResponse(int code, Object o) {
		switch (code) {
            case 7:
                // Coin info is cached only when ret is 1, and any other answer leaves the earlier
                // cached value in place.
                CoinInfo coinInfo = (CoinInfo) o;
                if(coinInfo!=null&&coinInfo.getRet()==1){
                    LogUtil.d("CoinInfo:"+coinInfo);
                    SPUtil.setCoinInfo(context,coinInfo);
                }

                break;
            case 10:
                // Cached so that callbackLoginDialog can reopen the dialog later; casting context
                // to Activity requires init to have been given one.
                historyLoginResult = (HistoryLoginResult) o;
                historyLoginResult((Activity) context,historyLoginResult);
                break;
            case 11:
                // For code 11 the object is the int result that GrLoginControl.startLogin
                // computed.
                loginResult((int)o);
                break;
            case 12:
                logoutResult((int)o);
                break;
            case 9:
                DialogHelper.hideProgressDialog();
                loginResult((int)o);
                break;
            default:
                break;
        }

	}

	@Override
	public void onFailure(int code, String err) {
        switch (code) {
            case 7:

                // A failed coin request is ignored, since nothing in the login flow waits for it.
                break;
            case 10:
                // A failed history lookup still opens an empty dialog, so the user can type an
                // account.
                historyLoginResult((Activity)context,null);
                break;
            case 11:
                loginResult(-100);
                break;
            case 12:
                // Every logout failure reports -982 to the listener, whatever the error text says.
                logoutResult(-982);
                break;
            case 9:
                DialogHelper.hideProgressDialog();
                loginResult(-100);
                break;
            default:
                break;
        }

	}

	/**
	 * 获取SDK版本号
	 */
	public String  getVersion(){
        return "2.0.4.3";
	}
}
