/*
 * Holder for the fast-registration reply: ret and msg, plus the account name and password the
 * server assigned.
 */
package com.solsavio.sdk.bean;

/**
 * 快速注册返回（do=fastreg）：服务端分配的账号和明文密码。
 */
public class FastRegResult {

    private int ret;
    private String msg;
    private String uname;
    /**
     * The password is kept as a plain String in memory for as long as this object lives.
     */
    private String pwd;

    public FastRegResult() {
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

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
