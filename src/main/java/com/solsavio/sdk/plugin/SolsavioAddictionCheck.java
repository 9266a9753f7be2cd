/*
 * Lazily created singleton that forwards anti-addiction calls to a plugin obtained from
 * GrPluginFactory. Callers must run getInstance().init() first. Until then, and whenever the
 * factory gives back null, every forwarding method returns without doing anything.
 */
package com.solsavio.sdk.plugin;

import android.app.Activity;

import com.solsavio.sdk.common.GrPluginFactory;
import com.solsavio.sdk.pluginInterface.GRAddictionCheck;

/**
 * Wraps the addiction-check plugin (GRAddictionCheck.PLUGIN_TYPE); until init has loaded it, calls
 * do nothing.
 */
public class SolsavioAddictionCheck {

    private GRAddictionCheck addictionPlugin;

    private static SolsavioAddictionCheck instance;

    private SolsavioAddictionCheck() {

    }

    /**
     * The plugin is created once; a second platform answer keeps the first instance.
     */
    public void init() {
        // Only a null plugin triggers a factory call, so repeated init calls after a successful
        // load cost nothing, while a null result is tried again on the next init.
        if (addictionPlugin == null) {
            addictionPlugin = (GRAddictionCheck) GrPluginFactory.getInstance().initPluginWithoutActivity(GRAddictionCheck.PLUGIN_TYPE);
        }
    }

    /**
     * 获取插件实例
     *
     * @return SolsavioAddictionCheck
     */
    public static SolsavioAddictionCheck getInstance() {
        // Created on the first call and reused for every later call.
        if (instance == null) {
            instance = new SolsavioAddictionCheck();
        }
        return instance;
    }

    /**
     * 开始防沉迷检测
     *
     * @param activity 游戏 Activity
     * @param fcmType  0 第三方平台，1 自有平台
     */
    public void start(Activity activity, int fcmType) {
        // Guard shared by every forwarding method: with no plugin the call is dropped without any
        // log or error.
        if (addictionPlugin == null) {
            return;
        }
        // The plugin's boolean result is discarded, so callers cannot tell from here whether the
        // check started.
        addictionPlugin.start(activity, fcmType);
    }

    public void ageWarnTipsDismiss(Activity activity) {
        if (addictionPlugin == null) {
            return;
        }
        addictionPlugin.ageWarnTipsDismiss(activity);
    }

    public void ageWarnTipsShow(Activity activity) {
        if (addictionPlugin == null) {
            return;
        }
        addictionPlugin.ageWarnTipsShow(activity);
    }

    public void addictionShow(Activity activity, int type) {
        if (addictionPlugin == null) {
            return;
        }
        addictionPlugin.addictionShow(activity, type);
    }
}
