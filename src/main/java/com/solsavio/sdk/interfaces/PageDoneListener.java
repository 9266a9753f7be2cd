/*
 * Receives the finished page's URL and may throw any checked exception.
 */
package com.solsavio.sdk.interfaces;

/**
 * WebView 页面加载完成处理
 */
public interface PageDoneListener {

    void handle(String url) throws Exception;
}
