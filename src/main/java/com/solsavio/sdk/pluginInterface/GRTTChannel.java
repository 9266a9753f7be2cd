/*
 * Contract for a channel-packaging plugin reporting its channel and version strings.
 */
package com.solsavio.sdk.pluginInterface;

//头条分包渠道插件
public interface GRTTChannel extends GRPlugin {

    String getChannel();

    String getVersion();

    boolean isSupported();
}
