/*
 * Carries the channel and the other payload keys that ChannelReader.get decodes from an APK.
 */
package com.solsavio.walle;

import java.util.Map;

/**
 * 写在APK签名块中的渠道信息：渠道号和其它附加信息。
 */
public class ChannelInfo {

    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        // The map is stored as passed, and getExtraInfo returns that same instance.
        this.extraInfo = extraInfo;
    }

    /**
     * 渠道号，payload 中没有 "channel" 时为null
     */
    public String getChannel() {
        return channel;
    }

    /**
     * 除 "channel" 以外的所有键值
     */
    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
