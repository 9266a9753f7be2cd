/*
 * Data holder for the game currency reply: a ret code and an exchange rate kept as text, with a
 * toString for logging.
 */
package com.solsavio.sdk.bean;

/**
 * 游戏币信息返回（/pay/sdk/index.php do=gameInfo），由 SPUtil 保存。
 */
public class CoinInfo {

    /**
     * Stays 0 when the reply doesn't set it.
     */
    private int ret;
    // 兑换比例，未获取时为null
    private String exchange_rate;

    public CoinInfo() {
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getExchange_rate() {
        return exchange_rate;
    }

    public void setExchange_rate(String exchange_rate) {
        this.exchange_rate = exchange_rate;
    }

    @Override
    public String toString() {
        // A missing rate prints as text, e.g. "CoinInfo [ret=1, exchange_rate=null]".
        return "CoinInfo [ret=" + ret + ", exchange_rate=" + exchange_rate + "]";
    }
}
