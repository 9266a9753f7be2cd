/*
 * Holder for customer service contact data: a phone number, a contact URL, a QQ URL and a state
 * flag, alongside ret.
 */
package com.solsavio.sdk.bean;

/**
 * 客服信息返回（/api/kf.php）。
 */
public class CustomerBean {

    /**
     * The int fields stay 0 and the String fields stay null when the reply leaves them out.
     */
    private int ret;
    private String phonenum;
    private String contact_url;
    private String qq_url;
    private int state;

    public CustomerBean() {
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getContact_url() {
        return contact_url;
    }

    public void setContact_url(String contact_url) {
        this.contact_url = contact_url;
    }

    public String getQq_url() {
        return qq_url;
    }

    public void setQq_url(String qq_url) {
        this.qq_url = qq_url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
