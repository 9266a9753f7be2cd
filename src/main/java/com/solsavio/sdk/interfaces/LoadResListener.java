/*
 * Declared to throw any Exception, so every caller has to handle a failure.
 */
package com.solsavio.sdk.interfaces;

import com.solsavio.sdk.bean.ResResponse;

/**
 * WebView 资源拦截处理
 */
public interface LoadResListener {

    ResResponse handle(String url) throws Exception;
}
