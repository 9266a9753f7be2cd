/*
 * Callbacks reporting the stages of the kernel initialization started through GRWebView.
 */
package com.solsavio.sdk.pluginInterface;

/**
 * X5 内核初始化回调
 */
public interface GRX5InitListener {

    void onInitStart();

    void onX5CoreInstalled();

    void onInitSuccess();

    void onInitFail();
}
