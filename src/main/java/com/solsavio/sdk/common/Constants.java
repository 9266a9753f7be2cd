package com.solsavio.sdk.common;

import android.Manifest;

/**
 * SDK 常量
 */
public class Constants {

    /**
     * Permissions GrAPI checks and requests (request code 10027) before init.
     */
    public static final String[] SOLSAVIO_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
