/*
 * Implements IWebView over the platform WebView for the SDK's WebActivity. create builds the view
 * on the application context and keeps the activity for dialogs, image picking and UI-thread
 * posting. defaultSetting and setupClient configure the view, the setters attach handlers, and
 * addTo places it in a container. Navigation, resource loading and page completion pass through
 * optional LoadResListener, OpenUrlListener and PageDoneListener handlers. File-chooser requests
 * launch the gallery and leave their callbacks for the activity to fetch, and dispose tears
 * everything down.
 */
package com.solsavio.sdk.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solsavio.sdk.activity.WebActivity;
import com.solsavio.sdk.bean.ResResponse;
import com.solsavio.sdk.interfaces.IWebView;
import com.solsavio.sdk.interfaces.LoadResListener;
import com.solsavio.sdk.interfaces.OpenUrlListener;
import com.solsavio.sdk.interfaces.PageDoneListener;
import com.solsavio.sdk.interfaces.WebViewJsInterface;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.WebViewUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OSWebView extends WebView implements IWebView {

    /**
     * The request code passed to startActivityForResult tells which upload callback a pick result
     * belongs to: code 1 goes with uploadMessage, code 2 with uploadCallbackAboveL.
     */
    private final int REQUEST_CODE_PICK_FROM_ALBUM_BELOW_LOLLIPOP = 1;
    private final int REQUEST_CODE_PICK_FROM_ALBUM_ABOVE_LOLLIPOP = 2;
    private LoadResListener loadResHandler;
    private OpenUrlListener openUrlHandler;
    private PageDoneListener pageDoneHandler;
    private WebViewJsInterface webViewJsInterface;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadCallbackAboveL;
    /**
     * The owning activity, used for alert dialogs, image picking and posting to the UI thread; the
     * view itself is built on the application context.
     */
    private WebActivity context;
    private ProgressBar loadingBar;

    private OSWebView(WebActivity ctx) {
        super(ctx.getApplicationContext(), null);
        context = ctx;
    }

    public static OSWebView create(WebActivity ctx) {
        return new OSWebView(ctx);
    }

    @Override
    public String getKitName() {
        return "os";
    }

    @Override
    public void setupClient() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Checks WebViewUtil.handle first, then openUrlHandler. If neither claims the URL,
                // or either throws, the URL loads in this same view. Returning true in every case
                // keeps navigation inside this view.
                try {
                    if (WebViewUtil.handle(context,url)) {
                        return true;
                    }
                    if(openUrlHandler != null && openUrlHandler.handle(url)) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A non-null ResResponse from loadResHandler replaces the normal load with its
                // mime type, charset and stream; a null result or an exception falls back to the
                // default loading.
                if(loadResHandler != null){
                    ResResponse resp = null;
                    try {
                        resp = loadResHandler.handle(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(resp != null) {

                        return new WebResourceResponse(resp.getMime(), resp
                                .getCharSet(), resp.getInput());
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // pageDoneHandler is called after the default handling, and its exceptions are
                // caught so they do not leave the client callback.
                if(pageDoneHandler != null) {
                    try {
                        pageDoneHandler.handle(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100, matching the max set in addProgressBar: below 100
                // the bar is shown and updated, and at 100 it is hidden.
                if (newProgress == 100) {
                    if(loadingBar != null && View.INVISIBLE != loadingBar.getVisibility()) {
                        loadingBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if(loadingBar != null) {
                        if (View.INVISIBLE == loadingBar.getVisibility()) {
                            loadingBar.setVisibility(View.VISIBLE);
                        }
                        loadingBar.setProgress(newProgress);
                    }
                }
            }
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {
                // Shows the page's alert as a non-cancelable dialog, so OK is the only way out; OK
                // confirms the JsResult and lets the page's script continue.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setTitle("Tips:");
                builder.setMessage("  " + message);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }

            // These overloads have no @Override because they are not in the public WebChromeClient
            // API, and all three end here. A request that arrives while uploadMessage already
            // holds a callback is ignored.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                if (uploadMessage != null) {
                    return;
                }
                uploadMessage = valueCallback;
                selectImage(REQUEST_CODE_PICK_FROM_ALBUM_BELOW_LOLLIPOP);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Unlike the older path, a new request replaces any stored callback; returning
                // true tells WebView that the chooser is being handled.
                uploadCallbackAboveL = filePathCallback;
                selectImage(REQUEST_CODE_PICK_FROM_ALBUM_ABOVE_LOLLIPOP);
                return true;
            }
        });
    }

    private void selectImage(int reqCode){
        // Picks only from the external image store, so the chooser's accept types are not applied.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        context.startActivityForResult(intent, reqCode);
    }

    @Override
    public void defaultSetting() {
        setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);
        // Version checks call each setter only on API levels that have it. On older releases the
        // universal-file-access flag is set through reflection, and any reflection failure is only
        // logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages loaded over HTTPS may not load HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);//原网页基础上缩放
        settings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        settings.setLoadsImagesAutomatically(true);//支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");//设置编码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);//file页面不可跨域请求
        } else {
            try {
                Class<?> clazz = settings.getClass();
                Method method = clazz.getMethod(
                "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(settings, false);//根据传入的参数再调用此方法
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addJavascriptInterface(WebViewJsInterface jsInterface) {
        webViewJsInterface = jsInterface;
        // Scripts reach the interface as the global object AndroidCallBack, and the same instance
        // is kept for getWebViewJsInterface.
        addJavascriptInterface(jsInterface, "AndroidCallBack");
    }

    @Override
    public void setGROnClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    @Override
    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    @Override
    public ValueCallback<Uri[]> getUploadCallbackAboveL() {
        return uploadCallbackAboveL;
    }

    @Override
    public WebViewJsInterface getWebViewJsInterface() {
        return webViewJsInterface;
    }

    @Override
    public void setLoadResHandler(LoadResListener handler) {
        loadResHandler = handler;
    }

    @Override
    public void setOpenUrlHandler(OpenUrlListener handler) {
        openUrlHandler = handler;
    }

    @Override
    public void setPageDoneHandler(PageDoneListener handler) {
        pageDoneHandler = handler;
    }

    @Override
    public void noScroll() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    @Override
    public void addProgressBar(ProgressBar bar) {
        // A max of 100 matches the progress scale used in onProgressChanged; the bar becomes a
        // child of this view.
        loadingBar = bar;
        bar.setMax(100);
        addChild(bar);
    }

    @Override
    public void addChild(View child) {
        addView(child);
    }

    @Override
    public void removeChild(View child) {
        removeView(child);
    }

    @Override
    public void addTo(ViewGroup frame, ViewGroup.LayoutParams layout) {
        // Layout params are set before adding, so frame.addView keeps them.
        setLayoutParams(layout);//record子视图在父视图中的显示位置
        frame.addView(this);
        LogUtil.i("添加OSWebview");
    }

    @Override
    public void removeSelf() {
        ViewGroup frame = (ViewGroup) getParent();
        if(frame != null) {
            frame.removeView(this);
        }
    }

    @Override
    public void load(final String url) {
        // Posted to the UI thread so load can be called from any thread; runJS below calls loadUrl
        // directly and so expects to be on the UI thread already.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    @Override
    public void runJS(String js) {
        loadUrl("javascript:" + js);
    }

    @Override
    public void syncCookie() {
        // Flushes cookies held in memory to storage through the legacy CookieSyncManager.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean tryGoBack() {
        // false tells the caller there is no history, so it should handle the back action itself.
        if(!this.canGoBack()) {
            return false;
        }
        this.goBack();
        return true;
    }

    @Override
    public void dispose() throws Exception {
        // Tear-down order: the progress bar and then this view leave their parents, loading stops
        // and script is disabled, history and children are cleared, and destroy runs last because
        // the view cannot be used after it.
        if(loadingBar != null) {
            removeChild(loadingBar);
            loadingBar = null;
        }
        removeSelf();
        stopLoading();
        getSettings().setJavaScriptEnabled(false);
        clearHistory();
        clearView();
        removeAllViews();
        // WebStorage is process-wide, so this clears web storage for every WebView in the app, not
        // only this one.
        WebStorage.getInstance().deleteAllData();
        destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
