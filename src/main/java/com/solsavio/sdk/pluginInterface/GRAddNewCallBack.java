/*
 * Holds a nested callback invoked once a login token has been obtained.
 */
package com.solsavio.sdk.pluginInterface;

/**
 * 登录流程中的附加回调
 */
public interface GRAddNewCallBack {

    //获取 token 成功
    interface GetTokenData {
        void onGetTokenData();
    }
}
