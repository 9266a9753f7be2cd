/*
 * Root of the httpUtils errors; as an IOException it is caught wherever I/O failures are.
 */
package com.solsavio.httpUtils.ex;

import java.io.IOException;

/**
 * httpUtils 异常的基类
 */
public class BaseException extends IOException {

    private static final long serialVersionUID = 1L;

    public BaseException(String detailMessage) {
        super(detailMessage);
    }
}
