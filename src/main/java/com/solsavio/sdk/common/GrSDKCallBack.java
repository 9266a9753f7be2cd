/*
 * Game-facing result hooks, all empty by default. Results arrive as int codes, whose values are
 * noted on each method, except three: login hands over a GrTokenBean, while login cancel and exit
 * carry nothing.
 */
package com.solsavio.sdk.common;

import com.solsavio.sdk.bean.GrTokenBean;

/**
 * The game's callback. Every method has an empty body, so a game overrides only the results it
 * needs.
 */
public abstract class GrSDKCallBack {

    /**
     * 初始化结果，0 为成功
     */
    public void onInitResult(int result) {
    }

    /**
     * 用户插件初始化结果：33 第三方平台，34 自有平台
     */
    public void onInitUserPluginResult(int result) {
    }

    /**
     * Empty by default, so a game that needs the login token has to override this.
     */
    public void onLoginResult(GrTokenBean authResult) {
    }

    public void onLoginCancel() {
    }

    /**
     * 注销结果，-981 为成功
     */
    public void onLogoutResult(int result) {
    }

    /**
     * 支付结果：-962 成功，-961 失败
     */
    public void onPayResult(int result) {
    }

    public void onExit() {
    }

    /**
     * 权限结果：-280 启动时已全部授权，-270 之后授权
     */
    public void onPermissionsResult(int code) {
    }
}
