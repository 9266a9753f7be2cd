/*
 * Holds the top-up order reply. ret decides whether to go on, and orderid, pay_url, pay_way and
 * referer_url carry the order and page details as text.
 */
package com.solsavio.sdk.bean;

/**
 * 充值下单返回（do=sdk_heepay_alipay / do=wap_xw）：ret 1 时打开 pay_url。
 */
public class RechargeBean {

    /**
     * Defaults to 0, so a reply without ret is never read as the success value 1.
     */
    private int ret;
    private String msg;
    private String orderid;
    private String pay_url;
    private String pay_way;
    private String referer_url;

    public RechargeBean() {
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

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getPay_url() {
        return pay_url;
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

    public String getPay_way() {
        return pay_way;
    }

    public void setPay_way(String pay_way) {
        this.pay_way = pay_way;
    }

    public String getReferer_url() {
        return referer_url;
    }

    public void setReferer_url(String referer_url) {
        this.referer_url = referer_url;
    }
}
