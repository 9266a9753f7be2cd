/*
 * Wraps the device identifier plugin in a process-wide singleton: init asks GrPluginFactory for
 * the plugin type declared in GRMSAID, and the query methods forward to it. Before init, or when
 * no plugin is returned, the device ID query returns null and the boolean checks return false.
 */
package com.solsavio.sdk.plugin;

import com.solsavio.sdk.common.GrPluginFactory;
import com.solsavio.sdk.pluginInterface.GRMSAID;

public class SolsavioMSAID {

    private GRMSAID MSAIDPlugin;

    private static SolsavioMSAID instance;

    private SolsavioMSAID(){

    }

    public void init(){
        MSAIDPlugin = (GRMSAID)GrPluginFactory.getInstance().initPluginWithoutActivity(GRMSAID.PLUGIN_TYPE);
    }

    /**
     * 获取插件实例
     * @return SolsavioMSAID
     */
    public static SolsavioMSAID getInstance(){
        if(instance == null){
            instance = new SolsavioMSAID();
        }
        return instance;
    }

    /**
     * 是否支持当前方法
     * @param method 方法名称
     * @return 是否支持
     */
    public boolean isSupport(String method){
        if(MSAIDPlugin == null){
            return false;
        }
        return MSAIDPlugin.isSupportMethod(method);
    }

    /**
     * 获取设备id
     * @return 设备id
     */
    public String getDeviceID(){
        // A null result does not tell the caller whether the plugin is missing or simply returned
        // no ID; isInited and isSupported also return false when the plugin is missing.
        if(MSAIDPlugin == null){
            return null;
        }
        return MSAIDPlugin.getDeviceID();
    }

    /**
     * 初始化完成
     * @return 是否初始化完成
     */
    public boolean isInited(){
        if(MSAIDPlugin == null){
            return false;
        }
        return MSAIDPlugin.isInited();
    }

    /**
     * 是否已支持
     * @return 是否支持
     */
    public boolean isSupported(){
        if(MSAIDPlugin == null){
            return false;
        }
        return MSAIDPlugin.isSupported();
    }
}
