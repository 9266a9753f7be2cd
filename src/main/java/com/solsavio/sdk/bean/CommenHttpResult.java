/*
 * Plain holder for the ret and msg pair of generic replies; ret stays 0 when unset.
 */
package com.solsavio.sdk.bean;

/**
 * 通用接口返回（验证码、绑定手机、找回/修改密码、注销等）：ret 1 表示成功，msg 为提示。
 */
public class CommenHttpResult {

    private int ret;
    private String msg;

    public CommenHttpResult() {
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
