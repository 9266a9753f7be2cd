/*
 * Holder for the reply to claiming a gift code. ret is a String, so test it with equals against
 * "1", not as a number.
 */
package com.solsavio.sdk.bean;

/**
 * 领取礼包码返回（do=get_gamecode）：ret 为字符串，"1" 表示成功。
 */
public class GiftCodeBean {

    private String ret;
    private String code;

    public GiftCodeBean() {
    }

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
