/*
 * Creates the IWebView used by WebActivity and hands links a page cannot load itself to the
 * system. createWebView prefers the X5 instance from SolsavioWebView when that plugin reports it
 * is initialised, and uses OSWebView otherwise. Either way defaultSetting runs before setupClient,
 * and the configured view is returned to the activity.
 */
package com.solsavio.sdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solsavio.sdk.activity.WebActivity;
import com.solsavio.sdk.interfaces.IWebView;
import com.solsavio.sdk.plugin.SolsavioWebView;
import com.solsavio.sdk.widget.OSWebView;

import java.util.Locale;

/**
 * 游戏 WebView 工具：创建 WebView（X5 插件可用时用 X5，否则系统 WebView），处理非网页链接。
 */
public class WebViewUtil {

    private WebViewUtil() {
    }

    /**
     * 创建 WebView 并完成默认设置与回调设置
     */
    public static IWebView createWebView(WebActivity activity) {
        IWebView webView = null;
        if (SolsavioWebView.getInstance().isInited()) {
            webView = SolsavioWebView.getInstance().getX5WebView();
        }
        // This also covers an initialised plugin that still returns null.
        if (webView == null) {
            webView = OSWebView.create(activity);
        }
        LogUtil.i("createWebView: " + webView.getKitName());
        webView.defaultSetting();
        webView.setupClient();
        return webView;
    }

    /**
     * 非 http(s)/file/javascript 链接（tel:、mailto:、应用 scheme 等）交给系统打开
     *
     * @return true 表示已处理，WebView 不再加载
     */
    public static boolean handle(WebActivity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        if (lower.startsWith("http:") || lower.startsWith("https:")
                || lower.startsWith("file:") || lower.startsWith("javascript:")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("open url fail: " + url + " " + e);
        }
        // true is returned even when no app could open the link, so the WebView never tries to
        // load such a scheme itself.
        return true;
    }
}
