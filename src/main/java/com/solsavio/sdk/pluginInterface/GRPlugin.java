/*
 * Base contract every plugin shares: answering whether it supports a method by name.
 */
package com.solsavio.sdk.pluginInterface;

/**
 * 插件基础接口
 */
public interface GRPlugin {

    boolean isSupportMethod(String methodName);
}
