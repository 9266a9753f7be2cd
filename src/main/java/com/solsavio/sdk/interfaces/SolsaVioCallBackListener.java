/*
 * Holds the OnCallbackListener base, which reduces each Message to its what code, and a static
 * slot for the logout listener.
 */
package com.solsavio.sdk.interfaces;

import android.os.Message;

public class SolsaVioCallBackListener {
    /**
     * 自定义callback方法要继承该类
     */
    public static abstract class OnCallbackListener extends GrCallBackBaseListener {

        @Override
        public void handleMessage(Message msg) {
            callback(msg.what);
        }
        public abstract void callback(int what);
    }

    //游戏退出
    public static OnCallbackListener logoutListener;
}
