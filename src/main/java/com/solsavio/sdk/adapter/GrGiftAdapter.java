/*
 * Backs the gift list: callers hand in a list of GiftDatas with addData or changeData, and each
 * row shows the gift's hd and one button. The button reads "check" or "get" depending on whether
 * the gift counts as claimed. A click opens GrGetGiftCodeDialog on the activity held by the
 * adapter and then sends message 100071 to the handler held by the adapter. Only addData sets the
 * activity, and both fields are read when the click happens, so a row uses whatever the latest
 * calls supplied.
 */
package com.solsavio.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.bean.GiftBean;
import com.solsavio.sdk.dialog.GrGetGiftCodeDialog;
import com.solsavio.sdk.utils.GrRUtil;
import com.solsavio.sdk.widget.GrPersonCenterGift;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包列表适配器: one row per gift (its hd as the name) with a button that opens the gift code
 * dialog and tells the gift dialog (message 100071) to close.
 */
public class GrGiftAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 until data arrives.
     */
    private List<GiftBean.GiftDatas> list = new ArrayList<>();
    private Activity activity;
    private int giftType;
    /**
     * Each changeData call replaces it, and the click listener reads this field when clicked, so
     * message 100071 goes to the most recent handler.
     */
    private WeakHandler handler;

    public GrGiftAdapter(WeakHandler handler) {
        this.handler = handler;
    }

    /**
     * Replaces the rows; the activity is the one the gift code dialog opens on.
     */
    public void addData(List<GiftBean.GiftDatas> data, Activity activity, int giftType, WeakHandler handler) {
        this.activity = activity;
        // Delegates so the null handling, type update and refresh stay in one place.
        changeData(data, giftType, handler);
    }

    /**
     * Replaces the rows, e.g. when switching between all gifts and gifts already claimed.
     */
    public void changeData(List<GiftBean.GiftDatas> data, int giftType, WeakHandler handler) {
        // A null list becomes a fresh empty list, so getCount and getView never dereference null;
        // a non-null list is kept as given, not copied.
        this.list = data == null ? new ArrayList<GiftBean.GiftDatas>() : data;
        this.giftType = giftType;
        this.handler = handler;
        // Makes the ListView ask again for getCount and getView with the new rows and gift type.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GiftBean.GiftDatas getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(GrRUtil.layout(parent.getContext(), "gr_ui_gift_item"), parent, false);
        }
        // Ids are resolved by name through GrRUtil on every bind, since no view holder is cached
        // on the row.
        TextView name = convertView.findViewById(GrRUtil.id(parent.getContext(), "gr_ui_gift_item_name"));
        Button get = convertView.findViewById(GrRUtil.id(parent.getContext(), "gr_ui_gift_item_get"));

        // Final so the anonymous click listener can capture this row's gift.
        final GiftBean.GiftDatas data = list.get(position);
        name.setText(data.getHd());
        // 已领取的礼包按钮显示"查看"，打开后同样显示礼包码
        boolean had = giftType == GrPersonCenterGift.GIFTTYPE_ALREADY || data.getHad() == 1;
        get.setText(GrRUtil.string(parent.getContext(), had ? "gr_ui_gift_check" : "gr_ui_gift_get"));
        // A new listener is set on every bind, so a recycled row never keeps the previous row's
        // gift.
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, and the close message is sent after it.
                new GrGetGiftCodeDialog(activity, data).show();
                // The gift dialog clears its content and closes on 100071.
                handler.sendEmptyMessage(100071);
            }
        });
        return convertView;
    }
}
