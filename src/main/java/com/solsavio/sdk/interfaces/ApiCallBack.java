/*
 * Delivers an int result code with a typed payload; the codes are defined by the caller.
 */
package com.solsavio.sdk.interfaces;

/**
 * 通用结果回调
 */
public interface ApiCallBack<T> {

    void onFinished(int code, T data);
}
