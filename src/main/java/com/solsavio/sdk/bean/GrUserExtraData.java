/*
 * Carries one role report from the game or a page. dataType says which event it is, and the other
 * fields describe the server, role, guild, profession and money at that moment. All fields are
 * plain state with no checks. Number types are mixed: roleLevel is text, while vip and money are
 * ints, so values copied to or from other beans often need conversion.
 */
package com.solsavio.sdk.bean;

/**
 * 游戏上报的角色数据（创建角色、进入游戏、升级等，dataType 区分），也可由H5页面以JSON传入。
 */
public class GrUserExtraData {

    // 上报类型，3 为进入游戏
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleName;
    /**
     * This is text, unlike the int roleLevel in GrPayParams, so moving a level from here to there
     * needs Integer.parseInt, which throws on text such as "" or "10a".
     */
    private String roleLevel;
    private String roleID;
    // 剩余货币
    private String moneyNum;
    // 角色创建时间（秒）
    private long roleCreateTime;
    private String guildId;
    private String guildName;
    private String guildLevel;
    private String guildLeader;
    // 战力
    private long power;
    private int professionid;
    private String profession;
    // 性别："男" / "女"
    private String gender;
    private int professionroleid;
    private String professionrolename;
    private int vip;
    private int guildroleid;
    private String guildrolename;
    /**
     * Nothing here keeps money in step with the text moneyNum; each is set and read on its own.
     */
    private int money;
    private String orderId;

    public GrUserExtraData() {
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Any int is accepted; the class knows no valid list beyond the field note that 3 means
     * entering the game.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    /**
     * Takes seconds. A System.currentTimeMillis() value is in milliseconds and must be divided by
     * 1000 first, so 5000 ms is stored as 5.
     */
    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public void setGuildLevel(String guildLevel) {
        this.guildLevel = guildLevel;
    }

    public void setGuildLeader(String guildLeader) {
        this.guildLeader = guildLeader;
    }

    public long getPower() {
        return power;
    }

    /**
     * A long, so a combat power above the int limit of 2147483647 still fits.
     */
    public void setPower(long power) {
        this.power = power;
    }

    public int getProfessionid() {
        return professionid;
    }

    public void setProfessionid(int professionid) {
        this.professionid = professionid;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Stored as given; nothing restricts it to the two values in the field note, so any other text
     * passes through.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setProfessionroleid(int professionroleid) {
        this.professionroleid = professionroleid;
    }

    public void setProfessionrolename(String professionrolename) {
        this.professionrolename = professionrolename;
    }

    public int getVip() {
        return vip;
    }

    /**
     * An int here, while GrPayParams keeps vip as a String, so copying a value across needs
     * String.valueOf or a parse.
     */
    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setGuildroleid(int guildroleid) {
        this.guildroleid = guildroleid;
    }

    public void setGuildrolename(String guildrolename) {
        this.guildrolename = guildrolename;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Builds one log line; a null string prints as "null" and an unset number as 0, which shows
     * which fields a report left unfilled.
     */
    @Override
    public String toString() {
        return "GRUserExtraData [dataType=" + dataType + ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", roleCreateTime="
                + roleCreateTime + ", serverID=" + serverID + ", serverName=" + serverName + ", orderId=" + orderId + ", money=" + money
                + ", moneyNum=" + moneyNum + ", guildId=" + guildId + ", guildName=" + guildName + ", guildLevel=" + guildLevel + ", guildLeader="
                + guildLeader + ", professionid=" + professionid + ", profession=" + profession + ", gender=" + gender + ", professionroleid="
                + professionroleid + ", professionrolename=" + professionrolename + ", power=" + power + ", vip=" + vip + "]";
    }
}
