/*
 * Exception that only carries a detail message, handed unchanged to BaseException.
 */
package com.solsavio.httpUtils.ex;

public class FileLockedException extends BaseException {

    private static final long serialVersionUID = 1L;

    public FileLockedException(String detailMessage) {
        super(detailMessage);
    }
}
