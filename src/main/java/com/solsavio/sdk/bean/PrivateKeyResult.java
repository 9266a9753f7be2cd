/*
 * Wraps one text field from the key reply; it is null until setPri_k2, and the caller must decode
 * the Base64.
 */
package com.solsavio.sdk.bean;

/**
 * 私钥返回（do=getprivkey）：pri_k2 为Base64编码的私钥。
 */
public class PrivateKeyResult {

    private String pri_k2;

    public PrivateKeyResult() {
    }

    public String getPri_k2() {
        return pri_k2;
    }

    public void setPri_k2(String pri_k2) {
        this.pri_k2 = pri_k2;
    }
}
