/*
 * Shows a payment page in a full-screen WebView, using the URL, optional Referer and background
 * mode passed as intent extras. A progress dialog stays up until the page finishes loading or an
 * external payment app is launched. Links using Alipay or WeChat schemes are handed to the system
 * as ACTION_VIEW intents instead of loading in the view. The close button, the back key and
 * onBackPressed all end in payCallback, which sends a UI message and finishes the activity.
 */
package com.solsavio.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.gamesdk.base.GRR;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.UiMessageUtils;
import com.solsavio.sdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class GrWebReActivity extends Activity {

    private WebView webRecharge;

    private RelativeLayout relativeLayout;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(GrR.layout.gr_web_recharge);
        Intent intent = getIntent();
        String pay_url = intent.getStringExtra("pay_url");
        String referer_url = intent.getStringExtra("referer_url");
        webRecharge = findViewById(GrR.id.gr_web_recharge);
        relativeLayout = findViewById(GrR.id.gr_web_recharge_layout);
        TextView textClose = findViewById(GrR.id.gr_web_recharge_close);
        try {
            // Colour 0 is fully transparent, so the layout behind the web view shows through.
            webRecharge.setBackgroundColor(0);
            textClose.setVisibility(View.VISIBLE);
            DialogHelper.showProgressDialog(this,"加载中...");
            // Any bg value other than "alipay" gets a black background and a visible web view;
            // "alipay" instead shows the overlay layout, which onPageFinished hides.
            if(!intent.getStringExtra("bg").equals("alipay")){
                LogUtil.i("enter ");
                relativeLayout.setBackgroundResource(GRR.color.solsavio_black);
                webRecharge.setVisibility(View.VISIBLE);
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        webRecharge.getSettings().setJavaScriptEnabled(true);

        webRecharge.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webRecharge.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webRecharge.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webRecharge.getSettings().setLoadsImagesAutomatically(true);

        webRecharge.getSettings().setDomStorageEnabled(true);

        // "<filesDir>/cache/", inside the files directory.
        String cacheDirPath = getFilesDir().getAbsolutePath() + "/cache/";

        webRecharge.getSettings().setAppCachePath(cacheDirPath);

        // 1024 * 1024 * 20 = 20,971,520 bytes, a 20 MiB cap.
        webRecharge.getSettings().setAppCacheMaxSize(1024 * 1024 * 20);

        webRecharge.getSettings().setAppCacheEnabled(true);

        // The Referer header is added only when the extra is present; otherwise the URL loads with
        // no extra headers.
        if (referer_url != null) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", "" + referer_url);
            webRecharge.loadUrl(pay_url, extraHeaders);
        } else {
            webRecharge.loadUrl(pay_url);
        }
        webRecharge.setWebViewClient(new SampleWebViewClient());
        textClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payCallback();
            }
        });
    }

    /**
     * Shared exit path for the close button and the back key; the guard returns early when
     * Util.isFastDoubleClick reports true, so a rapid second trigger neither resends the message
     * nor finishes twice.
     */
    private void payCallback(){

        if(Util.isFastDoubleClick())return;
        // -290: web pay callback message
        UiMessageUtils.getInstance().send(-290);
        finish();
    }

    @Override
    public void onBackPressed() {
        webRecharge.setBackground(null);
        payCallback();
    }

    @Override
    protected void onDestroy() {
        webRecharge.destroyDrawingCache();
        webRecharge.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i("OnKeyDown:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webRecharge.setBackground(null);
            payCallback();
        }
        return true;
    }

    private class SampleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i("SampleWebViewClient--url : " + url);
            if (parseAlipayScheme(url)) {
                try {
                    // The dialog is hidden before leaving, because onPageFinished may not run for
                    // a URL the view never loads.
                    DialogHelper.hideProgressDialog();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if (url.startsWith("weixin:")){
                try {
                    DialogHelper.hideProgressDialog();
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the overlay layout and the loading dialog once any page finishes loading.
            relativeLayout.setVisibility(View.GONE);
            DialogHelper.hideProgressDialog();
        }

        private boolean parseAlipayScheme(String url) {
            if (url.contains("alipay://") || url.contains("alipays://")) {
                return true;
            }
            LogUtil.i("return fasle ");
            return false;
        }
    }
}
