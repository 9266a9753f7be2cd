/*
 * Shows one gift's code in a dialog that the player cannot cancel, and lets the player copy the
 * code to the clipboard. The constructor stores the gift's code and hd value in static fields, so
 * every instance shares them and the most recently built dialog sets them for all. update shows a
 * loading layout when no code is known yet, then always asks SystemService for the code using the
 * hd value. The response overwrites the shared code and either reveals it with the copy button or
 * closes the dialog.
 */
package com.solsavio.sdk.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.GiftBean;
import com.solsavio.sdk.bean.GiftCodeBean;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.SystemService;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.utils.ToastUtils;

public class GrGetGiftCodeDialog extends GrSmallDialog {

    private RelativeLayout gettingCodeLayout, giftTitleLayout;
    private ImageView close;
    private TextView title;
    private TextView giftNameTv, giftCodeTv;
    private Button btnCopy;
    /**
     * Static, so building a second dialog before the first one closes replaces both values for the
     * first dialog too.
     */
    private static String giftCodeStr, giftHDStr;


    public GrGetGiftCodeDialog(Activity mActivity, GiftBean.GiftDatas mGiftData) {
        super(mActivity);
        giftCodeStr = mGiftData.getCode();
        giftHDStr = mGiftData.getHd();
    }

    @Override
    public void onStart() {
        onStart(0.45, 0.9);
    }

    @Override
    public View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(GrR.layout.gr_getgiftcode_pop, null);
    }

    @Override
    protected void initView(View view) {
        gettingCodeLayout = view.findViewById(GrR.id.gr_relat_getgift_getting);
        giftTitleLayout = view.findViewById(GrR.id.gr_relat_gifttitle);
        giftNameTv = view.findViewById(GrR.id.gr_giftname_detail);
        giftCodeTv = view.findViewById(GrR.id.gr_giftcode);
        btnCopy = view.findViewById(GrR.id.gr_getgiftcode_copy);
        title = view.findViewById(GrR.id.gr_dialog_title_bar);
        close = view.findViewById(GrR.id.gr_dialog_title_bar_button_right);
        // The close button is hidden in update and back or outside touches do nothing, so only the
        // copy button or a failed request closes this dialog.
        setCancelable(false);
    }

    @Override
    protected void update(View view){
        title.setText("礼包");
        close.setVisibility(View.GONE);
        // Only a null code shows the loading state; an empty string skips this block and also
        // skips the text set below, so the code view keeps its layout text until the response
        // arrives.
        if (giftCodeStr == null) {
            gettingCodeLayout.setVisibility(View.VISIBLE);
            giftTitleLayout.setVisibility(View.GONE);
            btnCopy.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(giftCodeStr)) {
            // The code supplied to the constructor is parsed as HTML here, whereas the code from
            // the response is set as plain text further down.
            giftCodeTv.setText(Html.fromHtml(giftCodeStr));
        }

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取剪贴板管理器
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Reads the static field at click time, so after a response it copies the code
                // returned by getGiftCodeData rather than the one passed to the constructor.
                ClipData cd = ClipData.newPlainText("kkk", giftCodeStr);
                cm.setPrimaryClip(cd);
                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_copy_code_success"));
                dismiss();
            }
        });

        // The request runs on every update, even when a code was already passed in, and its result
        // decides what the dialog finally shows.
        SystemService.getInstance().getGiftCodeData(getActivity(), giftHDStr,
                new HttpCallBack() {
                    @Override
                    public void onResponse(int what, Object object) {
                        GiftCodeBean data = (GiftCodeBean) object;
                        // Overwrites the shared static code before any check, so a null or empty
                        // response also clears the value the copy button would use.
                        giftCodeStr = data.getCode();
                        if (!TextUtils.isEmpty(giftCodeStr)) {
                            gettingCodeLayout.setVisibility(View.GONE);
                            giftTitleLayout.setVisibility(View.VISIBLE);
                            btnCopy.setVisibility(View.VISIBLE);
                            // A non-empty code whose ret is not "1" still reveals the code area
                            // and the copy button, but it leaves the earlier text in place and
                            // shows a failure toast.
                            if (data.getRet().equals("1")) {
                                giftCodeTv.setText(data.getCode());
                            } else {
                                ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_error_get_gift_fail"));
                            }
                        } else {
                            gettingCodeLayout.setVisibility(View.GONE);
                            // 关闭按钮已隐藏且不可取消：领取失败时关闭，否则无法离开
                            dismiss();
                            ToastUtils.toastShow(getActivity(), "领取失败！");
                        }
                    }

                    @Override
                    public void onFailure(int what, String err) {
                        // A network failure closes the dialog as well, then shows a network error
                        // toast.
                        dismiss();
                        ToastUtils.toastShow(getActivity(), GrRUtil.string(getActivity(), "gr_network_error_get_fail"));
                    }
                });
    }
}
