package com.solsavio.sdk.bean;

/**
 * 公告已读返回（do=notice_read）。
 */
public class AlreadyReadBean {
}
