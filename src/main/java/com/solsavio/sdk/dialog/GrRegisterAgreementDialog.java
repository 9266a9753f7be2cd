/*
 * Shows a full-screen registration-agreement page, loaded without cache from the SDK domain. Its
 * URL carries the game id, game version, an MD5 sign of the two, the network state, the type and
 * the device parameters. When the stored REGISTER_PROTOCOL_STATE flag is true and a callback is
 * present, an agree/cancel bar appears. Confirm succeeds only after the loaded page has been
 * scrolled to its bottom, which GrScrollWebView reports through onPageEnd, and a 5-second
 * countdown has finished. Cancel and the back buttons report false, and confirm reports true;
 * without the flag the page is view-only and back simply dismisses it.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.GrBaseInfo;
import com.solsavio.sdk.bean.PhoneModel;
import com.solsavio.sdk.common.GrConnectSDK;
import com.solsavio.sdk.common.GrSDK;
import com.solsavio.sdk.utils.AppUtils;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.MD5Util;
import com.solsavio.sdk.utils.NetWorkUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;
import com.solsavio.sdk.widget.GrScrollWebView;

public class GrRegisterAgreementDialog extends GrFullScreenDialog implements GrScrollWebView.OnScrollChangeListener {

    private GrScrollWebView webView;
    private LinearLayout agreeModelLayout;
    private TextView cancel;
    private TextView confirm;
    private TextView backBtn;
    private ImageView backBtnIv;
    private AgreementCallback callback;
    /**
     * Read from preferences in update; it turns on the agree/cancel bar and the callback
     * reporting.
     */
    private boolean isAgreeModel = false;
    /**
     * Set by onPageFinished, so bottom-of-page events that arrive before loading completes cannot
     * start the countdown.
     */
    private boolean isPageFinished = false;
    /**
     * Becomes true when the countdown starts and stays true, so the countdown runs only once per
     * show; update resets it to false.
     */
    private boolean isCount = false;

    private String agreementUrl = "";

    /**
     * Runs for 5 s with 1 s ticks and shows the remaining seconds on the confirm label. For
     * example, millisUntilFinished 4999 gives 4999/1000 + 1 = 5, so the label shows 5s.
     */
    CountDownTimer timer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String agreeCount = "同意(%1$ss)";
            long count = Integer.parseInt(millisUntilFinished / 1000 + 1 +"");
            confirm.setText(String.format(agreeCount, count +""));
        }

        @Override
        public void onFinish() {
            // Confirm was disabled in onPageEnd; it becomes clickable again only here, with its
            // selector background and normal label restored.
            confirm.setEnabled(true);
            confirm.setBackgroundResource(GrR.drawable.gr_register_auto_selector);
            confirm.setText(GrRUtil.string(getActivity(), "gr_register_agree"));
        }
    };

    public GrRegisterAgreementDialog(Activity activity, int type, AgreementCallback callback) {
        super(activity);
        // The sign is the MD5 of the app id string followed by the game version, with no
        // separator.
        String gameId = GrBaseInfo.getInstance().getAppId(activity);
        String gameVersion = AppUtils.getSolsavioGameVersion(getActivity());
        String sign = MD5Util.getMD5String(gameId + gameVersion);
        if (GrConnectSDK.getInstance().isSupportThird()) {
            agreementUrl = GrSDK.getInstance().getDomain() +
                    "/user_protocol.php?gameid=" + gameId +
                    "&gameversion=" + gameVersion +
                    "&sign=" + sign +
                    "&network=" + NetWorkUtil.getNetworkStateName(activity) +
                    "&type=" + type +
                    PhoneModel.getBase();

        } else {
            agreementUrl = GrSDK.getInstance().getDomain() +
                    "/user_protocol.php?gameid=" + gameId +
                    "&gameversion=" + gameVersion +
                    "&sign=" + sign +
                    "&network=" + NetWorkUtil.getNetworkStateName(activity) +
                    "&type=" + type +
                    PhoneModel.getBase();
        }
        LogUtil.d("GrRegisterAgreementDialog:" + agreementUrl);
        // Resets the flags for this new dialog before any page event can arrive.
        isCount = false;
        isPageFinished = false;
        this.callback = callback;

    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrR.layout.gr_register_agreement, null);
    }

    @Override
    protected void initView(View view) {
        ProgressBar progressBar = view.findViewById(GrR.id.gr_web_load_progress);
        View errorView = view.findViewById(GrR.id.gr_game_error_layout);
        webView = view.findViewById(GrR.id.gr_webview_register_agreement);
        agreeModelLayout = view.findViewById(GrR.id.gr_agreement_register_layout);
        cancel = view.findViewById(GrR.id.gr_agreement_register_cancel);
        confirm = view.findViewById(GrR.id.gr_agreement_register_confirm);
        backBtnIv = view.findViewById(GrR.id.gr_title_bar_button_left_iv);
        backBtn = view.findViewById(GrR.id.gr_title_bar_button_left_tv);
        TextView title = view.findViewById(GrR.id.gr_title_bar_title);
        title.setText(GrRUtil.string(getActivity(), "gr_register_agreement_title"));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(true);
        // This dialog receives the WebView's onPageEnd and onPageTop scroll callbacks.
        webView.setOnScrollChangeListener(this);
        initWebView(errorView, webView, progressBar, true);
    }

    @Override
    protected void update(View view) {
        // Runs on each update, so every display starts with no countdown and re-reads the stored
        // agreement mode.
        isCount = false;
        isAgreeModel = SPUtil.getBoolValue(getActivity(), "REGISTER_PROTOCOL_STATE");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button reports a refusal only in agree mode; otherwise it just closes
                // the dialog.
                if (isAgreeModel && callback != null) callback.callback(false);
                dismiss();
            }
        });

        backBtnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAgreeModel && callback != null) callback.callback(false);
                dismiss();
            }
        });

        // Agree mode needs the callback as well as the flag; without a callback the page stays
        // view-only and the bar stays hidden.
        if (isAgreeModel && callback != null) {
            ToastUtils.show(getActivity(), "请将本协议查阅完毕并下拉到最底部", 4000);
            agreeModelLayout.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.callback(false);
                    dismiss();
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the countdown has started, confirm only repeats the scroll-to-bottom
                    // toast. After it starts, the button is disabled until onFinish, so a result
                    // of true is only possible once the countdown ends.
                    if (!isCount) {
                        ToastUtils.show(getActivity(), "请将本协议查阅完毕并下拉到最底部", 4000);
                    } else {
                        callback.callback(true);
                        dismiss();
                    }
                }
            });
        }
        // Loads the URL built in the constructor each time the dialog is updated.
        webView.loadUrl(agreementUrl);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onPageEnd() {
        // All four checks must hold: the page finished loading, agree mode is on, no countdown has
        // started, and a callback exists. Reaching the bottom again after that does nothing.
        if (isPageFinished && isAgreeModel && !isCount && callback != null) {
            confirm.setEnabled(false);
            ToastUtils.show(getActivity(), "请等待倒计时结束", 2000);
            isCount = true;
            timer.start();
        }
    }

    @Override
    public void onPageTop() {

    }

    public interface AgreementCallback {
        void callback(boolean result);
    }

    /**
     * Unlike the red-packet dialog, this uses LOAD_NO_CACHE, so the agreement page is fetched
     * fresh every time.
     */
    public void initWebView(final View errorView, final WebView webView, final ProgressBar progressBar, boolean autoLoad) {
        errorView.setVisibility(View.GONE);
        if (webView == null)
            return;
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                ((TextView) errorView.findViewById(GrR.id.gr_error_desc)).setText(description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Opens the gate in onPageEnd for starting the countdown.
                isPageFinished = true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is visible while progress is 0–99 and hidden at 100.
                if (newProgress >= 0 && newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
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
        };
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void dismiss() {
        // Stops the countdown so onTick and onFinish no longer update the confirm button after the
        // dialog closes.
        if (timer != null) timer.cancel();
        super.dismiss();
    }
}
