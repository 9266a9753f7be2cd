/*
 * Wraps the list of past logins; getData returns null until setData is called, so check it before
 * taking the first entry.
 */
package com.solsavio.sdk.bean;

import java.util.List;

/**
 * 历史登录账号返回（do=getuuid），第一个为最近一次登录的账号。
 */
public class HistoryLoginResult {

    private List<LoginBean> data;

    public HistoryLoginResult() {
    }

    public List<LoginBean> getData() {
        return data;
    }

    public void setData(List<LoginBean> data) {
        this.data = data;
    }
}
