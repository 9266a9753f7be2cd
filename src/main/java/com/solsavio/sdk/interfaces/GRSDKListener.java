/*
 * Internal channel for SDK outcomes: a generic code and message pair, the raw login text, the
 * parsed token, logout, and pay and init results as beans.
 */
package com.solsavio.sdk.interfaces;

import com.solsavio.sdk.bean.GrInitResult;
import com.solsavio.sdk.bean.GrPayResult;
import com.solsavio.sdk.bean.GrTokenBean;

/**
 * GrSDK 内部结果监听
 */
public interface GRSDKListener {

    void onResult(int code, String msg);

    void onLoginResult(String result);

    void onAuthResult(GrTokenBean authResult);

    void onLogout();

    void onPayResult(GrPayResult payResult);

    void onInitResult(GrInitResult initResult);
}
