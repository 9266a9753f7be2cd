/*
 * The result is a bare int; no version or download details reach the listener.
 */
package com.solsavio.sdk.interfaces;

/**
 * 更新检查结果回调：-202 无需更新，-205 后台下载，-204 强制更新退出
 */
public interface GrUpdateListener {

    void onResult(int code);
}
