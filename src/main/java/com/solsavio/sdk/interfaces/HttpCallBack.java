/*
 * XUtilsManager posts exactly one of these per request through HandlerUtil, and msg is never null.
 */
package com.solsavio.sdk.interfaces;

/**
 * 网络请求回调，what 为发起请求时传入的请求码
 */
public interface HttpCallBack {

    void onResponse(int what, Object result);

    void onFailure(int what, String msg);
}
