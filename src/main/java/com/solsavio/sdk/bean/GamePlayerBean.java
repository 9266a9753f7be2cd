/*
 * Holder for the role and server identity reported by the page, all as Strings that stay null
 * until set.
 */
package com.solsavio.sdk.bean;

/**
 * H5页面上报的玩家信息（角色、区服）。
 */
public class GamePlayerBean {

    /**
     * A String, so a numeric role id is carried as text.
     */
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;

    public GamePlayerBean() {
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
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
}
