/*
 * One stored account pair with no checks; the class does not convert or validate p.
 */
package com.solsavio.sdk.bean;

/**
 * 一条登录账号：u 账号，p 密码（32位时为已加密的密码）。
 */
public class LoginBean {

    private String u;
    private String p;

    public LoginBean() {
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }
}
