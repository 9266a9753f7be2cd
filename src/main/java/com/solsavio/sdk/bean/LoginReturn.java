/*
 * Holds the login reply and is also kept as the live session, so one object carries both server
 * fields and role fields filled in locally. Every field is plain state. The role fields stay null
 * until a role report arrives, and the fcm and bindPhone strings start empty rather than null.
 */
package com.solsavio.sdk.bean;

/**
 * 登录返回（/user/sdk_passport.php do=login），也是保存在 GrBaseInfo 中的登录会话。
 * 角色信息（level、server_id 等）由游戏上报的角色数据在本地填入。
 */
public class LoginReturn {

    /**
     * ret and error both default to 0, so a reply that lacks both reads the same as one that sends
     * 0 for each.
     */
    private int ret;
    private int error;
    private String msg;
    private String uid;
    private String uname;
    private String sessionid;
    // 实名状态："1" 已认证，"-1" 审核中，"0" 未通过
    private String fcm = "";
    // 是否绑定手机："1" 已绑定
    private String bindPhone = "";
    private int check_verified;
    // 0 显示悬浮窗
    private int hidewindow;
    private String red_packet_url;

    /**
     * Text, like the roleLevel in GrUserExtraData, so a reported level can be copied across
     * without conversion.
     */
    private String level;
    private String server_id;
    private String server_name;
    private String role_id;
    private String role_name;
    private String zhuansheng_lv;

    public LoginReturn() {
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getFcm() {
        return fcm;
    }

    /**
     * The initial empty string matches none of the three states in the field note, so an unset
     * value is not mistaken for "0" (not passed).
     */
    public void setFcm(String fcm) {
        this.fcm = fcm;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    /**
     * Empty until set, so a check for "1" treats an unset value as not bound.
     */
    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public int getCheck_verified() {
        return check_verified;
    }

    public void setCheck_verified(int check_verified) {
        this.check_verified = check_verified;
    }

    public int getHidewindow() {
        return hidewindow;
    }

    /**
     * Defaults to 0, which the field note gives as showing the floating window, so a reply without
     * this field shows it.
     */
    public void setHidewindow(int hidewindow) {
        this.hidewindow = hidewindow;
    }

    public String getRed_packet_url() {
        return red_packet_url;
    }

    public void setRed_packet_url(String red_packet_url) {
        this.red_packet_url = red_packet_url;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getZhuansheng_lv() {
        return zhuansheng_lv;
    }

    public void setZhuansheng_lv(String zhuansheng_lv) {
        this.zhuansheng_lv = zhuansheng_lv;
    }
}
