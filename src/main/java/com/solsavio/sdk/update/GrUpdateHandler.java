/*
 * Turns download Messages into typed callbacks. what selects the event, arg1 carries the download
 * key, and arg2 or obj carry the event data. handleMessage then calls the single callback
 * registered for that event on this handler's Looper thread. Progress events are checked against
 * GrCheckEnvironment, so none are delivered after the key's connection is gone.
 */
package com.solsavio.sdk.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class GrUpdateHandler extends Handler {
    /**
     * These are the what codes handleMessage understands; each selects exactly one callback slot
     * below.
     */
    public static final int HTTP_CREATE_CONNECTION = 0;// HttpURLConnection创建成功
    public static final int HTTP_RESPONSE_CODE = 1;// 返回http状态码
    public static final int ONLY_PERCENT = 2;// 返回下载进度百分比（百分数）
    public static final int SUCCESS = 3;// 下载成功
    public static final int EXCEPTION = -1;// 出现异常
    public static final int CLEAR_CONNECT = -2;// 关闭下载链接
    public static final int DOWNLOAD_PERCENT = 4;// 下载进度数据（数字）
    public static final int HTTP_REDIRECT = 5;// 请求被转向
    /** handler信息处理函数回调 **/
    private ResponseCodeCallback responseCodeCallback;// HTTP返回码回调
    private HttpCreateConnectionCallback httpCreateConnectionCallback;// HttpURLConnection创建成功回调
    private SuccessCallback successCallback;// 下载成功回调
    private ExceptionCallback exceptionCallback;// 异常处理回调
    private ClearDownloadCallback clearDownloadCallback;// 链接关闭回调
    /**
     * These three slots are public, so they can be set directly as well as through
     * setCallBackListener. Both routes write the same field.
     */
    public HttpRedirectCallback httpRedirectCallback;// 转向请求
    public OnlyPercentCallback onlyPercentCallback;// 进度百分比回调
    public DetailPercentCallback detailPercentCallback;// 具体进度数据回调

    public interface OnlyPercentCallback {
        public void callback(int key, int percent);
    }

    public interface DetailPercentCallback {
        public void callback(int key, long percent, long sum);
    }

    public interface HttpCreateConnectionCallback {
        public void callback(int key, int errorCode);
    }

    public interface ResponseCodeCallback {
        public void callback(int key, int responseCode);
    }

    public interface SuccessCallback {
        public void callback(int key, int requestType);
    }

    public interface ExceptionCallback {
        public void callback(int key, int statusCode, Exception exception);
    }

    public interface ClearDownloadCallback {
        public void callback(int key);
    }

    public interface HttpRedirectCallback {
        public void callback(int key, String redirectUrl);
    }

    /**
     * Binds to the Looper of the creating thread, and callbacks run there. That thread must
     * already have a Looper, or the Handler constructor throws.
     */
    public GrUpdateHandler() {
        super();
    }

    /**
     * A non-null Callback sees each Message first, and returning true from it skips handleMessage.
     */
    public GrUpdateHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    public GrUpdateHandler(Looper looper) {
        super(looper);
    }

    @Override
    /**
     * 信息处理
     */
    public void handleMessage(Message msg) {
        // Events with no registered callback, and unknown what values, are dropped silently.
        switch (msg.what) {
            // arg2 reaches the callback as errorCode.
            case HTTP_CREATE_CONNECTION:
                if (httpCreateConnectionCallback != null)
                    httpCreateConnectionCallback.callback(msg.arg1, msg.arg2);
                break;

            case HTTP_RESPONSE_CODE:
                if (responseCodeCallback != null)
                    responseCodeCallback.callback(msg.arg1, msg.arg2);
                break;

            // arg2 is the percent. A key with no connection in GrCheckEnvironment is treated as
            // closed, and its late progress is dropped.
            case ONLY_PERCENT:
                // 用于判断是否连接关闭
                if (onlyPercentCallback != null && GrCheckEnvironment.getInstance().getURLConnection(msg.arg1) != null)
                    onlyPercentCallback.callback(msg.arg1, msg.arg2);
                break;
            case DOWNLOAD_PERCENT:
                // 用于判断是否连接关闭
                if (detailPercentCallback != null
                        && GrCheckEnvironment.getInstance().getURLConnection(msg.arg1) != null) {
                    // obj must be a Long[] of at least two values, passed as percent and sum; for
                    // example, {512L, 2048L} arrives as 512 and 2048. Any other type throws
                    // ClassCastException.
                    Long[] values = (Long[]) msg.obj;
                    detailPercentCallback.callback(msg.arg1, values[0], values[1]);
                }
                break;

            // arg2 reaches the callback as requestType.
            case SUCCESS:
                if (successCallback != null)
                    successCallback.callback(msg.arg1, msg.arg2);
                break;
            // obj is cast to Exception and may be null; arg2 is passed as statusCode.
            case EXCEPTION:
                if (exceptionCallback != null)
                    exceptionCallback.callback(msg.arg1, msg.arg2, (Exception) msg.obj);
                break;
            case CLEAR_CONNECT:
                if (clearDownloadCallback != null)
                    clearDownloadCallback.callback(msg.arg1);
                break;
            // obj carries the redirect URL as a String.
            case HTTP_REDIRECT:
                if (httpRedirectCallback != null) {
                    httpRedirectCallback.callback(msg.arg1, (String) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    /********************************************** 回调接口 *********************************************************/
    public void setCallBackListener(HttpCreateConnectionCallback callback) {
        this.httpCreateConnectionCallback = callback;
    }

    public void setCallBackListener(ResponseCodeCallback callback) {
        this.responseCodeCallback = callback;
    }

    public void setCallBackListener(OnlyPercentCallback callback) {
        this.onlyPercentCallback = callback;
    }

    public void setCallBackListener(SuccessCallback callback) {
        this.successCallback = callback;
    }

    public void setCallBackListener(ExceptionCallback callback) {
        this.exceptionCallback = callback;
    }

    public void setCallBackListener(ClearDownloadCallback callback) {
        this.clearDownloadCallback = callback;
    }

    /** 具体进度数据回调 ***/
    public void setCallBackListener(DetailPercentCallback percentCallback) {
        this.detailPercentCallback = percentCallback;
    }

    public void setCallBackListener(HttpRedirectCallback redirectCallback) {
        this.httpRedirectCallback = redirectCallback;
    }
}
