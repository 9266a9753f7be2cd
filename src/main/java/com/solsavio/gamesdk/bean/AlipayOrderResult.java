/*
 * Holds the UnionPay order answer; GrPayDialog starts payment only for ret 1 with a non-empty tn.
 */
package com.solsavio.gamesdk.bean;

/**
 * 银联下单返回（GrPayService.upMpUpload，do=unionpay）：ret 1 表示成功，tn 为银联交易流水号。
 */
public class AlipayOrderResult {

    private int ret;
    private String tn;

    public int getRet() {
        return ret;
    }

    public String getTn() {
        return tn;
    }
}
