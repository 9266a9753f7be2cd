/*
 * Holder for the order reply: ret and msg, the order id and extension, the discount and paid
 * amount as Strings, and a popup flag.
 */
package com.solsavio.sdk.bean;

/**
 * 下单返回（/pay/sdk/getOrderID.php）：ret "1" 成功并带订单信息，"0" 被拒绝（popup 1 时弹防沉迷）。
 */
public class GrPayInfo {

    /**
     * A String, so compare it with "1" or "0" using equals.
     */
    private String ret;
    private String msg;
    private String orderId;
    private String extension;
    /**
     * Amounts arrive as text and must be parsed before any arithmetic.
     */
    private String discount;
    private String paidAmount;
    /**
     * Stays 0 when the reply omits it, so no popup happens unless the reply sends 1.
     */
    private int popup;

    public GrPayInfo() {
    }

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public int getPopup() {
        return popup;
    }

    public void setPopup(int popup) {
        this.popup = popup;
    }
}
