/*
 * Keeps one lazily created wrapper around the crash-report plugin from GrPluginFactory and
 * forwards crash-report, login, logout and device identifier calls to it. init must run before the
 * forwarding methods do anything; until then, or if the factory returns null, every call silently
 * does nothing.
 */
package com.solsavio.sdk.plugin;

import com.solsavio.sdk.common.GrPluginFactory;
import com.solsavio.sdk.pluginInterface.GRCrash;

public class SolsavioCrash {

    private GRCrash crashPlugin;

    private static SolsavioCrash instance;

    private SolsavioCrash(){

    }

    public void init(){
        // Each call replaces any earlier plugin, and the cast to GRCrash requires the factory to
        // return that type for this number.
        crashPlugin = (GRCrash)GrPluginFactory.getInstance().initPluginWithoutActivity(13);
    }

    /**
     * 获取插件实例
     * @return SolsavioCrash
     */
    public static SolsavioCrash getInstance(){
        if(instance == null){
            instance = new SolsavioCrash();
        }
        return instance;
    }

    public void initCrashReport(){
        if(crashPlugin == null){
            return;
        }
        crashPlugin.initCrashReport();
    }


    public void logout(){
        if(crashPlugin == null){
            return;
        }
        crashPlugin.logout();
    }

    public void setDeviceID(String deviceID){
        if(crashPlugin == null){
            return;
        }
        crashPlugin.setDeviceID(deviceID);
    }

    public void setOaid(String oaid){
        if(crashPlugin == null){
            return;
        }
        crashPlugin.setOaid(oaid);
    }

    /**
     * 当调用login接口时，传好用户名
     * @param userName 用户名
     */
    public void login(String userName){
        if(crashPlugin == null){
            return;
        }
        crashPlugin.login(userName);
    }
}
