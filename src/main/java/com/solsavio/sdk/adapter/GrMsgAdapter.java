/*
 * Backs the notice list: addData replaces the DataBean rows, and each row shows its content as
 * plain, trimmed text in gr_ui_msg_item. The content is parsed as HTML, so tags and styling are
 * dropped.
 */
package com.solsavio.sdk.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsavio.sdk.bean.DataBean;
import com.solsavio.sdk.utils.GrRUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器: one row per notice, showing its content as plain text (HTML stripped). Row
 * clicks are handled by the list's OnItemClickListener (GrPersonCenterMsg).
 */
public class GrMsgAdapter extends BaseAdapter {

    private List<DataBean> list = new ArrayList<>();

    public GrMsgAdapter() {
    }

    public void addData(List<DataBean> data) {
        // Null becomes an empty list so the adapter never dereferences null.
        this.list = data == null ? new ArrayList<DataBean>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The one-argument Html.fromHtml is deprecated on newer API levels, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and inflation happens only when there is none.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(GrRUtil.layout(parent.getContext(), "gr_ui_msg_item"), parent, false);
        }
        TextView text = convertView.findViewById(GrRUtil.id(parent.getContext(), "gr_ui_msg_item_text"));
        String content = list.get(position).getContent();
        // Null or empty content shows "". For example, "<p> Hi </p>" is rendered to text and
        // trimmed to "Hi".
        text.setText(TextUtils.isEmpty(content) ? "" : Html.fromHtml(content).toString().trim());
        return convertView;
    }
}
