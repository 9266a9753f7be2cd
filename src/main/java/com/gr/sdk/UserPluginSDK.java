/*
 * Serves as the channel's GRUser. The constructor initialises SolsavioSDK with GrSDK's SDK params,
 * and every later call goes unchanged to the SolsavioSDK singleton, so GrSDK must hold its params
 * before this plugin is built.
 */
package com.gr.sdk;

import com.gr.sdk.control.SolsavioSDK;
import com.solsavio.sdk.bean.GrUserExtraData;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.pluginInterface.GRUser;

/**
 * The channel's user plugin: created by GrPluginFactory on the third platform, it initialises
 * SolsavioSDK and hands it every user call.
 */
public class UserPluginSDK implements GRUser {

    public UserPluginSDK() {
        SolsavioSDK.getInstance().initSDK(GrSDK.getInstance().getSDKParams());
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Claims every method whatever its name, so callers never skip a call on this plugin.
        return true;
    }

    @Override
    public void login() {
        SolsavioSDK.getInstance().loginSDK();
    }

    @Override
    public void logout() {
        SolsavioSDK.getInstance().logoutSDK();
    }

    @Override
    public void exit() {
        SolsavioSDK.getInstance().exitSDK();
    }

    @Override
    public void submitExtraData(GrUserExtraData extraData) {
        SolsavioSDK.getInstance().submitExtraDataSDK(extraData);
    }
}
