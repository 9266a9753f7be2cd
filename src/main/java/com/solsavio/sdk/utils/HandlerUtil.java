/*
 * Shares one main-looper Handler and runs work on the main thread from any thread.
 */
package com.solsavio.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/** 
 * 主线程handler 
 */  
public class HandlerUtil {  
      
    /**
     * Public, so it can be read directly, but it stays null until getHandler has run.
     */
    public static Handler handler;  
      
    public static Handler getHandler() {  
        if (handler == null) {  
            synchronized (HandlerUtil.class) {  
                // The second check inside the lock stops two threads that both saw null from each
                // creating a handler.
                if (handler == null) {  
                    handler = new Handler(Looper.getMainLooper());  
                }  
            }  
        }  
        return handler;  
    }  
      
    /** 
     * Runs the specified action on the UI thread. If the current thread is 
     * the UI thread, then the action is executed immediately. If the current 
     * thread is not the UI thread, the action is posted to the event queue of 
     * the UI thread. 
     * 
     * @param runner the action to run on the UI thread 
     */  
    public static void runOnMainThread(Runnable runner) {  
        // On the main thread the action runs synchronously before this returns; from any other
        // thread this returns at once and the action runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {  
            runner.run();  
        } else {  
            getHandler().post(runner);  
        }  
    }  
  
}
