/*
 * Wraps the application meta-data Bundle so callers can read integer settings without checking for
 * a missing Bundle.
 */
package com.solsavio.sdk.bean;

import android.os.Bundle;

/**
 * SDK参数：application 的 meta-data。
 */
public class GrSDKParams {

    private final Bundle metaData;

    public GrSDKParams(Bundle metaData) {
        this.metaData = metaData;
    }

    /**
     * 读取整型参数，没有时返回0
     */
    public int getInt(String key) {
        // A null Bundle gives 0, the same as a missing key.
        if (metaData == null) {
            return 0;
        }
        return metaData.getInt(key, 0);
    }
}
