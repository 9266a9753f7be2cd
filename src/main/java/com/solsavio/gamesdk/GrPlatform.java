/*
 * Exposes the SDK's game-facing calls (init, login, logout, pay, role data upload, exit) through
 * one shared instance, handing most of them to GrControlCenter and some to SystemService or
 * GrBaseInfo. Hosts register GRActivityCallback listeners, through grInitSDK or
 * setActivityCallbacks, and must forward their own activity lifecycle events to the matching on*
 * methods here, which relay each event to every registered listener in registration order. Pause,
 * resume and destroy also update the floating view before relaying. The instance also keeps an
 * oaid string set by the host and read back with a fallback.
 */
package com.solsavio.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.solsavio.gamesdk.bean.GrTransferInfo;
import com.solsavio.gamesdk.control.GrControlCenter;
import com.solsavio.gamesdk.floatView.GrFloatView;
import com.solsavio.gamesdk.floatView.GrFloatViewOntouch;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.dialog.GrExitDialog;
import com.solsavio.sdk.interfaces.GRActivityCallback;
import com.solsavio.sdk.interfaces.SolsaVioCallBackListener;
import com.solsavio.sdk.service.SystemService;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Reached through newInstance, since the constructor is private.
 */
public class GrPlatform {

    /**
     * Listeners in the order they were added, with duplicates and null kept out by
     * setActivityCallbacks.
     */
    private List<GRActivityCallback> activityCallbacks = new ArrayList<>();

    /**
     * Created lazily by newInstance and reused for every later call.
     */
    private static GrPlatform instance;

    /**
     * Holds whatever setOaid last stored; getOaid substitutes a fallback when it is null or empty.
     */
    private String oAid;

    private GrPlatform() {

    }

    /**
     * Builds the instance on the first call and returns that same object on every call after it.
     */
    public static GrPlatform newInstance() {

        if (instance == null) {
            instance = new GrPlatform();
        }
        return instance;
    }

    /**
     * Call before the other methods, since it initialises GrControlCenter with the activity; the
     * callback argument is optional and null is ignored.
     */
    public void grInitSDK(Activity activity, GRActivityCallback grActivityCallback) {
        // Stores 0 under the update-state key each time init runs.
        SPUtil.share(activity, "solsavio_sdkversion_update_state", 0);
        GrControlCenter.getInstance().init(activity);
        if (grActivityCallback != null) {
            newInstance().setActivityCallbacks(grActivityCallback);
        }
    }

    public void grExit(Activity activity) {
        // 44: exit behavior
        newInstance().uploadSDKBehavior(activity, 44);
        new GrExitDialog(activity).show();
    }

    /**
     * Same report as the single-argument exit. type is only passed on to the dialog.
     */
    public void grExit(Activity activity,int type) {
        newInstance().uploadSDKBehavior(activity, 44);
        new GrExitDialog(activity,type).show();
    }

    public boolean grIsLogined(Context activity) {
        return GrControlCenter.getInstance().isLogin(activity);
    }

    /**
     * Returns without paying when Util.isFastClick reports true, so repeated taps do not start
     * several payments.
     */
    public void grPay(Context activity, GrPayParams grPayParams, GrTransferInfo info) {
        if(Util.isFastClick()){
            return;
        }
        GrControlCenter.getInstance().pay(activity, grPayParams, info);
    }

    public void grLogout(Context context, SolsaVioCallBackListener.OnCallbackListener logout) {
        GrControlCenter.getInstance().logout(context, logout);
    }

    /**
     * Returns early when Util.isDoubleClick reports true, so only one login flow starts for a
     * double tap.
     */
    public void grLogin(Context context) {
        if (Util.isDoubleClick()) {
            return;
        }
        LogUtil.i("grLogin");
        GrControlCenter.getInstance().login(context);
    }

    public void grOnAppAttachBaseContext(Application application, Context base){
    }

    public String grGetAccount(Context context) {
        return GrControlCenter.getInstance().getAccount(context);
    }


    public String grGetUid(Context context) {
        return GrControlCenter.getInstance().getUserID(context);
    }

    /**
     * Any exception is logged and swallowed, including a null extraData, and no upload
     * happens then. Session fields set before the failing getter stay set.
     */
    public void grUpData(Context context, GrUserExtraData extraData) {
        try {
            // Both values are read first because the red-packet check below needs them after the
            // session has been updated.
            String roleName = extraData.getRoleName();
            int dataType = extraData.getDataType();

            GrBaseInfo.getInstance().getSessionObj(context).setLevel(extraData.getRoleLevel());
            GrBaseInfo.getInstance().getSessionObj(context).setServer_id(extraData.getServerID());
            GrBaseInfo.getInstance().getSessionObj(context).setServer_name(extraData.getServerName());
            GrBaseInfo.getInstance().getSessionObj(context).setRole_id(extraData.getRoleID());
            GrBaseInfo.getInstance().getSessionObj(context).setRole_name(roleName);
            // String concatenation turns the numeric profession id into text, for example 5
            // becomes "5".
            GrBaseInfo.getInstance().getSessionObj(context).setZhuansheng_lv("" + extraData.getProfessionid());

            // Red-packet mode starts only for data types 2, 3 or 4 with a non-empty role name;
            // type 1 or an empty name skips it but still uploads.
            if (!TextUtils.isEmpty(roleName) && (dataType == 2 || dataType == 3 || dataType == 4)) {
                GrFloatView.getInstance().startRedPacketModel();
            }
            SystemService.getInstance().upDataToServer(context, extraData);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("grUpData:" + e.toString());
        }
    }

    public void uploadSDKBehavior(Activity activity, int behaviorType) {
        uploadSDKBehavior(activity, behaviorType, null);
    }

    public void uploadSDKBehavior(Activity activity, int behaviorType, String message) {
        GrControlCenter.getInstance().upDataSDKBehaviorToServer(activity, behaviorType, message);
    }

    /**
     * The contains check means adding the same listener twice dispatches each event to it only
     * once.
     */
    public void setActivityCallbacks(GRActivityCallback grActivityCallback) {
        if (!activityCallbacks.contains(grActivityCallback) && grActivityCallback != null)
            activityCallbacks.add(grActivityCallback);
    }

    /**
     * Relays the host's activity result to each listener; the host must call this from its own
     * onActivityResult for listeners to see it.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        if (activityCallbacks != null) {
            for (GRActivityCallback grActivityCallback : activityCallbacks) {
                grActivityCallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onBackPressed() {
        if (activityCallbacks != null) {
            for (GRActivityCallback grActivityCallback : activityCallbacks) {
                grActivityCallback.onBackPressed();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {

        if (activityCallbacks != null) {
            for (GRActivityCallback grActivityCallback : activityCallbacks) {
                grActivityCallback.onCreate(savedInstanceState);
            }
        }
    }

    public void onStart() {

        if (activityCallbacks != null) {
            for (GRActivityCallback grActivityCallback : activityCallbacks) {
                grActivityCallback.onStart();
            }
        }

    }

    /**
     * Updates the floating view's hint state before the listeners run.
     */
    public void onPause() {
        GrFloatViewOntouch.getInstance().isFloatHint(false, 10002);
        if (activityCallbacks != null) {
            for (GRActivityCallback grActivityCallback : activityCallbacks) {
                grActivityCallback.onPause();
            }
        }
    }

    /**
     * Makes the same floating-view hint call as onPause, with a different code.
     */
    public void onResume() {
        GrFloatViewOntouch.getInstance().isFloatHint(false, 10017);
        if (activityCallbacks != null) {
            for (GRActivityCallback grActivityCallback : activityCallbacks) {
                grActivityCallback.onResume();
            }

        }
    }

    public void onNewIntent(Intent intent) {

        if (activityCallbacks != null) {
            for (GRActivityCallback grActivityCallback : activityCallbacks) {
                grActivityCallback.onNewIntent(intent);
            }
        }
    }

    public void onStop() {

        if (activityCallbacks != null) {
            for (GRActivityCallback grActivityCallback : activityCallbacks) {
                grActivityCallback.onStop();
            }
        }
    }

    /**
     * Destroys the floating view first, then tells the listeners; the list is not cleared, so
     * listeners stay registered.
     */
    public void onDestroy() {
        GrFloatView.getInstance().onDestroyFloatView();

        if (activityCallbacks != null) {
            for (GRActivityCallback grActivityCallback : activityCallbacks) {
                grActivityCallback.onDestroy();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {

        if (activityCallbacks != null) {

            for (GRActivityCallback grActivityCallback : activityCallbacks) {
                grActivityCallback.onConfigurationChanged(newConfig);
            }
        }
    }


    public void onSaveInstanceState(Bundle outState) {
        if (activityCallbacks != null) {
            for (GRActivityCallback grActivityCallback : activityCallbacks) {
                grActivityCallback.onSaveInstanceState(outState);
            }
        }
    }

    public void onRestart() {
        if (activityCallbacks != null) {
            for (GRActivityCallback grActivityCallback : activityCallbacks) {
                grActivityCallback.onRestart();
            }
        }
    }

    public void setOaid(String oaid) {
        oAid = oaid;
    }

    public String getOaid() {
        // A null or empty oaid becomes "null_solsavio_null", so callers never receive null or "".
        return TextUtils.isEmpty(oAid) ? "null_solsavio_null" : oAid;
    }

    /**
     * Hard-coded SDK version string, independent of any build setting.
     */
    public String getVersion() {
        return "2.0.4.3";
    }
}
