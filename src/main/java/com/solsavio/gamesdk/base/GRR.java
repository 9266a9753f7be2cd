/*
 * Holds gamesdk resource ids found by name at run time. init, guarded by double-checked locking,
 * hands this class to GrR.fill once, so callers must call it before reading any field.
 */
package com.solsavio.gamesdk.base;

import android.content.Context;

import com.solsavio.sdk.base.GrR;

/**
 * gamesdk 资源 id（运行时按名字查找）。
 * 字段名即资源名，init 时按 getIdentifier(字段名, 内部类名, 包名) 填入，init 之前都是 0。
 */
public class GRR {

    /**
     * volatile makes the unlocked first read see the write done under the lock, together with the
     * ids filled before it.
     */
    private static volatile boolean inited = false;

    public static final class anim {
        public static int solsavio_login_anim;
    }

    public static final class color {
        public static int solsavio_black;
    }

    public static final class string {
        public static int solsavio_error_parameters;
        public static int solsavio_input_form_error;
        public static int solsavio_is_checking;
        public static int solsavio_is_logining;
        public static int solsavio_is_registering;
        public static int solsavio_network_error;
        public static int solsavio_no_login;
        public static int solsavio_password_null;
        public static int solsavio_progress_wait;
        public static int solsavio_register_success;
        public static int solsavio_remote_call_failed;
        public static int solsavio_solsavioAcount_check;
    }

    public static final class style {
        public static int solsavio_dialogWindowAnim;
        public static int solsavio_LoginDialog;
    }

    /**
     * 按名字查找并填入所有资源 id，只执行一次（可在任意线程调用）
     */
    public static void init(Context context) {
        // A null context returns without setting inited, so a later call with a context still
        // fills the ids.
        if (inited || context == null) {
            return;
        }
        synchronized (GRR.class) {
            if (!inited) {
                GrR.fill(GRR.class, context);
                // Set only after fill returns, so another thread never skips init while the ids
                // are still 0.
                inited = true;
            }
        }
    }
}
