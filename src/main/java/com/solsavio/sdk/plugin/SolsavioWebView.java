/*
 * Keeps one lazily created wrapper around the web view plugin from GrPluginFactory and forwards X5
 * support checks, web view creation and init status to it. init must run first; otherwise the
 * queries return false or null.
 */
package com.solsavio.sdk.plugin;

import android.app.Activity;

import com.solsavio.sdk.common.GrPluginFactory;
import com.solsavio.sdk.interfaces.IWebView;
import com.solsavio.sdk.pluginInterface.GRWebView;
import com.solsavio.sdk.pluginInterface.GRX5InitListener;

public class SolsavioWebView {
    private GRWebView webviewPlugin;

    private static SolsavioWebView instance;

    private SolsavioWebView(){

    }

    public void init(){
        webviewPlugin = (GRWebView)GrPluginFactory.getInstance().initPluginWithoutActivity(7);
    }

    /**
     * 获取插件实例
     * @return SolsavioWebView
     */
    public static SolsavioWebView getInstance(){
        if(instance == null){
            instance = new SolsavioWebView();
        }
        return instance;
    }

    /**
     * 是否支持当前方法
     * @param method 方法名称
     * @return 是否支持
     */
    public boolean isSupport(String method){
        if(webviewPlugin == null){
            return false;
        }
        return webviewPlugin.isSupportMethod(method);
    }

    /**
     * Unlike the other methods, this one still reports a missing plugin to the caller by calling
     * the listener's onInitFail, so the listener must not be null.
     */
    public void isSuportX5(GRX5InitListener listener, Activity context){
        if(webviewPlugin == null){
            listener.onInitFail();
            return;
        }
        webviewPlugin.isSuportX5(listener, context);
    }

    /**
     * Returns null before init, or when the factory gave no plugin, so callers must check the
     * result before using the view.
     */
    public IWebView getX5WebView(){
        if(webviewPlugin == null){
            return null;
        }
        return webviewPlugin.getX5WebView();
    }

    public boolean isInited(){
        if(webviewPlugin == null){
            return false;
        }
        return webviewPlugin.isInited();
    }
}
