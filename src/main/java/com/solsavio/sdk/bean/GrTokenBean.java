/*
 * Holds the outcome of one token check. Each constructor covers one outcome: the no-arg form
 * leaves suc false and msg null, the String form carries a failure reason, and the full form sets
 * suc true with the ids and token. GrSDK stores only a bean whose isSuc is true, but passes every
 * bean, good or bad, to its listeners.
 */
package com.solsavio.sdk.bean;

/**
 * Token验证结果（/user/getToken/index.php 的返回）。
 */
public class GrTokenBean {

    private boolean suc;
    private String msg;
    private int userID;
    private String sdkUserID;
    private String username;
    private String sdkUserName;
    private String token;
    /**
     * This starts as an empty string, so getExtension gives that rather than null after either
     * failure constructor. The success constructor replaces it with whatever it is given, null
     * included.
     */
    private String extension = "";
    private String channelID;
    private int check_verified;
    private int verified_pop;

    /**
     * 返回为空或无法解析
     */
    public GrTokenBean() {
    }

    /**
     * 验证失败
     */
    public GrTokenBean(String msg) {
        // suc stays false, so this differs from the no-arg form only by carrying the message.
        this.msg = msg;
    }

    /**
     * 验证成功
     */
    public GrTokenBean(int userID, String sdkUserID, String username, String sdkUserName, String token,
                       String extension, String channelID, int check_verified, int verified_pop) {
        // suc becomes true only here or through setSuc; every other value is stored as given, with
        // no check.
        this.suc = true;
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUserName = sdkUserName;
        this.token = token;
        this.extension = extension;
        this.channelID = channelID;
        this.check_verified = check_verified;
        this.verified_pop = verified_pop;
    }

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public String getMsg() {
        return msg;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSdkUsername(String sdkUserName) {
        this.sdkUserName = sdkUserName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
