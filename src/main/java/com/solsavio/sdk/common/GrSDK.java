/*
 * Process-wide hub for the SDK, built as a lazy singleton. The host calls onAppAttachBaseContext
 * first to read the meta-data and the domain file, then onAppCreate to store the application and
 * start the plugins, then setMainContext and init with the main activity. The domain getters and
 * isAgeWarn depend on what the first step loaded. Login goes through onLoginResult, which stores
 * the token only on success and reports every outcome to all listeners, and the lifecycle methods
 * forward to the single activity callback if one is set.
 */
package com.solsavio.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.solsavio.mobile.sdkdemo.BuildConfig;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.GrSDKParams;
import com.solsavio.sdk.bean.GrTokenBean;
import com.solsavio.sdk.interfaces.GRActivityCallback;
import com.solsavio.sdk.interfaces.GRSDKListener;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.plugin.SolsavioCrash;
import com.solsavio.sdk.plugin.SolsavioMSAID;
import com.solsavio.sdk.plugin.SolsavioPay;
import com.solsavio.sdk.plugin.SolsavioTTChannel;
import com.solsavio.sdk.plugin.SolsavioUser;
import com.solsavio.sdk.plugin.SolsavioWebView;
import com.solsavio.sdk.pluginInterface.GRAddNewCallBack;
import com.solsavio.sdk.service.GRVerifyService;
import com.solsavio.sdk.utils.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * State of the SDK: application, main activity, settings, domains, login token and listeners. It
 * fans results out to the listeners and lifecycle calls out to the activity callback.
 */
public class GrSDK {

    private static final String DOMAIN_CONFIG = "solsavio_domain.properties";

    private static GrSDK instance;

    /**
     * Null until onAppCreate runs; GrPluginFactory opens its config asset through this.
     */
    public Application application;
    /**
     * The application's meta-data, set by onAppAttachBaseContext.
     */
    public GrSDKParams developInfo;
    /**
     * assets/solsavio_domain.properties, set by onAppAttachBaseContext.
     */
    public Properties domainInfo;

    /**
     * The game's main activity from setMainContext; GrPluginFactory passes it to plugins that need
     * an Activity constructor.
     */
    private Activity context;
    /**
     * Set only by a successful onLoginResult and cleared by onLogout, so null means no one is
     * logged in.
     */
    private GrTokenBean uToken;
    /**
     * setSDKListener refuses duplicates, and each fan-out loops over a copy, so a listener can add
     * or clear listeners inside its callback without causing a ConcurrentModificationException.
     */
    private final List<GRSDKListener> listeners = new ArrayList<GRSDKListener>();
    private GRActivityCallback activityCallback;
    private GRAddNewCallBack.GetTokenData tokenCallBack;
    /**
     * Nothing in this class resets it, so once it is switched, every getDomain call uses
     * backup_domain for the rest of the process.
     */
    private boolean backup = false;
    /**
     * Makes init run its body once; later calls return at once, with no second result code.
     */
    private boolean inited = false;

    private GrSDK() {
    }

    public static GrSDK getInstance() {
        if (instance == null) {
            instance = new GrSDK();
        }
        return instance;
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        try {
            // The meta-data is read before the domain file, so a missing asset still leaves
            // developInfo set. If getApplicationInfo throws, neither is set.
            developInfo = new GrSDKParams(base.getPackageManager()
                    .getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA).metaData);
            InputStream in = base.getAssets().open(DOMAIN_CONFIG);
            Properties domains = new Properties();
            domains.load(in);
            in.close();
            // Assigned only after a full load, so a read error leaves domainInfo null rather than
            // half filled; getDomain and the other domain getters then throw NullPointerException.
            domainInfo = domains;
        } catch (Exception e) {
            LogUtil.e("read sdk config fail: " + e);
        }
    }

    /**
     * Keeps the application, fills the resource ids and loads the optional plugins.
     */
    public void onAppCreate(Application application) {
        this.application = application;
        GrR.init(application);
        SolsavioWebView.getInstance().init();
        SolsavioMSAID.getInstance().init();
        SolsavioTTChannel.getInstance().init();
        SolsavioCrash.getInstance().init();
        SolsavioCrash.getInstance().initCrashReport();
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        LogUtil.i("onAppConfigurationChanged");
    }

    /**
     * Third platform: loads the user and pay plugins (the user plugin initialises the channel SDK)
     * and reports 33 when a user plugin is there, 34 when not. Runs once.
     */
    public void init(Activity activity) {
        if (inited) {
            return;
        }
        inited = true;
        SolsavioUser.getInstance().init();
        SolsavioPay.getInstance().init();
        // The result code depends on whether the user plugin supports "login" after its init, so
        // this check must come after the init calls above.
        if (SolsavioUser.getInstance().isSupport("login")) {
            onResult(33, "init userPlugin");
        } else {
            onResult(34, "not init userPlugin");
        }
    }

    public Application getApplication() {
        return application;
    }

    public Activity getContext() {
        return context;
    }

    public void setMainContext(Activity activity) {
        context = activity;
    }

    public GrSDKParams getSDKParams() {
        return developInfo;
    }

    public GrTokenBean getUToken() {
        return uToken;
    }

    public String getDomain() {
        // False reads the key domain and true reads backup_domain; after useBackupDomain returns
        // true, the next call returns the backup value.
        return domainInfo.getProperty(backup ? "backup_domain" : "domain");
    }

    /**
     * Domain of the H5 game pages.
     */
    public String getDomains() {
        return domainInfo.getProperty("domains");
    }

    public String getDomainTj() {
        return domainInfo.getProperty("domain_tj");
    }

    public String getDomainMsdk() {
        return domainInfo.getProperty("domain_msdk");
    }

    /**
     * @return true once requests go to the backup domain
     */
    public boolean getBackup() {
        return backup;
    }

    /**
     * Switches to the backup domain if one is configured and it is not in use yet.
     *
     * @return true if it switched
     */
    public boolean useBackupDomain() {
        // Both checks make the switch one-shot: a second call, or a call when backup_domain is not
        // configured, returns false and leaves the current domain in use.
        if (backup || domainInfo.getProperty("backup_domain") == null) {
            return false;
        }
        backup = true;
        return true;
    }

    public int getSDKVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public boolean isAgeWarn() {
        // With no meta-data loaded the answer is false, and any value other than 1, such as 0 or
        // 2, is also false.
        return developInfo != null && developInfo.getInt("SOLSAVIO_AGE_WARN") == 1;
    }

    public void setSDKListener(GRSDKListener listener) {
        // contains uses equals, so registering the same listener twice keeps one entry, and it
        // gets each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void clearSDKListener() {
        listeners.clear();
    }

    public void setActivityCallback(GRActivityCallback callback) {
        activityCallback = callback;
    }

    public void setTokenCallBack(GRAddNewCallBack.GetTokenData callBack) {
        tokenCallBack = callBack;
    }

    public void onResult(int code, String msg) {
        // Listeners run in the order they were registered, on the caller's thread.
        for (GRSDKListener listener : new ArrayList<GRSDKListener>(listeners)) {
            listener.onResult(code, msg);
        }
    }

    /**
     * Exchanges the login parameters for a token. A valid token is kept for isLogin and pay; the
     * listeners get the token, or a failed one with the reason.
     */
    public void onLoginResult(String extension, Activity activity) {
        // The request is made with what = 0, and the success result is cast to GrTokenBean, so the
        // verify service must answer with that type.
        GRVerifyService.getInstance().auth(activity, 0, extension, new HttpCallBack() {
            @Override
            public void onResponse(int what, Object result) {
                GrTokenBean token = (GrTokenBean) result;
                if (token.isSuc()) {
                    // The token is stored and tokenCallBack runs before the listeners are told, so
                    // a listener that calls getUToken in onAuthResult already sees the new token.
                    uToken = token;
                    if (tokenCallBack != null) {
                        tokenCallBack.onGetTokenData();
                    }
                }
                onAuthResult(token);
            }

            @Override
            public void onFailure(int what, String msg) {
                // A request failure becomes a failed bean carrying msg, so listeners handle both
                // kinds of failure in onAuthResult; any token stored earlier is kept.
                onAuthResult(new GrTokenBean(msg));
            }
        });
    }

    private void onAuthResult(GrTokenBean token) {
        for (GRSDKListener listener : new ArrayList<GRSDKListener>(listeners)) {
            listener.onAuthResult(token);
        }
    }

    /**
     * Drops the token, then tells the listeners.
     */
    public void onLogout() {
        // The token is cleared first, so a listener that calls getUToken in onLogout gets null.
        uToken = null;
        for (GRSDKListener listener : new ArrayList<GRSDKListener>(listeners)) {
            listener.onLogout();
        }
    }

    /********************** 生命周期 **********************/

    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle method does nothing until setActivityCallback has been called, and only
        // one callback is held, so a later set replaces the earlier one.
        if (activityCallback != null) {
            activityCallback.onCreate(savedInstanceState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) {
            activityCallback.onConfigurationChanged(newConfig);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityCallback != null) {
            activityCallback.onSaveInstanceState(outState);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) {
            // The activity argument is not passed on; the callback gets only the request code, the
            // permissions and the results.
            activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
