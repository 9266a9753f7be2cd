package com.solsavio.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsavio.sdk.utils.GrRUtil;

/**
 * Online service opened by the H5 page: extra "qqUrl" hands the QQ chat address to the system
 * (QQ) and closes; extra "53Url" loads the 53 web chat in a WebView with a close button.
 */
public class GrOnlineActivity extends Activity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String qqUrl = intent.getStringExtra("qqUrl");
        String url53 = intent.getStringExtra("53Url");
        if (qqUrl != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
            finish();
            return;
        }
        if (url53 == null) {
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
        webView = (WebView) findViewById(GrRUtil.id(this, "gr_ui_online_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        webView.loadUrl(url53);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
