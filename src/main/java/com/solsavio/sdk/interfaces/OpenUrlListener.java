/*
 * May throw any checked exception, which its caller has to catch or declare.
 */
package com.solsavio.sdk.interfaces;

/**
 * WebView 打开链接处理，返回 true 表示已处理，不再加载
 */
public interface OpenUrlListener {

    boolean handle(String url) throws Exception;
}
