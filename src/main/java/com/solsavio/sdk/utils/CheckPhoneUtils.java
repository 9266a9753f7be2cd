/*
 * Validates mainland mobile numbers against one precompiled pattern.
 */
package com.solsavio.sdk.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 手机号校验。
 */
public class CheckPhoneUtils {

    // 大陆手机号：1 开头，第二位 3-9，共 11 位
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private CheckPhoneUtils() {
    }

    /**
     * @return 是否是合法的大陆手机号
     */
    public static boolean isPhoneLegal(String phone) {
        // Null or empty input fails before matching; for example 13000000000 passes, while
        // 12000000000 or a 12-digit string fails.
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }
}
