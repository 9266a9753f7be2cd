/*
 * Contract for the anti-addiction plugin; SolsavioAddictionCheck forwards start, the age-warning
 * calls and addictionShow to it, and discards start's boolean result.
 */
package com.solsavio.sdk.pluginInterface;

import android.app.Activity;

//防沉迷插件
public interface GRAddictionCheck extends GRPlugin {
    /**
     * Plugin type number passed to the factory by SolsavioAddictionCheck.init.
     */
    int PLUGIN_TYPE = 3;

    boolean start(Activity activity, int fcmType);

    void pause();

    void ageWarnTipsDismiss(Activity activity);

    void ageWarnTipsShow(Activity activity);

    void addictionShow(Activity activity, int type);
}
