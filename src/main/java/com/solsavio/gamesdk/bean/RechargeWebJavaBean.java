package com.solsavio.gamesdk.bean;

import com.solsavio.sdk.bean.RechargeBean;

/**
 * 网页充值下单返回（GrPayService.aliPayUploadWeb / weChatUploadWeb）：ret 1 时打开 pay_url。
 * The same actions answer the sdk pay dialog, so the fields are RechargeBean's.
 */
public class RechargeWebJavaBean extends RechargeBean {
}
