/*
 * Contract for a WebView plugin: check kernel support, with progress reported to a listener, then
 * supply the web view.
 */
package com.solsavio.sdk.pluginInterface;

import android.app.Activity;

import com.solsavio.sdk.interfaces.IWebView;

//X5 WebView 插件
public interface GRWebView extends GRPlugin {

    void isSuportX5(GRX5InitListener listener, Activity activity);

    IWebView getX5WebView();

    boolean isInited();
}
