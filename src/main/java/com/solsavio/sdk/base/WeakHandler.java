/*
 * A Handler subclass whose constructors only choose a looper and pass the Callback on to Handler,
 * which calls it for each dispatched message.
 */
package com.solsavio.sdk.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler bound to a looper that dispatches messages to the Callback it was given. The Callback is
 * held strongly, because callers keep only this handler.
 */
public class WeakHandler extends Handler {

    /**
     * Uses the current thread's looper.
     */
    public WeakHandler(Handler.Callback callback) {
        // Must be built on a thread that has a looper, such as the main thread.
        super(Looper.myLooper(), callback);
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
