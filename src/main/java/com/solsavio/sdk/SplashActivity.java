/*
 * Splash screen that first shows GrPermissionDialog, then asks GrAPI to check permissions without
 * initializing the SDK, then sets up the X5 web core behind a progress dialog and opens
 * MainActivity. Permission and activity results are handed on to GrAPI, so that its -270 report,
 * delivered to the callback set up here, can lead into initX5.
 */
package com.solsavio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solsavio.sdk.common.GrSDKCallBack;
import com.solsavio.sdk.dialog.GrPermissionDialog;
import com.solsavio.sdk.interfaces.ApiCallBack;
import com.solsavio.sdk.plugin.SolsavioWebView;
import com.solsavio.sdk.pluginInterface.GRX5InitListener;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.LogUtil;
import com.gr.xyydcsb.jyxy.R;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solsavio_splash);
        // 先同意用户协议和隐私协议（取消即退出），再检查权限
        new GrPermissionDialog(this, new ApiCallBack<String>() {
            @Override
            public void onFinished(int code, String data) {
                // The permission check runs whatever code the dialog finishes with.
                checkPermissions();
            }
        }).show();
    }

    private void checkPermissions() {
        // grCheckPermissions clears GrAPI's isInit, so a grant here only reports a code and never
        // initializes the SDK.
        GrAPI.getInstance().grCheckPermissions(this, new GrSDKCallBack() {
            @Override
            public void onPermissionsResult(int code) {
                LogUtil.i("onPermissionsResult");
                // Only -270 and -280 start X5, and any other code does nothing; runOnUiThread
                // makes sure initX5 runs on the main thread even if the callback does not.
                if (code == -270 || code == -280) {
                    // 在此处初始化x5内核
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initX5();
                        }
                    });
                }
            }
        });
    }

    private void initX5() {
        LogUtil.isDebug(false);
        // The progress dialog stays up until onInitSuccess or onInitFail hides it.
        DialogHelper.showProgressDialog(SplashActivity.this, "进入游戏...");
        // 初始化 x5 内核
        SolsavioWebView.getInstance().isSuportX5(new GRX5InitListener() {
            @Override
            public void onInitStart() {

            }

            @Override
            public void onX5CoreInstalled() {

            }

            @Override
            public void onInitSuccess() {
                LogUtil.i("x5初始化成功");
                DialogHelper.hideProgressDialog();
                startMainActivity();
            }

            @Override
            public void onInitFail() {
                LogUtil.i("x5初始化失败");
                DialogHelper.hideProgressDialog();
                // Failure also opens MainActivity, so an X5 problem never keeps the player on the
                // splash screen.
                startMainActivity();
            }
        }, this);
    }

    private void startMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // finish closes the splash, so pressing back in MainActivity does not return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets GrAPI report -270 to the callback registered in checkPermissions, which
        // then starts initX5.
        GrAPI.getInstance().grOnRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the settings page (10030) re-checks the permissions.
        GrAPI.getInstance().grOnActivityResult(requestCode, resultCode, data, this);
        // For request 10027, result 10028 closes the splash and result 10029 starts X5; any other
        // combination is handled only by GrAPI above.
        if (requestCode == 10027 && resultCode == 10028) {
            LogUtil.e("REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_DENIED to finish activity");
            finish();
        } else if (requestCode == 10027 && resultCode == 10029) {
            LogUtil.e("REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_GRANTED to finish activity");
            initX5();
        }
    }

}
