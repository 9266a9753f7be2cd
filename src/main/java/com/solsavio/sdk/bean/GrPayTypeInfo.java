/*
 * Holds the pay-channel reply. Each hide_* int and alipay_way has a same-typed counterpart in
 * GrPayParams, in the fields that class marks as coming from this reply.
 */
package com.solsavio.sdk.bean;

/**
 * 支付渠道返回（/user/state.php do=pay）：ret "1" 使用SDK自己的支付界面，hide_* 为 1 时隐藏对应支付方式。
 */
public class GrPayTypeInfo {

    /**
     * This is text, so test it with "1".equals(ret) rather than as a number; it is null while
     * unset.
     */
    private String ret;
    private int ratio;
    private int isalipay;
    private int hide_alipay;
    private int hide_wx;
    private int hide_union_pay;
    private int alipay_way;

    public GrPayTypeInfo() {
    }

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setIsalipay(int isalipay) {
        this.isalipay = isalipay;
    }

    public int getHide_alipay() {
        return hide_alipay;
    }

    public void setHide_alipay(int hide_alipay) {
        this.hide_alipay = hide_alipay;
    }

    public int getHide_wx() {
        return hide_wx;
    }

    public void setHide_wx(int hide_wx) {
        this.hide_wx = hide_wx;
    }

    public int getHide_union_pay() {
        return hide_union_pay;
    }

    public void setHide_union_pay(int hide_union_pay) {
        this.hide_union_pay = hide_union_pay;
    }

    public int getAlipay_way() {
        return alipay_way;
    }

    public void setAlipay_way(int alipay_way) {
        this.alipay_way = alipay_way;
    }
}
