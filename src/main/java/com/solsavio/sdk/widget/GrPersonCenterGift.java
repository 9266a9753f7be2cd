/*
 * Shows gift packs in a list with two radio tabs: all gifts, and gifts already claimed.
 * addDataToFragment must run first, because it stores the GiftBean, handler and activity and
 * creates the adapter on first use. Tapping either tab records the chosen type and fetches gift
 * data again through SystemService, showing a loading layout until the callback restores the list.
 * The callback also forwards the raw response to the handler and refills the adapter, filtered by
 * getAlreadyGift when the claimed tab is active.
 */
package com.solsavio.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.solsavio.sdk.adapter.GrGiftAdapter;
import com.solsavio.sdk.base.GrR;
import com.solsavio.sdk.base.WeakHandler;
import com.solsavio.sdk.bean.GiftBean;
import com.solsavio.sdk.interfaces.HttpCallBack;
import com.solsavio.sdk.service.SystemService;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心礼包界面
 */

public class GrPersonCenterGift extends GrLinearLayout implements AdapterView.OnItemClickListener {

    public static final int GIFTTYPE_ALREADY = 1000;    //已领取礼包
    public static final int GIFTTYPE_ALL = 1001;        //所有礼包
    /**
     * Starts at 0, which matches neither constant; addDataToFragment turns it into GIFTTYPE_ALL.
     */
    private int selectGiftType;
    private ListView giftListView;
    private GrGiftAdapter adapter;
    /**
     * Static, so the last loaded GiftBean is shared by every instance of this panel.
     */
    private static GiftBean giftFragmentBean;
    private List<GiftBean.GiftDatas> dataList;
    private RadioButton allGift;
    private RadioButton alreadyGift;
    /**
     * True while a gift request is in flight; tab taps then only change selectGiftType.
     */
    private volatile boolean isLoad = false;
    private Activity activity;
    private LinearLayout getGiftLayout;
    private WeakHandler personHandler;

    public GrPersonCenterGift(Context context) {
        super(context);
    }

    /**
     * 礼包数据装载到界面
     */
    public void addDataToFragment(GiftBean giftBean, WeakHandler personHandler, Activity activity) {
        giftFragmentBean = giftBean;
        this.personHandler = personHandler;
        this.activity = activity;
        dataList = giftBean.getData();
        // Keeps the claimed-only filter if that tab was chosen earlier; any other value, including
        // the initial 0, becomes the all-gifts view.
        if (selectGiftType == GIFTTYPE_ALREADY) {
            dataList = getAlreadyGift(giftFragmentBean.getData());
        } else {
            selectGiftType = GIFTTYPE_ALL;
        }
        // The adapter is created once and then reused, so later calls only swap its data.
        if (adapter != null) {
            adapter.changeData(dataList, selectGiftType, personHandler);
        } else {
            adapter = new GrGiftAdapter(personHandler);
            giftListView.setAdapter(adapter);
            adapter.addData(dataList, activity, selectGiftType, personHandler);
        }
    }

    @Override
    public View bindLayout(LayoutInflater inflater) {
        View view = inflater.inflate(GrR.layout.gr_personcenter_gift_fragment, null);
        giftListView = view.findViewById(GrR.id.gr_listview_fragment_gift);
        allGift = view.findViewById(GrR.id.gr_rbtn_gift_allgift);
        alreadyGift = view.findViewById(GrR.id.gr_rbtn_gift_alreadygift);
        getGiftLayout = view.findViewById(GrR.id.gr_ll_getgiftdata);
        giftListView.setOnItemClickListener(this);
        allGift.setOnClickListener(this);
        alreadyGift.setOnClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        if (v == allGift) {
            selectGiftType = GIFTTYPE_ALL;
        } else if (v == alreadyGift) {
            selectGiftType = GIFTTYPE_ALREADY;
        }
        // selectGiftType is read when the response arrives, so a tab tapped during loading still
        // decides how the result is shown.
        if (!isLoad) {
            isLoad = true;
            giftListView.setVisibility(View.GONE);
            getGiftLayout.setVisibility(View.VISIBLE);
            SystemService.getInstance().getGiftData(activity, new HttpCallBack() {
                @Override
                public void onResponse(int what, Object response) {
                    giftFragmentBean = (GiftBean) response;
                    dataList = giftFragmentBean.getData();
                    adapter.addData(dataList, activity, selectGiftType, personHandler);
                    Message message = new Message();
                    message.what = 10016;
                    message.obj = response;
                    // Sends the unfiltered response to the handler with what 10016, before the
                    // claimed filter is applied.
                    personHandler.sendMessage(message);
                    if (selectGiftType == GIFTTYPE_ALREADY) {
                        dataList = getAlreadyGift(giftFragmentBean.getData());
                    }
                    adapter.changeData(dataList, selectGiftType, personHandler);
                    isLoad = false;
                    giftListView.setVisibility(View.VISIBLE);
                    getGiftLayout.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(int what, String message) {
                    // On failure the previous list is shown again unchanged, and the guard is
                    // cleared so the next tap can retry.
                    isLoad = false;
                    giftListView.setVisibility(View.VISIBLE);
                    getGiftLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 获取已领取的礼包
     */
    private List<GiftBean.GiftDatas> getAlreadyGift(List<GiftBean.GiftDatas> data) {
        // Keeps entries whose getHad() is 1, in their original order; for example, had values 1,
        // 0, 1 keep the first and third entries, and an empty list gives an empty list.
        List<GiftBean.GiftDatas> alreadyGiftList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getHad() == 1) {
                alreadyGiftList.add(data.get(i));
            }
        }
        return alreadyGiftList;
    }

}
