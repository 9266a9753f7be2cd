/*
 * Contract for the pay plugin; SolsavioPay loads it by PLUGIN_TYPE and forwards pay requests.
 */
package com.solsavio.sdk.pluginInterface;

import com.solsavio.sdk.bean.GrPayParams;

//支付插件
public interface GRPay extends GRPlugin {
    /**
     * Plugin type number passed to the factory by SolsavioPay.init.
     */
    int PLUGIN_TYPE = 2;

    void pay(GrPayParams payParams);
}
