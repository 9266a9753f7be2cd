/*
 * Shows a dialog that hosts a WebView and loads the configured page URL, with the current
 * session's user, server and role data and a signed timestamp appended as query parameters.
 * getInstance keeps one dialog per Activity and refreshes its URL and the first-load flag on every
 * call. initView sets up the views and WebView rendering, and update builds and loads the URL and
 * then installs the WebView clients. The page can close the dialog through the "AndroidCallBack"
 * JavaScript bridge: grClose posts message 1 to the handler, which dismisses the dialog on the
 * main thread. The back key steps back through the WebView history, or dismisses the dialog once
 * no history is left.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.utils.MD5Util;
import com.solsavio.sdk.utils.Util;
import com.solsavio.sdk.utils.WebViewKeyBoard;

public class GrRedPacketDialog extends GrCustomDialog {
    /**
     * Shared instance, guarded by double-checked locking in getInstance; it is cleared in
     * onDetachedFromWindow so the next request builds a new dialog.
     */
    private static volatile GrRedPacketDialog instance;
    private ProgressBar progressBar;
    private ImageView closeBtn;
    private View errorView;
    private WebView webView;
    private TextView title;
    /**
     * Static and shared by every instance. getInstance sets it to true, and the first
     * onPageFinished clears the history and resets it, so the loaded page becomes the root of the
     * back stack.
     */
    private static Boolean isFirstLoad = false;
    private String red_packet_url = null;


    public GrRedPacketDialog(Activity activity, String redPacketUrl) {
        super(activity);
    this.red_packet_url = redPacketUrl;
    }

    /**
     * Returns the cached dialog only while it belongs to the same Activity; any other Activity
     * gets a new dialog. Even a reused dialog takes the new URL, so the next update loads it.
     */
    public static GrRedPacketDialog getInstance(Activity activity, String redPacketUrl) {
        if (instance == null || instance.getActivity() != activity) {
            synchronized (GrRedPacketDialog.class) {
                if (instance == null || instance.getActivity() != activity) {
                    instance = new GrRedPacketDialog(activity,redPacketUrl);
                }
            }
        }
        instance.red_packet_url = redPacketUrl;
        isFirstLoad = true;
        return instance;
    }

    @Override
    public void onStart() {
        onStart(0.85, 0.90);
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrR.layout.gr_red_packet,null);
    }

    @Override
    protected void initView(View view) {

        this.webView = view.findViewById(GrR.id.solsavio_webview_online_service);
        this.progressBar = view.findViewById(GrR.id.solsavio_web_load_progress);
        this.errorView = view.findViewById(GrR.id.solsavio_game_error_layout);
        this.title = view.findViewById(GrR.id.solsavio_solsavio_dialog_title_bar_titletext);
        this.closeBtn = view.findViewById(GrR.id.solsavio_solsavio_dialog_title_bar_button_close);
        webView.setBackgroundColor(0);
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(true);
        // Uses hardware layers above KITKAT_WATCH (API 20) and software layers on older devices.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, compatibility mode lets an https page load some http
            // sub-resources instead of blocking all mixed content.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GrRedPacketDialog.this.dismiss();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // Touching outside and the dialog's own cancel path are both disabled, so the close
        // button, the JavaScript bridge and the back-key handlers below are the only ways out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        closeBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void update(View view) {
        // Placeholder text until onReceivedTitle replaces it with the page's title.
        title.setText("加载中");
        loadType(webView, view);

        initWebView(errorView, webView, progressBar, true);
    }

    /**
     * Registers the JavaScript bridge, attaches the keyboard helper to the layout, then builds and
     * loads the signed URL from the session object. The sign is the MD5 of the app key meta-data
     * followed by time, uid, gameid, serverid, roleid, level and zhuansheng_lv, concatenated in
     * that order with no separators. Names are not part of it. Time is in whole seconds; for
     * example, 12345678 ms gives 12345.
     */
    private void loadType(WebView webView, View view) {
        webView.addJavascriptInterface(new WebViewJsInterface(), "AndroidCallBack");
        WebViewKeyBoard.assistActivity(view);
        long time = System.currentTimeMillis() / 1000;
        String uid = GrBaseInfo.getInstance().getSessionObj(getActivity()).getUid();
        // Concatenating with "" turns the integer meta-data value into a string for both the sign
        // and the query.
        String gameid = "" + Util.getIntFromMetaData(getActivity(), "SOLSAVIO_GAME_ID");
        String serverid = GrBaseInfo.getInstance().getSessionObj(getActivity()).getServer_id();
        String servername = GrBaseInfo.getInstance().getSessionObj(getActivity()).getServer_name();
        String roleid = GrBaseInfo.getInstance().getSessionObj(getActivity()).getRole_id();
        String rolename = GrBaseInfo.getInstance().getSessionObj(getActivity()).getRole_name();
        String roleLevel = GrBaseInfo.getInstance().getSessionObj(getActivity()).getLevel();
        String zhuanshengLv= GrBaseInfo.getInstance().getSessionObj(getActivity()).getZhuansheng_lv();
        String sign = MD5Util.getMD5String(Util.getStringFromMetaData(getActivity(), "SOLSAVIO_APP_KEY") + time + uid + gameid  + serverid + roleid + roleLevel+zhuanshengLv);
        // Only user_name, server_name and role_name pass through Uri.encode; every other value is
        // appended exactly as read.
        webView.loadUrl(red_packet_url + "?game_id=" + gameid + "&time=" + time + "&uid=" + uid +  "&user_name=" + Uri.encode(GrBaseInfo.getInstance().getSessionObj(getActivity()).getUname()) + "&server_id=" + serverid + "&server_name=" + Uri.encode(servername) + "&role_id=" + roleid + "&role_name=" + Uri.encode(rolename) + "&level=" + roleLevel + "&zhuansheng_lv=" + zhuanshengLv + "&sessionid=" + GrBaseInfo.getInstance().getSessionObj(getActivity()).getSessionid() + "&sign=" + sign);
    }

    /**
     * Resets the error view, then configures caching, DOM and database storage, download handling,
     * navigation, error display and progress. Returns early when no WebView is given, leaving the
     * error view hidden.
     */
    public void initWebView(final View errorView, final WebView webView, final ProgressBar progressBar, boolean autoLoad) {
        errorView.setVisibility(View.GONE);
        if (webView == null)
            return;
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // A download is handed to the system as an ACTION_VIEW intent for its URL; no
                // ActivityNotFoundException is caught here.
                webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL that does not start with "http" is sent out as a browsable VIEW intent.
                // Clearing the component and selector makes the system resolve it only by action,
                // category and data. A missing handler is just logged, and the dialog is dismissed
                // either way.
                if (!url.startsWith("http") && !url.startsWith("https")) {  //自定义协议跳转外部浏览器
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    return true;  //表示当前WebView不处理，交给系统处理
                }
                // http(s) URLs fall through to the default behaviour, so the WebView loads them
                // itself.
                return super.shouldOverrideUrlLoading(view, url);  //http和https协议还是按照原来的方式处理
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Swaps the WebView for the error layout and shows the WebView's error description
                // text.
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                ((TextView) errorView.findViewById(GrR.id.solsavio_error_desc))
                        .setText(description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs only after the first page completes following getInstance, so canGoBack
                // stays false on that page and back dismisses the dialog.
                if (isFirstLoad) {
                    view.clearHistory();
                    isFirstLoad = false;
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is visible while progress is 0–99 and hidden once it reaches 100.
                if (newProgress >= 0 && newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                GrRedPacketDialog.this.title.setText(title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }
        });

    }

    @Override
    public void dismiss() {
        // Replaces the page with a blank one before closing, so the old page does not stay loaded
        // in the reused WebView.
        webView.loadUrl("about:blank");
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        webView.loadUrl("about:blank");
        // Drops the shared reference so a later getInstance cannot return a detached dialog.
        instance = null;
        super.onDetachedFromWindow();
    }
    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, the base onBackPressed does not cancel it.
        // Navigation then goes back in the history or dismisses the dialog.
        super.onBackPressed();
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back the same way as onBackPressed. It returns false for every key, so the event
        // is never reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                dismiss();
            }
        }
        return false;
    }

    class WebViewJsInterface {
        @JavascriptInterface
        public void grClose() {
            Message m = new Message();
            m.what = 1;
            handler.sendMessage(m);
        }


    }

    /**
     * Runs on the thread that created the dialog. Message what 1, sent by grClose, dismisses the
     * dialog; every other code is ignored.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismiss();
                    break;
            }
            return false;
        }
    });
}
