/*
 * Message list panel of the personal center, kept as one cached instance per Activity. getInstance
 * hands it out detached from any earlier parent, and addData fills the list through a new
 * GrMsgAdapter. Tapping an item marks the message read, closes GrMsgDialog and opens
 * GrMsgDetailDialog with the message content cut down to its body markup.
 */
package com.solsavio.sdk.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solsavio.sdk.GrAPI;
import com.solsavio.sdk.adapter.GrMsgAdapter;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.bean.DataBean;
import com.solsavio.sdk.bean.MsgBean;
import com.solsavio.sdk.dialog.GrMsgDetailDialog;
import com.solsavio.sdk.dialog.GrMsgDialog;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.SystemService;
import com.solsavio.sdk.utils.StringUtil;

import java.util.List;

/**
 * 个人中心消息界面
 */

public class GrPersonCenterMsg extends GrLinearLayout implements AdapterView.OnItemClickListener, HttpCallBack {
    private static GrPersonCenterMsg instance;
    private ListView msgList;
    private GrMsgAdapter msgFragmentAdapter;
    private List<DataBean> list;
    private Activity activity;

    public GrPersonCenterMsg(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * A new instance is built when none exists or the cached one belongs to another Activity. A
     * view may have only one parent, so an attached instance is freed by clearing its parent,
     * which also removes that parent's other children.
     */
    public static GrPersonCenterMsg getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new GrPersonCenterMsg(activity);
        }
        if (instance.getParent() != null) {
            ((ViewGroup) instance.getParent()).removeAllViews();
        }
        return instance;
    }

    @Override
    public View bindLayout(LayoutInflater inflater) {

        View view = inflater.inflate(GrR.layout.gr_personcenter_msg_fragment, null);
        msgList = view.findViewById(GrR.id.gr_listview_fragment_msg);
        msgList.setOnItemClickListener(this);

        return view;
    }

    public void addData(MsgBean msgBean) {
        list = msgBean.getData();
        msgFragmentAdapter = new GrMsgAdapter();
        msgList.setAdapter(msgFragmentAdapter);
        msgFragmentAdapter.addData(list);
    }

    /**
     * 消息列表点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GrAPI.getInstance().grUploadSDKBehavior(activity, 36);
        // list must already be set by addData; the result goes to this class's own callbacks,
        // which ignore it.
        SystemService.getInstance().setMsgRead(activity, 28, list.get(position).getId(), this);
        GrMsgDialog.getInstance(activity).dismiss();
        GrMsgDetailDialog.getInstance(activity,changeContent(list.get(position).getContent())).show();
        GrAPI.getInstance().grUploadSDKBehavior(activity, 37);
    }

    private String changeContent(String content) {
        // Content is cut only when it contains both the exact marker <body > (with a space) and
        // </body>; a plain <body> tag, empty content or null content is returned as is.
        if(!TextUtils.isEmpty(content)&&content.contains("</body>")&&content.contains("<body >")) {
            content = StringUtil.subString(content,"<body >","</body>");
        }
        return content;
    }

    @Override
    public void onResponse(int what, Object response) {

    }

    @Override
    public void onFailure(int what, String message) {

    }
}
