/*
 * Lazily created singleton forwarding login, logout, exit and role-data uploads to the user plugin
 * from GrPluginFactory. init must run first. Before that, or if the factory gives null, actions
 * are dropped and isSupport answers false.
 */
package com.solsavio.sdk.plugin;

import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.common.GrPluginFactory;
import com.solsavio.sdk.pluginInterface.GRUser;

/**
 * Wraps the channel user plugin (GRUser.PLUGIN_TYPE); while it is absent, calls do nothing and
 * checks return false.
 */
public class SolsavioUser {

    private GRUser userPlugin;

    private static SolsavioUser instance;

    private SolsavioUser() {

    }

    public void init() {
        // Each call asks the factory anew and overwrites the stored plugin, even with a null
        // result.
        userPlugin = (GRUser) GrPluginFactory.getInstance().initPluginWithoutActivity(GRUser.PLUGIN_TYPE);
    }

    /**
     * 获取插件实例
     *
     * @return SolsavioUser
     */
    public static SolsavioUser getInstance() {
        if (instance == null) {
            instance = new SolsavioUser();
        }
        return instance;
    }

    /**
     * 是否支持当前方法
     *
     * @param method 方法名称
     * @return 是否支持
     */
    public boolean isSupport(String method) {
        // With no plugin no method counts as supported, so false here also results when init has
        // not run or the factory returned null.
        if (userPlugin == null) {
            return false;
        }
        return userPlugin.isSupportMethod(method);
    }

    public void login() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.login();
    }

    public void logout() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.logout();
    }

    public void exit() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.exit();
    }

    /**
     * 上传角色扩展数据
     *
     * @param extraData 角色数据
     */
    public void submitExtraData(GrUserExtraData extraData) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.submitExtraData(extraData);
    }
}
