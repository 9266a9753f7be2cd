/*
 * Provides a double-checked lazy singleton that wraps the channel plugin fetched from
 * GrPluginFactory and forwards channel, version and support queries to it. Every query tolerates a
 * missing plugin by returning null or false, so results only reflect the plugin after init has
 * run.
 */
package com.solsavio.sdk.plugin;

import android.app.Activity;

import com.solsavio.sdk.common.GrPluginFactory;
import com.solsavio.sdk.pluginInterface.GRTTChannel;

public class SolsavioTTChannel {
    private volatile Activity context;

    private GRTTChannel channelPlugin;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SolsavioTTChannel instance;

    private SolsavioTTChannel() {

    }

    public void init() {
        channelPlugin = (GRTTChannel) GrPluginFactory.getInstance().initPluginWithoutActivity(12);
    }

    /**
     * 获取插件实例
     *
     * @return SolsavioTTChannel
     */
    public static SolsavioTTChannel getInstance() {
        // The unlocked check avoids synchronizing on every call. The second check inside the lock
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SolsavioTTChannel.class) {
                if (instance == null) {
                    instance = new SolsavioTTChannel();
                }
            }
        }
        return instance;
    }

    /**
     * 获取游戏上下文
     *
     * @return 上下文数据
     */
    public Activity getContext() {
        return context;
    }

    /**
     * 是否支持当前方法
     *
     * @param method 方法名称
     * @return 是否支持
     */
    public boolean isSupport(String method) {
        if (channelPlugin == null) {
            return false;
        }
        return channelPlugin.isSupportMethod(method);
    }

    public String getChannel() {
        if (channelPlugin == null) {
            return null;
        }
        return channelPlugin.getChannel();
    }


    public String getVersion() {
        if (channelPlugin == null) {
            return null;
        }
        return channelPlugin.getVersion();
    }

    public boolean isSupported() {
        if (channelPlugin == null) {
            return false;
        }
        return channelPlugin.isSupported();
    }
}
