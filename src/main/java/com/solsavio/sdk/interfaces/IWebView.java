/*
 * One contract lets the game page run on either web engine. The methods cover setup (client,
 * default settings, JS interface, the three handlers), placement (addTo, child views, progress
 * bar), navigation (load, runJS, tryGoBack) and lifecycle (onResume, onPause, and dispose, which
 * may throw). The two upload getters expose the file-chooser callbacks in their single-Uri and
 * Uri-array forms.
 */
package com.solsavio.sdk.interfaces;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;

/**
 * 游戏页面使用的 WebView 抽象，系统 WebView(OSWebView) 与 X5 插件各自实现
 */
public interface IWebView {

    String getKitName();

    void setupClient();

    void defaultSetting();

    void addJavascriptInterface(WebViewJsInterface jsInterface);

    void setGROnClickListener(View.OnClickListener listener);

    ValueCallback<Uri> getUploadMessage();

    ValueCallback<Uri[]> getUploadCallbackAboveL();

    WebViewJsInterface getWebViewJsInterface();

    void setLoadResHandler(LoadResListener handler);

    void setOpenUrlHandler(OpenUrlListener handler);

    void setPageDoneHandler(PageDoneListener handler);

    void noScroll();

    void addProgressBar(ProgressBar bar);

    void addChild(View child);

    void removeChild(View child);

    void addTo(ViewGroup frame, ViewGroup.LayoutParams layout);

    void removeSelf();

    void load(String url);

    void runJS(String js);

    void syncCookie();

    boolean tryGoBack();

    void dispose() throws Exception;

    void onResume();

    void onPause();
}
