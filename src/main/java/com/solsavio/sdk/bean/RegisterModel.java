/*
 * Holds the sign-up reply. A caller tests ret == 1 || error == 1; with both at the default 0, the
 * result is failure and msg gives the reason.
 */
package com.solsavio.sdk.bean;

/**
 * 注册返回（do=reg / do=reg_phone）：ret 为1或 error 为1 表示成功。
 */
public class RegisterModel {

    private int ret;
    private int error;
    private String msg;

    public RegisterModel() {
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
