/*
 * Holder for the gift list reply; each GiftDatas entry becomes one row in GrGiftAdapter.
 */
package com.solsavio.sdk.bean;

import java.util.List;

/**
 * 礼包列表返回（do=gamecode）。
 */
public class GiftBean {

    /**
     * Null when the reply has no list; GrGiftAdapter.changeData turns null into an empty list.
     */
    private List<GiftDatas> data;

    public GiftBean() {
    }

    public List<GiftDatas> getData() {
        return data;
    }

    public void setData(List<GiftDatas> data) {
        this.data = data;
    }

    /**
     * 一个礼包
     */
    public static class GiftDatas {

        // 1 已领取
        private int had;
        // 1 绑定手机礼包
        private int is_bp;
        // 礼包码，未领取时为null
        private String code;
        // 礼包id，领取时上传
        private String hd;

        public GiftDatas() {
        }

        /**
         * GrGiftAdapter labels a row "check" when this is 1.
         */
        public int getHad() {
            return had;
        }

        public void setHad(int had) {
            this.had = had;
        }

        public int getIs_bp() {
            return is_bp;
        }

        public void setIs_bp(int is_bp) {
            this.is_bp = is_bp;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        /**
         * GrGiftAdapter uses this as the row's displayed name.
         */
        public String getHd() {
            return hd;
        }

        public void setHd(String hd) {
            this.hd = hd;
        }
    }
}
