/*
 * Forwards every scroll change of the WebView to one listener, signalling bottom and top first
 * when they are reached. The listener is checked on each call. Scrolling before
 * setOnScrollChangeListener, or after it is set to null, does only the base WebView work.
 */
package com.solsavio.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scrolling, and when the page reaches its top or its bottom
 * (used by the agreement page, whose "agree" countdown starts at the bottom).
 */
public class GrScrollWebView extends WebView {

    private OnScrollChangeListener onScrollChangeListener;

    public GrScrollWebView(Context context) {
        super(context);
    }

    public GrScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(GrScrollWebView.OnScrollChangeListener listener) {
        this.onScrollChangeListener = listener;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener == null) {
            return;
        }
        // 网页内容高度(按缩放)不超过 可见高度+已滚动距离 时即到底部
        float webViewContentHeight = getContentHeight() * getScale();
        float webViewCurrentHeight = getHeight() + getScrollY();
        if (webViewContentHeight <= webViewCurrentHeight) {
            // This fires on every scroll event while the bottom is in view, not only once, so
            // listeners may receive it repeatedly.
            onScrollChangeListener.onPageEnd();
        }
        // Top is judged from the new offset t. On a page shorter than the view, both onPageEnd and
        // onPageTop fire in the same call.
        if (t == 0) {
            onScrollChangeListener.onPageTop();
        }
        onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * 滚动监听
     */
    public interface OnScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onPageEnd();

        void onPageTop();
    }
}
