/*
 * Contract for a crash-collection plugin that is given login, logout, device ID and OAID values.
 */
package com.solsavio.sdk.pluginInterface;

//崩溃收集插件
public interface GRCrash extends GRPlugin {

    void initCrashReport();

    void logout();

    void setDeviceID(String deviceID);

    void setOaid(String oaid);

    void login(String userName);
}
