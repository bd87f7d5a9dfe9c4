/*
 * Shows the user's messages in a swipe-to-delete list, loads them once through MessageListTask
 * when the activity is created, and opens a message's landing target when a row is tapped. The
 * adapter is the only store of rows, and swipe delete, the action-bar clear-all and the task's
 * onFinally each set the clear button and empty view from its count. Deletes and opens are
 * reported through reportMessageAction. readIds gathers ids that are already read or get opened,
 * so the user-center message flag in AppPreferences can be turned off once every listed row is
 * read or the list is emptied.
 */
package com.pelverix.activity;

import app.message.MessageListTask;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.adapter.MsgCenterAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.MsgItem;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.SkinColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;

public class MessageCenterActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_msg_center_list)
    SwipeMenuListView listView;
    @InjectView(R.id.act_msg_center_root_layout)
    RelativeLayout rootLayout;

    private MsgCenterAdapter adapter;
    /**
     * Ids known to be read, filled by handleMessages from isReaded and by openMessage. It stays
     * null until the first non-empty load, and because it is a set, opening the same message twice
     * adds one id.
     */
    private HashSet<String> readIds;

    /**
     * Gives every row's swipe menu one red "删除" item 85dp wide. The width is converted from dp so
     * it scales with screen density.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    MessageCenterActivity.this);
            deleteItem.setWidth(ScreenUtil.dip2px(MessageCenterActivity.this, 85));
            deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.col_ff6565)));
            deleteItem.setTitle("删除");
            deleteItem.setTitleColor(Color.rgb(255, 255,
                    255));
            deleteItem.setTitleSize(17);
            menu.addMenuItem(deleteItem);
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The MsgItem is read before its row is removed, because after removeItem this
            // position points at a different row or none.
            AdapterItem2 adapterItem2 = adapter.getAdapterItem(position);
            MsgItem item = (MsgItem) adapterItem2.getData();
            reportMessageAction(item.getId(), "delete");
            adapter.removeItem(position);
            adapter.notifyDataSetChanged();
            // When the last row is swiped away, the screen gets the same empty state as clear-all:
            // the clear button is hidden, the empty view is shown and the user-center message flag
            // is cleared.
            if(adapter.getCount() == 0){
                clearButton.setVisibility(View.GONE);
                setEmptyViewParam(R.drawable.without_icon_mess_center, "", "还没消息哦", false);
                addEmptyView(rootLayout);
                AppPreferences.setHasMessageForUserCenter(false);
            }

            // Unlike clear-all, this logs the PV event whether or not the item is statistic, with
            // the label formatted as "title(dateTime)".
            PlatformUtil.onEventWithParam("Message_PV", item.getTitle() + "(" + item.getDateTime() + ")");

            return true;
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.act_msg_center;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu actionBarMenu = new ActionBarMenu("消息中心");
        clearButton = getTopTextView("清空",16);
        clearButton.setVisibility(View.GONE);
        clearButton.setTextColor(SkinColors.getActionBarTitleColor());
        clearButton.setTag(BatchDownloadActivity.MenuStatus.select_all.name());
        ActionBarMenu.ItemView searchItemView = new ActionBarMenu.ItemView(clearButton);
        searchItemView.setClickable(true);
        List<ActionBarMenu.ItemView> itemViewList = new ArrayList<ActionBarMenu.ItemView>();
        itemViewList.add(searchItemView);
        actionBarMenu.setItems(itemViewList);
        return actionBarMenu;
    }

    private TextView clearButton;

    @Override
    public void onActionBarClick(View childView) {
        super.onActionBarClick(childView);
        // Any action-bar click reaches this point. With no rows it does nothing; otherwise it asks
        // for confirmation before clearing everything.
        if (adapter.getCount() < 1) {
            return;
        }
        SupperActivity.showChoiceDialog(this, "清除提示", "是否确认清除所有消息!", null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle data) {
                // Joins the ids with ":::" and no trailing separator, so ids a, b and c give
                // "a:::b:::c", sent as a single delete report.
                ArrayList<AdapterItem2> arrayList = adapter.getItems();
                StringBuilder built = new StringBuilder();
                for (int i=0;i<arrayList.size();i++){
                    AdapterItem2 adapterItem2 = arrayList.get(i);
                    MsgItem item = (MsgItem)adapterItem2.getData();
                    built.append(item.getId());
                    if(i<arrayList.size()-1){
                        built.append(":::");
                    }
                    // A stat-logging failure for one item is printed and skipped, so the loop
                    // still collects every id.
                    try{
                        if (item.isStatistic()) {
                            PlatformUtil.onEventWithParam("Message_PV",item.getTitle()+item.getDateTime());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                reportMessageAction(built.toString(), "delete");
                adapter.clearItems();
                adapter.notifyDataSetChanged();
                clearButton.setVisibility(View.GONE);
                setEmptyViewParam(R.drawable.without_icon_mess_center, "", "还没消息哦", false);
                addEmptyView(rootLayout);
                AppPreferences.setHasMessageForUserCenter(false);
            }

            @Override
            public void onCancel(Bundle data) {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SFHelper.addToDB(createStatRecord(StatActionType.view, StatPageType.page_self.name()));
        adapter = new MsgCenterAdapter(this);
        // The adapter, swipe menu and listeners are wired before loadMessages, so rows added by
        // the task already have their swipe menu and click handling.
        listView.setAdapter(adapter);
        listView.setMenuCreator(menuCreator);
        listView.setOnItemClickListener(this);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        loadMessages(this);
    }

    @Override
    protected void onResume() {
        // Redraws the rows on each return, so the list reflects whatever changed while another
        // screen was in front.
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadMessages(Context context) {
        MessageListTask messageListTask = new MessageListTask(context) {
            @Override
            protected void onSuccess(List<MsgItem> o) throws Exception {
                List<MsgItem> msgItemList = o;
                handleMessages(msgItemList);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在加载...");
            }

            // Calls super.onSuccess first. A null or empty list returns early and leaves the empty
            // state to onFinally. Otherwise ids that isDeleted matches are skipped, ids that
            // isReaded matches go into readIds, and the rest are added in list order.
            protected void handleMessages(List<MsgItem> msgItemList) throws Exception {
                super.onSuccess(msgItemList);
                if (adapter == null) return;
                if (msgItemList == null || msgItemList.size() == 0) return;
                removeEmptyView();
                if (readIds == null) {
                    readIds = new HashSet<String>();
                }
                for (MsgItem item : msgItemList) {
                    String id = item.getId();
                    if (!isDeleted(id)) {
                        if (isReaded(id)) {
                            readIds.add(id);
                        }
                        adapter.addItem(item, null);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            // Runs after the load whether it succeeded or not. It closes the dialog and picks
            // between the empty view and the visible clear button from the final row count.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                if (adapter.getCount() <= 0) {
                    setEmptyViewParam(R.drawable.without_icon_mess_center, "", "还没消息哦", false);
                    addEmptyView(rootLayout);
                    clearButton.setVisibility(View.GONE);
                }else{
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        };
        messageListTask.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) return;
        AdapterItem2 adapterItem2 = adapter.getAdapterItem(position);
        MsgItem item = (MsgItem) adapterItem2.getData();
        // A row with no data is ignored, so only real messages reach openMessage.
        if (item == null) return;
        openMessage(this, item, position);
    }

    /**
     * Logs the click, reports it as "readed", tags the land model with source "003" and hands it
     * to LandUtil.handLand. A result of 2 refreshes the list. The id is then marked read; with 3
     * rows of which 2 were already read, opening the third makes 3 == 3 and the flag is cleared.
     */
    private void openMessage(Context context, MsgItem item, int position) {
        MsgLandModel msgLandModel = item.getLand();

        HashMap<String,String> hashMap = new HashMap<String, String>();
        hashMap.put("Message_Click",item.getTitle() + "(" + item.getDateTime() + ")");
        PlatformUtil.onEventWithMap(this,"Message_Click",hashMap);
        reportMessageAction(item.getId(), "readed");
        msgLandModel.setSf(SF.create("003"));
        int res = LandUtil.handLand(this, msgLandModel);
        if (res == 2) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        readIds.add(item.getId());
        if (readIds.size() == adapter.getCount()) {
            AppPreferences.setHasMessageForUserCenter(false);
        }
    }

    /**
     * Any exception while sending is discarded, so a failed report never interrupts the delete or
     * open that called it.
     */
    private void reportMessageAction(String messageId, String action) {
        try {
            SettingService.sendMessageEvent(messageId, action, MessageCenterActivity.this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Before the adapter is destroyed, logs a PV event for each remaining statistic row.
        // Exceptions are printed so adapter.destroy still runs.
        try{
            List<AdapterItem2> itemList2s = adapter.getItems();
            for (AdapterItem2 adapterItem2 : itemList2s) {
                MsgItem item = (MsgItem) adapterItem2.getData();
                if (item.isStatistic()) {
                    PlatformUtil.onEventWithParam("Message_PV",item.getTitle() + "(" + item.getDateTime() + ")");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (adapter != null) {
            adapter.destroy();
        }
    }


    public static Intent createIntent(Context context) {
        return new Intent(context, MessageCenterActivity.class);
    }

    /**
     * Builds a StatRecord for this page, with the parent page from getParentPage and the given
     * action and target.
     */
    private StatRecord createStatRecord(StatActionType actionType, String target) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(StatPageType.xiao_xi_zhong_xin.name());
        record.setParentPage(getParentPage());
        record.setAction(actionType.name());
        record.setTarget(target);
        return record;
    }

}
