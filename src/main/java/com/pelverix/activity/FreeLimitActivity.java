package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.GsonUtil;
import com.pelverix.R;
import com.pelverix.adapter.HotAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.HotModel;
import com.pelverix.model.JXBookItem;
import com.pelverix.model.JXBookTagInfo;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.task.BookTagTask;
import com.pelverix.util.AppPreferences;

import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 优惠 / 限时免费: the server's preferential cards for the reader's preference, one flag row per
 * card followed by its books (HotAdapter types 18 and 19).
 */
public class FreeLimitActivity extends SupperActivity {

    /**
     * Row types handed to HotAdapter; they must match the types it draws as a card flag and as a
     * book row.
     */
    private static final int TYPE_FLAG = 18;

    private static final int TYPE_BOOK = 19;

    @InjectView(R.id.act_free_limit_lv)
    private ListView listView;

    @InjectView(R.id.act_free_limit_empty_tv)
    private TextView emptyView;

    private HotAdapter adapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, FreeLimitActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_free_limit;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("限时免费");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new HotAdapter(this);
        listView.setAdapter(adapter);
        // The list shows emptyView whenever the adapter has no rows; its text changes with the
        // outcome.
        listView.setEmptyView(emptyView);
        loadCards();
    }

    private void loadCards() {
        showProgressDialog("正在加载...");
        new BookTagTask(this, AppPreferences.getHobbyLastSendTagId()) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                showCards((List<JXBookTagInfo>) o);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // On failure only the empty text changes; the rows already shown stay.
                emptyView.setText("加载失败,请检查网络后重试");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Closed in onFinally, so both success and failure remove the dialog.
                closeProgressDialog();
            }
        }.execute();
    }

    private void showCards(List<JXBookTagInfo> cards) {
        // Cleared first so a reload does not append duplicate cards.
        adapter.clearModels();
        if (cards != null) {
            for (JXBookTagInfo card : cards) {
                // The flag row is added even for a card without books.
                adapter.addModel(new HotModel<JXBookTagInfo>(TYPE_FLAG, card));
                if (card.getBooks() == null) {
                    continue;
                }
                for (JXBookItem item : card.getBooks()) {
                    adapter.addModel(new HotModel<Book>(TYPE_BOOK, item.toBook()));
                }
            }
        }
        // Set only after a successful load, so "暂无" never shows while loading or after a failure.
        emptyView.setText("暂无限免书籍");
        adapter.notifyDataSetChanged();
    }

    public StatRecord buildStatRecord(StatActionType actionType, String target, HashMap<String, String> params) {
        StatRecord record = StatRecord.getNewInstance();
        // The page is always mian_fei here, whatever the caller passes.
        record.setPage(StatPageType.mian_fei.name());
        record.setParentPage(getParentPage());
        record.setPageParams(getCurPageParams());
        if (params != null) {
            record.setActionParams(GsonUtil.getGson().toJson(params));
        }
        record.setAction(actionType.name());
        record.setTarget(target);
        return record;
    }
}
