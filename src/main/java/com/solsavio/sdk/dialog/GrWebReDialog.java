/*
 * Hosts a payment web page full screen and reports the outcome to the SDK listener. update loads
 * path, adding a Referer header when one is given, and registers a JavaScript bridge and a
 * WebViewClient. That client hands alipay, alipays and "weixin:" URLs to an external app through
 * ACTION_VIEW. Every way of closing runs through payCallback: the close button, the page's close()
 * call, the back press and the back key. payCallback queries the order state for orderId, reports
 * -962 on a response or -961 on failure, and then dismisses, which destroys the WebView.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.common.GrConnectSDK;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.PayService;
import com.solsavio.sdk.utils.DialogHelper;
import com.solsavio.sdk.utils.LogUtil;
import com.solsavio.sdk.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class GrWebReDialog extends GrFullScreenDialog{
    private WebView webRecharge;
    private String path;
    private String orderId;
    private RelativeLayout relativeLayout;
    private TextView textBtnClose;
    /**
     * True while an order-state query is pending, so repeated close or back actions start only one
     * query.
     */
    private boolean isCallBack = false;
    private String refererUrl;
    private String background;
    /**
     * Compared with the background argument in update to choose between the two layout setups.
     */
    private final String BACKGROUND_ALIPAY = "alipay";
    private final String PAY_WX = "weixin:";
    private final String PAY_ALIPAYS = "alipays://";
    private final String PAY_ALIPAY = "alipay://";

    public GrWebReDialog(Activity activity,String path,String orderId,String refererUrl,String background) {
        super(activity);
        this.path = path;
        this.orderId = orderId;
        this.refererUrl = refererUrl;
        this.background = background;
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(GrR.layout.gr_web_recharge,null);
    }

    @Override
    protected void initView(View view) {
        webRecharge = findViewById(GrR.id.gr_web_recharge);
        relativeLayout = findViewById(GrR.id.gr_web_recharge_layout);
        textBtnClose = findViewById(GrR.id.gr_web_recharge_close);
    }

    @Override
    protected void update(View view) {
        // Color 0 is fully transparent, so the layout behind the WebView shows through.
        webRecharge.setBackgroundColor(0); // 设置背景色
        textBtnClose.setVisibility(View.VISIBLE);
        // The progress dialog is hidden in onPageFinished, or earlier when a URL is handed to an
        // external app.
        DialogHelper.showProgressDialog(getActivity(),"加载中...");
        // For any background other than "alipay" the surrounding layout turns black. For "alipay"
        // the layout is made visible and stays until onPageFinished hides it.
        if (!background.equals(BACKGROUND_ALIPAY)) {
            LogUtil.i("enter ");
            webRecharge.setVisibility(View.VISIBLE);
            relativeLayout.setBackgroundResource(GrR.color.gr_black);
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
        }

        webRecharge.setVisibility(View.VISIBLE);
        webRecharge.getSettings().setJavaScriptEnabled(true);

        webRecharge.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //设置js可以直接打开窗口，如window.open()，默认为false
        webRecharge.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); //设置 缓存模式

        webRecharge.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局
        webRecharge.getSettings().setLoadsImagesAutomatically(true); //自动加载图片
        webRecharge.getSettings().setDomStorageEnabled(true);
        // 应用可以有缓存
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()
                + "/cache/";
        webRecharge.getSettings().setAppCachePath(cacheDirPath);
        // 1024 * 1024 * 20 = 20,971,520 bytes, a 20 MB cap on the cache under the app's files
        // directory.
        webRecharge.getSettings().setAppCacheMaxSize(1024 * 1024 * 20);
        webRecharge.getSettings().setAppCacheEnabled(true);

        // The Referer header is added only when refererUrl is non-null; otherwise the page loads
        // with no extra headers.
        if(refererUrl != null){
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", "" + refererUrl);
            webRecharge.loadUrl(path,extraHeaders);
        }else{
            webRecharge.loadUrl(path);
        }
        // Exposes close() to page scripts under the name "imagelistner".
        webRecharge.addJavascriptInterface(new JavascriptInterfaces(getActivity()),"imagelistner");

        webRecharge.setWebViewClient(new SampleWebViewClient());
        textBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payCallback();
            }
        });

    }

    public class JavascriptInterfaces {
        private Context context;
        public JavascriptInterfaces(Context c) {
            this.context = c;
        }
        @JavascriptInterface
        public void close() {
            // Bridge methods are not called on the UI thread, so payCallback is posted to it
            // before it touches dialogs and views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payCallback();
                }
            });
        }
    }

    private class SampleWebViewClient extends WebViewClient {

        /**
         * Returns true after trying to open alipay or "weixin:" URLs externally, so the WebView
         * never loads them itself. If no app can open the URL, the exception is printed and the
         * page stays where it was.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i("url : "+ url);
            if(parseAlipayScheme(url)){
                try{
                    DialogHelper.hideProgressDialog();
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else if(url.startsWith(PAY_WX)){
                try {
                    DialogHelper.hideProgressDialog();
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every page load and hides both the progress dialog and the "alipay"
            // layout.
            DialogHelper.hideProgressDialog();
            relativeLayout.setVisibility(View.GONE);
        }

        /**
         * 解析支付宝的scheme页面
         *
         * @param payUrl
         */
        private boolean parseAlipayScheme(String payUrl) {
            if (payUrl.contains(PAY_ALIPAY)
                    || payUrl.contains(PAY_ALIPAYS)) {
                return true;
            } else {
                LogUtil.i("return fasle ");
                return false;
            }
        }
    }

    private void payCallback(){
        // Returns at once while a query is pending; both callbacks reset the flag before
        // dismissing.
        if(isCallBack)return;
        isCallBack = true;
        DialogHelper.showProgressDialog(getActivity(),"正在完成支付");
        PayService.getInstance().getOrderPayState(getActivity(), -998, orderId, new HttpCallBack() {
            @Override
            public void onResponse(int what, Object response) {
                String msg = (String) response;
                isCallBack = false;
                DialogHelper.hideProgressDialog();
                // Any response counts as -962 whatever the message says; the message is only shown
                // as a toast when it is non-empty.
                GrConnectSDK.getInstance().getCallBackListener().onPayResult(-962);
                if(!TextUtils.isEmpty(msg)){
                    ToastUtils.toastShow(getActivity(),msg);
                }
                dismiss();
            }

            @Override
            public void onFailure(int what, String error) {
                isCallBack = false;
                DialogHelper.hideProgressDialog();
                // On failure the listener receives -961 and a fixed toast is shown before
                // dismissal.
                GrConnectSDK.getInstance().getCallBackListener().onPayResult(-961);
                ToastUtils.toastShow(getActivity(),"支付失败");
                dismiss();
            }
        });
    }

    public void onBackPressed() {
        // Does not call super, so the back press itself never closes the dialog; closing waits for
        // payCallback's reply.
        webRecharge.setBackground(null);
        payCallback();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d("OnKeyDown:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webRecharge.setBackground(null);
            payCallback();
        }
        // Returns true for every key code, so no key event reaches other handlers.
        return true;
    }

    @Override
    public void dismiss() {
        // Destroys the WebView before the dialog closes; the WebView cannot be used after dismiss.
        webRecharge.destroyDrawingCache();
        webRecharge.destroy();
        super.dismiss();
    }
}
