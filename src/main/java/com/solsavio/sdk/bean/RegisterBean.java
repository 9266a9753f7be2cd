/*
 * A plain account pair with no checks; u can be read back, while p is only set here.
 */
package com.solsavio.sdk.bean;

/**
 * 注册成功后通知的账号和（MD5后的）密码。
 */
public class RegisterBean {

    private String u;
    private String p;

    public RegisterBean() {
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public void setP(String p) {
        this.p = p;
    }
}
