package com.solsavio.sdk.bean;

/**
 * 推广上报数据（BaseSDK.reportAgentSDK 的参数）。
 */
public class GrAgentReportBean {
}
