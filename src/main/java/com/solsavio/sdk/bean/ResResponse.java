/*
 * Bundles the answer to an intercepted WebView request: a MIME type, a charset and an input
 * stream. All three are final and set once in the constructor, and the stream is kept as given,
 * not read or copied.
 */
package com.solsavio.sdk.bean;

import java.io.InputStream;

/**
 * WebView 拦截资源时返回的本地资源（LoadResListener.handle 的结果）。
 */
public class ResResponse {

    private final String mime;
    private final String charSet;
    private final InputStream input;

    public ResResponse(String mime, String charSet, InputStream input) {
        this.mime = mime;
        this.charSet = charSet;
        this.input = input;
    }

    public String getMime() {
        return mime;
    }

    public String getCharSet() {
        return charSet;
    }

    public InputStream getInput() {
        return input;
    }
}
