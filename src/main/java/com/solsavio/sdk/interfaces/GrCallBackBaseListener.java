/*
 * Base for callback listeners that routes each message to the abstract handleMessage. It posts
 * through a WeakHandler when the listener was built on a thread with a Looper, and calls
 * handleMessage directly otherwise.
 */
package com.solsavio.sdk.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.utils.LogUtil;

public abstract class GrCallBackBaseListener {

    private WeakHandler handler;
    public GrCallBackBaseListener() {
        // With no Looper on the constructing thread no handler is made, so every later send runs
        // handleMessage synchronously on the caller's thread.
        if (Looper.myLooper() != null) {
            handler = new WeakHandler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    GrCallBackBaseListener.this.handleMessage(msg);
                    return false;
                }
            });
        }
    }
    public abstract void handleMessage(Message msg);

    public void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            handleMessage(msg);
        }
    }

    public void sendEmptyMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        LogUtil.i("sendEmptyMessage");
        if (handler != null) {
            // The handler path builds its own message from what alone; msg is only used by the
            // direct fallback.
            handler.sendEmptyMessage(what);
        } else {
            handleMessage(msg);
        }
    }
}
