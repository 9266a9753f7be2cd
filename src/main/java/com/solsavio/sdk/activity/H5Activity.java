/*
 * Hosts an HTML5 page in a web view and routes the Activity's lifecycle, login and logout events
 * through the GrAPI singleton. onCreate shows a local background page and starts SDK init with a
 * callback object. When the user plugin reports 33 or 34, that callback starts login. A successful
 * login loads a server page whose query string carries the token and device identifiers. The
 * fields first, isLogout and webImpl are shared between those callbacks and the lifecycle methods:
 * pause and resume also pause and restart music through webImpl. A screen receiver pauses the web
 * view when the screen goes off and resumes it on unlock.
 */
package com.solsavio.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.GrTokenBean;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.common.GrSDKCallBack;
import com.solsavio.sdk.interfaces.OpenUrlListener;
import com.solsavio.sdk.interfaces.PageDoneListener;
import com.solsavio.sdk.interfaces.WebViewJsInterfaceImp;
import com.solsavio.sdk.utils.AppUtils;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.Util;

public class H5Activity extends H5BaseActivity
{
    /**
     * Stays true until the first page-done event, so the background view is hidden once and not on
     * every later page load.
     */
    private boolean first = true;

    /**
     * Cleared after a successful login and set again when a logout result of -981 arrives.
     */
    private boolean isLogout = true;

    /**
     * Assigned near the end of onCreate, before onResume first runs, because onResume, onPause and
     * the logout callback all call it without a null check.
     */
    private WebViewJsInterfaceImp webImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 音量键控制媒体音量
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The local page sits behind the loading bar until login succeeds, and the logout path
        // reloads it.
        getWebview().load("file:///android_asset/background.html");

        // 初始化sdk
        GrAPI.getInstance().grInitSDK(this, new GrSDKCallBack()
        {
            @Override
            public void onInitResult(int result)
            {
                // Init only logs its outcome here; login is started from onInitUserPluginResult
                // instead.
                if (result == 0)
                {
                    LogUtil.i("init success");
                }
                else
                {
                    LogUtil.i("init fail");
                }
            }

            @Override
            public void onInitUserPluginResult(int result)
            {
                LogUtil.i("init userPlugin success");
                // 隐藏加载进度条，按结果码发起登录
                getProgressBar().setVisibility(View.GONE);
                // Codes 33 and 34 both start login the same way; any other code hides the bar and
                // does nothing more.
                if (result == 33)
                {
                    GrAPI.getInstance().grLogin(H5Activity.this);
                }
                else if (result == 34)
                {
                    GrAPI.getInstance().grLogin(H5Activity.this);
                }
            }

            @Override
            public void onLoginResult(GrTokenBean authResult)
            {
                if (authResult.isSuc())
                {
                    // Values are concatenated into the query as they are: user id, name, token,
                    // app version, two device identifiers from Util, and the app id twice, under
                    // appid and logotype.
                    String strUrl = GrSDK.getInstance().getDomains()
                            + "/h5/login_skip.php?uid=" + authResult.getUserID()
                            + "&uname=" + authResult.getUsername() + "&appid="
                            + GrBaseInfo.getInstance().getAppId(H5Activity.this)
                            + "&sessionid=" + authResult.getToken()
                            + "&gameversion=" + AppUtils.getVersion(H5Activity.this)
                            + "&logotype=" + GrBaseInfo.getInstance().getAppId(H5Activity.this)
                            + "&uuid=" + Util.getDeviceParams(H5Activity.this)
                            + "&oaid=" + Util.getMSADeviceParams(H5Activity.this);

                    getWebview().load(strUrl);
                    isLogout = false;
                }
                else if (authResult.getExtension().equals("5")
                        && SPUtil.getBoolValue(H5Activity.this, "solsavio_login"))
                {
                    SPUtil.share(H5Activity.this, "solsavio_login", false);
                    getWebview().getWebViewJsInterface().grReLogin();
                }
                else
                {
                    LogUtil.i("get Token fail");
                }

            }

            @Override
            public void onLogoutResult(int result)
            {
                LogUtil.i("logout success");
                // Only -981 resets the session: it clears the flag, stops music, returns to the
                // background page and opens login again; other codes are only logged.
                if (result == -981)
                {
                    isLogout = true;
                    SPUtil.share(H5Activity.this, "solsavio_login", false);
                    webImpl.stopMusic();
                    getWebview().load("file:///android_asset/background.html");
                    GrAPI.getInstance().grLogin(H5Activity.this);
                }
            }

            @Override
            public void onPayResult(int result)
            {

            }

            @Override
            public void onExit()
            {
                H5Activity.this.finish();
                // After finish, System.exit(0) ends the whole process rather than leaving it
                // cached.
                System.exit(0);

            }
        });

        // Forwarded only after grInitSDK has received its callback.
        GrAPI.getInstance().grOnCreate(savedInstanceState);

        getWebview().setOpenUrlHandler(new OpenUrlListener()
        {
            @Override
            public boolean handle(String url) throws Exception
            {
                // Returning true means the URL was handled here, so the web view will not try to
                // load it. For the two app schemes it is handed to an external app through
                // ACTION_VIEW. If no app can take it, startActivity throws, which is printed, but
                // true is still returned.
                if (!TextUtils.isEmpty(url))
                {
                    if (url.startsWith("alipay"))
                    {
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        return true;
                    }
                    else if (url.startsWith("weixin"))
                    {
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        return true;
                    }
                }
                // Empty URLs and every other scheme fall back to the web view's own loading.
                return false;
            }
        });

        getWebview().setPageDoneHandler(new PageDoneListener()
        {
            @Override
            public void handle(String url) throws Exception
            {
                // Any finished page, including the local background asset, triggers this first
                // time.
                if (first)
                {
                    getBackground().setVisibility(View.GONE);
                    first = false;
                }
            }
        });

        webImpl = new WebViewJsInterfaceImp(this);
        getWebview().addJavascriptInterface(webImpl);

        // These three screen actions drive homeAndLockReceiver; it is unregistered in onDestroy.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        iFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(homeAndLockReceiver, iFilter);
    }

    /**
     * Fills a GrUserExtraData with fixed server, role, guild and profession values and submits it
     * through grSubmitExtendData together with this activity.
     */
    private void submitExtendData()
    {
        // 示例角色数据
        GrUserExtraData extraData = new GrUserExtraData();
        extraData.setDataType(2);
        extraData.setServerID("1");
        extraData.setServerName("服务器名称");
        extraData.setRoleName("角色名名称");
        extraData.setRoleLevel("5");
        extraData.setRoleID("123456789");
        extraData.setMoneyNum("0");
        // 角色创建时间，秒级时间戳
        extraData.setRoleCreateTime(System.currentTimeMillis() / 1000);

        extraData.setGuildId("GH10001");
        extraData.setGuildName("公会名称");
        extraData.setGuildLevel("100");
        extraData.setGuildLeader("公会会长名");
        extraData.setPower(123123);
        extraData.setProfessionid(123);
        extraData.setProfession("职业名称");
        extraData.setGender("性别");
        extraData.setProfessionroleid(123);
        extraData.setProfessionrolename("职业称号");
        extraData.setVip(9);
        extraData.setGuildroleid(123);
        extraData.setGuildrolename("帮派称号名称");

        GrAPI.getInstance().grSubmitExtendData(H5Activity.this, extraData);

    }

    @Override
    public void onBackPressed()
    {
        // The base back handling runs before grExit is requested.
        super.onBackPressed();

        GrAPI.getInstance().grExit(H5Activity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 用户按下返回键的回调
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            GrAPI.getInstance().grExit(this);
        }
        // False is returned for every key, so this method never reports a key as consumed.
        return false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Activity的onStart生命周期回调
        GrAPI.getInstance().grOnStart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Activity的onPause生命周期回调
        GrAPI.getInstance().grOnPause();
        // Music follows the activity: paused here and restarted in onResume.
        webImpl.pauseMusic();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Activity的onResume生命周期回调
        GrAPI.getInstance().grOnResume();
        webImpl.startMusic();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Activity的onNewIntent生命周期回调
        GrAPI.getInstance().grOnNewIntent(intent);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Activity的onStop生命周期回调
        GrAPI.getInstance().grOnStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Activity的onDestroy生命周期回调
        GrAPI.getInstance().grOnDestroy();
        // Unregistering pairs with registerReceiver in onCreate. It runs after super.onDestroy,
        // where the base class syncs web view cookies.
        unregisterReceiver(homeAndLockReceiver);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        //Activity的onRestart生命周期回调
        GrAPI.getInstance().grOnRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        //Activity的onConfigurationChanged生命周期回调
        GrAPI.getInstance().grOnConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        //Activity的onSaveInstanceState生命周期回调
        GrAPI.getInstance().grOnSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Activity的onRequestPermissionsResult生命周期回调
        GrAPI.getInstance().grOnRequestPermissionsResult(H5Activity.this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        //Activity的onActivityResult生命周期回调
        GrAPI.getInstance().grOnActivityResult(requestCode, resultCode, data, H5Activity.this);
    }

    private BroadcastReceiver homeAndLockReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Only unlock (USER_PRESENT) resumes the web view, because SCREEN_ON can arrive while
            // the lock screen is still showing; screen off pauses it.
            if (action.equals(Intent.ACTION_USER_PRESENT))
            { //解锁
                getWebview().onResume();
            }
            else if (action.equals(Intent.ACTION_SCREEN_ON))
            { //亮屏
            }
            else if (action.equals(Intent.ACTION_SCREEN_OFF))
            { //锁屏
                getWebview().onPause();
            }
        }
    };
}
