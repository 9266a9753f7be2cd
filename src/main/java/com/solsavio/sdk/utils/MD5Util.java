/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters, two per byte, high nibble first.
 */
package com.solsavio.sdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具，输出 32 位小写十六进制。
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5Util() {
    }

    /**
     * @param str 原文（按 UTF-8 编码）
     * @return 32 位小写十六进制 MD5
     */
    public static String getMD5String(String str) {
        if (str == null) {
            str = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // Masking after the shift drops sign extension: byte 0xA7 (-89) shifted right
                // gives 0xFFFFFFFA, masked to 0xA, so 'a', and the low nibble 7 gives '7'.
                out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so this wrap only satisfies the
            // checked exception.
            throw new IllegalStateException(e);
        }
    }
}
