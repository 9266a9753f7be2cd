package com.solsavio.sdk.net.utils;

/**
 * SDK调试器：RuntimeContext 通过它输出调试日志和普通日志
 */
public interface DebuggerAble {

    /**
     * 输出调试日志
     * @param tag   日志tag
     * @param msg   日志内容
     */
    void writeDebugMsg(String tag, String msg);

    /**
     * 输出普通日志
     * @param tag   日志tag
     * @param msg   日志内容
     */
    void writeInfoMsg(String tag, String msg);
}
