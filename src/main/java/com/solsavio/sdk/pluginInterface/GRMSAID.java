package com.solsavio.sdk.pluginInterface;

//设备标识符插件
public interface GRMSAID extends GRPlugin{
    /**
     * Plugin type number passed to the factory by SolsavioMSAID.init.
     */
    int PLUGIN_TYPE = 8;
    String getDeviceID();

    // 是否初始化完成
    boolean isInited();

    //判断设备是否支持
    boolean isSupported();

}
