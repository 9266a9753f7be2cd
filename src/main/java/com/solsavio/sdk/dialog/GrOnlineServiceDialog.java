/*
 * Reads the customer-service address for its type from shared preferences each time the address is
 * needed. show() decides whether to toast, hand off to the system or open the dialog. Once the
 * dialog is open, update() loads the same address into the WebView. The WebView client keeps http
 * links inside the page, sends any other scheme out through an ACTION_VIEW intent and then closes
 * the dialog. The close button only dismisses.
 */
package com.solsavio.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.SPUtil;
import com.solsavio.sdk.utils.ToastUtils;

/**
 * 在线客服弹框 (opened from the customer-service dialog). Type 2 is the QQ online service with the
 * backend's QQ address (SP solsavio_kfqqaddress_url); other types use the web customer-service
 * address (SP solsavio_kfaddress_url). An http address loads in the dialog's WebView; a QQ
 * (non-http) link, given directly or reached from the page, is handed to the system (QQ client).
 */
public class GrOnlineServiceDialog extends GrSmallDialog {

    /**
     * The value 2 selects the QQ address key; every other value selects the web address key.
     */
    private int type;
    private WebView webView;
    private TextView closeBtn;

    public GrOnlineServiceDialog(Activity activity, int type) {
        super(activity);
        this.type = type;
    }

    @Override
    public void onStart() {
        // This gives 45% x 90% of the screen in landscape, swapped to 90% x 45% in portrait by
        // GrSmallDialog.onStart(w, h).
        onStart(0.45, 0.9);
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrRUtil.layout(getActivity(), "gr_ui_online_service"), null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View view) {
        webView = view.findViewById(GrRUtil.id(getActivity(), "gr_ui_online_webview"));
        closeBtn = view.findViewById(GrRUtil.id(getActivity(), "gr_ui_online_close"));
        closeBtn.setOnClickListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself. The prefix test also
                // matches https.
                if (url.startsWith("http")) {
                    return false;
                }
                // 自定义协议(QQ)交给系统处理
                try {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // The dialog closes even when no activity handles the link, because the exception
                // is only printed.
                dismiss();
                return true;
            }
        });
    }

    @Override
    protected void update(View root) {
        // The address is read from preferences again here. It matches what show() checked unless
        // the stored value changed in between.
        webView.loadUrl(getUrl());
    }

    /**
     * Without an address only "coming soon" is shown; a non-http address (QQ scheme) goes straight
     * to the system; an http address shows the dialog.
     */
    @Override
    public void show() {
        String url = getUrl();
        // TextUtils.isEmpty treats both a null and an empty stored value as "no address".
        if (TextUtils.isEmpty(url)) {
            ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_coming_soon"));
            return;
        }
        if (!url.startsWith("http")) {
            // In this branch the dialog itself is never shown; the system handles the link.
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return;
        }
        super.show();
    }

    private String getUrl() {
        return SPUtil.getString(getActivity(), type == 2 ? "solsavio_kfqqaddress_url" : "solsavio_kfaddress_url");
    }

    @Override
    public void onClick(View v) {
        if (v == closeBtn) {
            dismiss();
        }
    }
}
