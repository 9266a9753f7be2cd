/*
 * Holder for the one action string the page sends.
 */
package com.solsavio.sdk.bean;

/**
 * H5页面传入的背景音乐设置：action 为 "open" 时播放，否则停止。
 */
public class GrMusic {

    private String action;

    public GrMusic() {
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
