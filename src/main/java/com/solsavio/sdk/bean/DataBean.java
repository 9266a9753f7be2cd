package com.solsavio.sdk.bean;

/**
 * 一条公告，content 为HTML。
 */
public class DataBean {

    private String content;

    public DataBean() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
