/*
 * Opens a customer-service address in one of three ways: an empty one shows a toast and finishes,
 * a non-http one goes to the system through ACTION_VIEW, and an http one loads in the page's
 * WebView. getUrl is the hook that subclasses override to pick the address. The WebView exists
 * only on the http path, so back and destroy check it for null.
 */
package com.solsavio.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;

/**
 * 在线客服页面: loads the customer-service address from the backend's kf answer
 * (SP solsavio_kfaddress_url) in a WebView with a close button. Without an address it shows
 * "coming soon" and closes; a non-http address (QQ scheme) goes to the system.
 */
public class GrOnlineServiceActivity extends Activity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.toastShow(this, GrRUtil.string(this, "gr_coming_soon"));
            finish();
            return;
        }
        // startsWith http also matches https addresses.
        if (!url.startsWith("http")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            finish();
            return;
        }
        setContentView(GrRUtil.layout(this, "gr_ui_online_service"));
        findViewById(GrRUtil.id(this, "gr_ui_online_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(GrRUtil.id(this, "gr_ui_online_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    // false lets the WebView load http and https links itself.
                    return false;
                }
                // 自定义协议(如QQ、电话)交给系统处理
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // true stops the WebView from loading custom schemes, even when no app could open
                // them.
                return true;
            }
        });
        webView.loadUrl(url);
    }

    protected String getUrl() {
        return SPUtil.getString(this, "solsavio_kfaddress_url");
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history before leaving the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView's resources; the field is null when onCreate finished early.
            webView.destroy();
        }
        super.onDestroy();
    }
}
