package com.solsavio.sdk.plugin;

import android.app.Activity;

import com.solsavio.sdk.common.GrPluginFactory;
import com.solsavio.sdk.pluginInterface.GRIM;

/**
 * Wraps the IM plugin of type 10; while it is absent, calls do nothing and checks return false.
 */
public class SolsavioIM {

    private volatile Activity context;

    private GRIM IMPlugin;

    private static volatile SolsavioIM instance;

    private SolsavioIM() {

    }

    /**
     * The activity is only kept for getContext; plugin loading here does not receive it.
     */
    public void init(Activity activity) {
        context = activity;
        IMPlugin = (GRIM) GrPluginFactory.getInstance().initPluginWithoutActivity(10);
    }

    /**
     * 获取插件实例
     *
     * @return SolsavioIM
     */
    public static SolsavioIM getInstance() {
        // Double-checked locking; the volatile field makes the unlocked first read see a fully
        // built instance.
        if (instance == null) {
            synchronized (SolsavioIM.class) {
                if (instance == null) {
                    instance = new SolsavioIM();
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
        // Null until init has been called.
        return context;
    }

    /**
     * 是否支持当前方法
     *
     * @param method 方法名称
     * @return 是否支持
     */
    public boolean isSupport(String method) {
        // Without a plugin, every method counts as unsupported.
        if (IMPlugin == null) {
            return false;
        }
        return IMPlugin.isSupportMethod(method);
    }

    /**
     * 开启
     */
    public void start() {
        if (IMPlugin == null) {
            return;
        }
        IMPlugin.start();
    }

    /**
     * 关闭
     */
    public void stop() {
        if (IMPlugin == null) {
            return;
        }
        IMPlugin.stop();
    }

    /**
     * 发送消息
     *
     * @param action 要发送的动作
     * @param topic  要发送的主题
     * @param qos    消息质量等级
     */
    public void publishMessage(String action, String topic, int qos) {
        // Topic and qos go to the plugin unchanged; without a plugin the message is dropped
        // silently.
        if (IMPlugin == null) {
            return;
        }
        IMPlugin.publishMessage(action, topic, qos);
    }

    /**
     * 发送支付完成通知
     *
     * @param orderId 订单号
     * @param topic   要发送的主题
     * @param qos     消息质量等级
     */
    public void publishPayFinish(String orderId, String topic, int qos) {
        if (IMPlugin == null) {
            return;
        }
        IMPlugin.publishPayFinish(orderId, topic, qos);
    }

    /**
     * 发送登陆消息
     *
     * @param userName 要登陆的用户名
     * @param topic    要发送的主题
     * @param qos      消息质量等级
     */
    public void publishLogin(String userName, String topic, int qos) {
        if (IMPlugin == null) {
            return;
        }
        IMPlugin.publishLogin(userName, topic, qos);
    }

    /**
     * 发送注册消息
     *
     * @param userName 要注册的用户名
     * @param password 密码
     * @param topic    要发送的主题
     * @param qos      消息质量等级
     */
    public void publishRegister(String userName, String password, String topic, int qos) {
        if (IMPlugin == null) {
            return;
        }
        IMPlugin.publishRegister(userName, password, topic, qos);
    }

    public boolean isSupported() {
        if (IMPlugin == null) {
            return false;
        }
        return IMPlugin.isSupported();
    }
}
