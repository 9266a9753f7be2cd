/*
 * Contract for a message-push plugin: start and stop it, and publish action, payment, login and
 * registration events to a topic at a qos level.
 */
package com.solsavio.sdk.pluginInterface;

//消息推送插件
public interface GRIM extends GRPlugin {

    void start();

    void stop();

    void publishMessage(String action, String topic, int qos);

    void publishPayFinish(String orderId, String topic, int qos);

    void publishLogin(String userName, String topic, int qos);

    void publishRegister(String userName, String password, String topic, int qos);

    boolean isSupported();
}
