package com.solsavio.sdk.bean;

/**
 * 初始化结果（GRSDKListener.onInitResult 参数）。
 */
public class GrInitResult {
}
