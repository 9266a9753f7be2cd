/*
 * Thin wrapper that delegates MD5 hashing to MD5Util, where null input is hashed as an empty
 * string.
 */
package com.solsavio.sdk.utils;

/**
 * 加密工具（验证签名用）。
 */
public class GREncryptUtils {

    private GREncryptUtils() {
    }

    /**
     * @return 32 位小写十六进制 MD5（UTF-8）
     */
    public static String md5(String str) {
        return MD5Util.getMD5String(str);
    }
}
