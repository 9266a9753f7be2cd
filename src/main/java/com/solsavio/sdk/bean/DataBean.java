/*
 * Holder for one notice; both fields stay null until set, and GrMsgAdapter shows an empty row when
 * content is null.
 */
package com.solsavio.sdk.bean;

/**
 * 一条公告，content 为HTML，id 在标记已读时上传。
 */
public class DataBean {

    private String id;
    private String content;

    public DataBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
