/*
 * Wraps the notice list; data is null until setData is called, so check it before looping.
 */
package com.solsavio.sdk.bean;

import java.util.List;

/**
 * 公告列表返回（do=notice）。
 */
public class MsgBean {

    private List<DataBean> data;

    public MsgBean() {
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }
}
