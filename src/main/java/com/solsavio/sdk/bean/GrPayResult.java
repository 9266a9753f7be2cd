package com.solsavio.sdk.bean;

/**
 * 支付结果（GRSDKListener.onPayResult 参数）。
 */
public class GrPayResult {
}
