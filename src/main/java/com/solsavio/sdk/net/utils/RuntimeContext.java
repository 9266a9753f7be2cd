package com.solsavio.sdk.net.utils;

/**
 * SDK的运行时
 */
public class RuntimeContext {

    // SDK日志的tag
    public static final String SOLSAVIO_LOG_TAG = "SolsavioSDK";
    // SDK调试器
    private static DebuggerAble g_debugger = null;
    // 是否开启调试
    private static boolean g_isDebug = false;

    /**
     * 设置调试器
     * @param debugger 调试器
     */
    public static void setDebugger(DebuggerAble debugger) {
        // Setting null silences all output even while debug is on.
        g_debugger = debugger;
    }

    /**
     * 获取调试器
     * @return 调试器
     */
    public static DebuggerAble getDebugger() {
        return g_debugger;
    }

    /**
     * 设置SDK是否开启调试
     * @param isDebug 是否开启调试
     */
    public static void setDebug(boolean isDebug) {
        g_isDebug = isDebug;
    }

    /**
     * 打印SDK调试日志
     * @param tag   日志tag
     * @param strLog    日志内容
     */
    public static void writeDebugMsg(String tag, String strLog) {
        // Output needs both debug on and a debugger set; either alone prints nothing.
        if(g_isDebug && g_debugger != null) {
            g_debugger.writeDebugMsg(tag, strLog);
        }
    }

    /**
     * 打印SDK普通日志
     * @param tag   日志tag
     * @param strLog    日志内容
     */
    public static void writeInfoMsg(String tag, String strLog) {
        // Info messages use the same gate, so they also vanish when debug is off.
        if(g_isDebug && g_debugger != null) {
            g_debugger.writeInfoMsg(tag, strLog);
        }
    }
}
