/*
 * Encodes bytes as single-line Base64, mapping null to an empty string; for example the bytes of
 * "Ma" give "TWE=".
 */
package com.solsavio.sdk.utils;

import android.util.Base64;

/**
 * Base64 编码工具。
 */
public class Base64Util {

    private Base64Util() {
    }

    /**
     * @return 不换行的 Base64 字符串
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
