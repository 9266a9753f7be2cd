/*
 * Page-callable entry points. pay and the two data-submission methods take every value as a string
 * and leave any parsing to the implementation. The online methods take a service address, the
 * login methods take nothing, and grSDKVersion is the only one that returns a value to the page.
 */
package com.solsavio.sdk.interfaces;

/**
 * H5 页面通过 AndroidCallBack 调用的方法
 */
public interface WebViewJsInterface {

    void pay(String buyNum, String coin, String extension, String price, String productId, String productName,
             String productDesc, String roleId, String roleLevel, String roleName, String serverId,
             String serverName, String vip);

    void playerInfo(String roleId, String roleName, String serverId, String serverName);

    void grSubmitExtendData(String dataType, String serverID, String serverName, String roleName, String roleLevel,
                            String roleID, String moneyNum, String roleCreateTime, String guildId, String guildName,
                            String guildLevel, String guildLeader, String power, String professionid,
                            String profession, String gender, String professionroleid, String professionrolename,
                            String vip, String money, String orderid);

    void grQQOnline(String url);

    void gr53Online(String url);

    void grLogin();

    void grReLogin();

    void grLogout();

    String grSDKVersion();
}
