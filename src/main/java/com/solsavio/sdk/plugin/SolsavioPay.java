/*
 * Lazily created singleton that forwards pay requests to the plugin GrPluginFactory supplies; init
 * must run before pay or the request is dropped.
 */
package com.solsavio.sdk.plugin;

import com.solsavio.sdk.bean.GrPayParams;
import com.solsavio.sdk.common.GrPluginFactory;
import com.solsavio.sdk.pluginInterface.GRPay;

/**
 * Wraps the channel pay plugin (GRPay.PLUGIN_TYPE); while it is absent, pay does nothing.
 */
public class SolsavioPay {

    private GRPay payPlugin;

    private static SolsavioPay instance;

    private SolsavioPay() {

    }

    public void init() {
        // Unlike SolsavioAddictionCheck.init, every call asks the factory again and replaces the
        // stored plugin, possibly with null.
        payPlugin = (GRPay) GrPluginFactory.getInstance().initPluginWithoutActivity(GRPay.PLUGIN_TYPE);
    }

    /**
     * 获取插件实例
     *
     * @return SolsavioPay
     */
    public static SolsavioPay getInstance() {
        if (instance == null) {
            instance = new SolsavioPay();
        }
        return instance;
    }

    /**
     * 支付
     *
     * @param payParams 支付参数
     */
    public void pay(GrPayParams payParams) {
        if (payPlugin == null) {
            return;
        }
        payPlugin.pay(payParams);
    }
}
