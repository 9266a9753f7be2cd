/*
 * Contract for the user plugin that SolsavioUser loads by PLUGIN_TYPE and calls for login, logout,
 * exit and role data.
 */
package com.solsavio.sdk.pluginInterface;

import com.solsavio.sdk.bean.GrUserExtraData;

//用户插件
public interface GRUser extends GRPlugin {
    /**
     * Plugin type number passed to the factory by SolsavioUser.init.
     */
    int PLUGIN_TYPE = 1;

    void login();

    void logout();

    void exit();

    void submitExtraData(GrUserExtraData extraData);
}
