/*
 * Every public method goes through request(), which runs on SolsaVioThreadManager's pool. The
 * params are encoded as a UTF-8 form string. send() sends them as a POST body or a GET query and
 * turns any non-2xx status into an exception. The trimmed body is passed on as text or parsed by
 * JsonUtility, and deliver() posts the outcome to HandlerUtil's handler. A failure may get one
 * retry against the domain GrSDK reports after useBackupDomain(). The singleton keeps no
 * per-request state.
 */
package com.solsavio.sdk.imp;

import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.net.json.JsonUtility;
import com.solsavio.sdk.net.reflection.ReflectionUtils;
import com.solsavio.sdk.utils.HandlerUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.SolsaVioThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP for the services: requests run on the SDK thread pool and every result is handed to the
 * callback on the main thread, with the request code it was sent with.
 */
public class XUtilsManager {

    /**
     * In milliseconds. It applies separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    private static XUtilsManager instance;

    private XUtilsManager() {
    }

    /**
     * Unsynchronized. The instance has no fields besides the constant, so which instance a caller
     * gets makes no difference.
     */
    public static XUtilsManager getInstance() {
        if (instance == null) {
            instance = new XUtilsManager();
        }
        return instance;
    }

    /**
     * POST; the callback gets the response body as a String.
     */
    public void postHttp(int what, String url, Map<String, Object> params, HttpCallBack callBack) {
        request(what, url, params, true, null, false, callBack);
    }

    /**
     * POST; the callback gets the JSON body parsed into an instance of resultClass.
     */
    public void postHttp(int what, String url, Map<String, Object> params, Class<?> resultClass, HttpCallBack callBack) {
        request(what, url, params, true, resultClass, false, callBack);
    }

    /**
     * POST whose trimmed body is the answer. With backup set, a failed request is sent once more
     * to the backup domain, if the SDK has one.
     */
    public void postAsynHttp(int what, String url, Map<String, Object> params, boolean backup, HttpCallBack callBack) {
        request(what, url, params, true, null, backup, callBack);
    }

    /**
     * GET with the params as query string; the callback gets the body as a String.
     */
    public void getHttp(int what, String url, Map<String, Object> params, HttpCallBack callBack) {
        request(what, url, params, false, null, false, callBack);
    }

    private void request(final int what, final String url, final Map<String, Object> params, final boolean post,
                         final Class<?> resultClass, final boolean backup, final HttpCallBack callBack) {
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Read before sending, so the prefix test in the catch compares the URL with the
                // domain that was current when this attempt began.
                String domain = GrSDK.getInstance().getDomain();
                try {
                    // Every body is trimmed, not only postAsynHttp's, so surrounding whitespace
                    // never reaches a callback or the JSON parser.
                    String body = send(url, encode(params), post).trim();
                    // A JSON parse error lands in the same catch as a network error, so it can
                    // also start the backup retry.
                    Object result = resultClass == null ? body
                            : JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(resultClass), body);
                    deliver(what, result, null, callBack);
                } catch (Exception e) {
                    LogUtil.e("http " + url + " fail: " + e);
                    // Example: with old domain D1 and url D1 + "/path", the retry goes to whatever
                    // getDomain() returns after useBackupDomain(), plus "/path".
                    if (backup && url.startsWith(domain) && GrSDK.getInstance().useBackupDomain()) {
                        // backup is passed as false, so a request is retried at most once.
                        request(what, GrSDK.getInstance().getDomain() + url.substring(domain.length()), params, post,
                                resultClass, false, callBack);
                        return;
                    }
                    // String.valueOf turns a null message into the text "null". onFailure
                    // therefore never gets null, and deliver still takes the failure branch.
                    deliver(what, null, String.valueOf(e.getMessage()), callBack);
                }
            }
        });
    }

    private String send(String url, String query, boolean post) throws Exception {
        // POST and an empty query use the URL as given. A GET query is joined with & when the URL
        // already has a ?, and with ? otherwise. Example: "list?a=1" plus "b=2" gives
        // "list?a=1&b=2".
        HttpURLConnection connection = (HttpURLConnection) new URL(post || query.isEmpty() ? url
                : url + (url.contains("?") ? "&" : "?") + query).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        if (post) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        int code = connection.getResponseCode();
        // Example: 200 and 204 pass; 302 and 404 throw.
        if (code / 100 != 2) {
            connection.disconnect();
            throw new Exception("http status " + code);
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        in.close();
        connection.disconnect();
        // Decoded as UTF-8 whatever charset the response declares.
        return bytes.toString("UTF-8");
    }

    /**
     * Joins the entries in the map's iteration order. A null map gives an empty string, and null
     * values become empty. Example: {a=1, b=null} gives "a=1&b=".
     */
    private String encode(Map<String, Object> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private void deliver(final int what, final Object result, final String error, final HttpCallBack callBack) {
        // With no callback the result is dropped, although the request still ran.
        if (callBack == null) {
            return;
        }
        HandlerUtil.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // error is null exactly on success, which is why every failure passes a non-null
                // string.
                if (error == null) {
                    callBack.onResponse(what, result);
                } else {
                    callBack.onFailure(what, error);
                }
            }
        });
    }
}
