/*
 * Shows the user's reading notes grouped by book. On creation it runs an upload sync under a
 * progress dialog, and only when that task ends, whether it succeeded or failed, does it load the
 * per-book note summaries into the list. The sync's onFinally chains into loadNotes, so every
 * sync, including one restarted by executeEvent, ends with a fresh reload. A header above the list
 * shows the total note count, which each load recomputes. Tapping a book row opens
 * UserNotesDetailListActivity for that book.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.NotesAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoadSampleBooksTask;
import com.pelverix.task.UploadNotesTask;

import java.util.Map;

import roboguice.inject.InjectView;

public class UserNotesListActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_user_notes_list)
    ListView notesListView;

    @InjectView(R.id.act_user_notes_root_layout)
    LinearLayout rootLayout;

    /**
     * Text view inside the header layout. It is set to the summed note count after each load, or
     * to zero when there are no books.
     */
    TextView noteCountText;

    private NotesAdapter adapter;

    public static Intent newIntent(Context ctx) {
        return new Intent(ctx, UserNotesListActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_notes;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的笔记");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is attached. It also makes list position 0 the header.
        addHeader();
        adapter = new NotesAdapter(this);
        notesListView.setAdapter(adapter);
        notesListView.setOnItemClickListener(this);
        syncNotes();
    }

    private void addHeader() {
        View header = LayoutInflater.from(this).inflate(R.layout.header_user_cloud_bf_layout, null);
        noteCountText = (TextView) header.findViewById(R.id.tv_book_num);
        notesListView.addHeaderView(header);
    }

    private void syncNotes() {
        UploadNotesTask task = new UploadNotesTask(this) {

            @Override
            protected void onSuccess(Boolean o) throws Exception {
                showSyncResult(o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                UserNotesListActivity.this.showProgressDialog("正在同步笔记...");
            }

            protected void showSyncResult(Boolean success) throws Exception {
                super.onSuccess(success);
                ToastUtil.show(getContext(), "自动同步任务已完成!");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A cancelled operation closes the screen instead of reporting an error. Every
                // other exception goes to the base handler.
                if (e instanceof OperationCanceledException) {
                    UserNotesListActivity.this.finish();
                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                UserNotesListActivity.this.closeProgressDialog();
                // the list is loaded after the sync, whatever its outcome
                loadNotes();
            }
        };
        task.execute();
    }

    private void loadNotes() {
        LoadSampleBooksTask task = new LoadSampleBooksTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                showSampleBooks((Map) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                UserNotesListActivity.this.showProgressDialog("正在加载笔记...");
            }

            // Rebuilds the adapter from scratch on each load: old items are cleared, each book is
            // added in the map's value order, and the note counts are summed for the header. For
            // example, two books holding 3 and 5 notes give the header text 共8条笔记, and only the
            // second book is marked to show no divider.
            protected void showSampleBooks(Map<String, PageInfoPositionRecordDao.TempSampleBook> samples) throws Exception {
                super.onSuccess(samples);
                adapter.clearItems();
                int index = 0;
                int count = 0;
                if (samples != null && samples.size() != 0) {
                    for (PageInfoPositionRecordDao.TempSampleBook i : samples.values()) {
                        // the last item shows no divider
                        if (index == samples.size() - 1) {
                            i.setShowDivider(false);
                        }
                        adapter.addItem(i, null);
                        index++;
                        count += i.getNoteCount();
                    }
                    noteCountText.setText(String.format("共%d条笔记", count));
                } else {
                    // With no books, the empty placeholder is attached to rootLayout and the
                    // header still shows a count of zero.
                    UserNotesListActivity.this.setEmptyViewParam(R.drawable.without_icon_read_note, "暂无笔记", "阅读时,选中文字写下你的感悟吧", false);
                    UserNotesListActivity.this.addEmptyView(rootLayout);
                    noteCountText.setText(String.format("共%d条笔记", 0));
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                UserNotesListActivity.this.closeProgressDialog();
                // notifyDataSetChanged runs here rather than in showSampleBooks, so the list is
                // redrawn after a failed load too.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        task.execute();
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event.getWhat() == SettingService.eventSlotUpperZ) {
            syncNotes();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with one header view, a tap on list position 2 maps to adapter item 1.
        // Positions below the header count belong to the header and are ignored.
        int headerCount = this.notesListView.getHeaderViewsCount();
        // clicks on the header are ignored
        if (position >= headerCount) {
            position -= headerCount;
            PageInfoPositionRecordDao.TempSampleBook book = (PageInfoPositionRecordDao.TempSampleBook) adapter.getItem(position).getData();
            // An item whose data is null opens nothing.
            if (book != null) {
                startActivity(UserNotesDetailListActivity.newIntent(this, book));
            }
        }
    }
}
