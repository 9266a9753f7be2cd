/*
 * Carries one purchase through the pay flow: the game or a page fills the product, price and role
 * fields through the setters, then the order reply fills orderID, discount and paid_amount, and
 * the pay-channel reply fills the hide flags and aliPayWay. It is plain state. No setter checks or
 * converts its value, so each field keeps Java's default (0 or null) until something sets it.
 */
package com.solsavio.sdk.bean;

/**
 * 支付参数：由游戏（或H5页面的JSON）传入，下单后补上订单号、折扣、实付金额和支付方式开关。
 */
public class GrPayParams {

    private int buyNum;
    private int coinNum;
    // 游戏透传参数，下单成功后替换为服务端返回的 ext
    private String extension;
    // 价格（元）
    private int price;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    private int roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    private String vip;

    // 以下由下单接口返回
    private String orderID;
    /**
     * discount and paid_amount are kept as the text received, and nothing here parses them, so
     * code that computes with them must convert them and handle null or non-numeric text.
     */
    private String discount;
    private String paid_amount;

    // 以下由支付渠道接口返回，1 表示隐藏
    private int hideAlipay;
    /**
     * Like hideAlipay and hideUpmp, this stays 0 until the channel reply is copied in, and 0 is
     * not the hiding value 1, so a method counts as shown when that reply never arrives.
     */
    private int hideWx;
    private int hideUpmp;
    private int aliPayWay;

    /**
     * The no-argument constructor leaves every field at its default, so a page's JSON can be
     * mapped onto an empty object and filled through the setters.
     */
    public GrPayParams() {
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * After the order succeeds, this value is replaced by the server's ext, so a reader gets the
     * game's value only before that point; copy it first if both are needed.
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Takes whole yuan as an int, so a price such as 6.5 yuan can't be held, and it is stored as
     * given with no check for zero or below.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(String paid_amount) {
        this.paid_amount = paid_amount;
    }

    public int getHideAlipay() {
        return hideAlipay;
    }

    public void setHideAlipay(int hideAlipay) {
        this.hideAlipay = hideAlipay;
    }

    public int getHideWx() {
        return hideWx;
    }

    public void setHideWx(int hideWx) {
        this.hideWx = hideWx;
    }

    public int getHideUpmp() {
        return hideUpmp;
    }

    public void setHideUpmp(int hideUpmp) {
        this.hideUpmp = hideUpmp;
    }

    public int getAliPayWay() {
        return aliPayWay;
    }

    public void setAliPayWay(int aliPayWay) {
        this.aliPayWay = aliPayWay;
    }
}
