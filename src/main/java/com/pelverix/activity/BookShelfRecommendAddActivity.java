/*
 * Shows the books that were added to the bookshelf today. On creation it stores a view statistic
 * and sends a platform event, attaches the adapter to the list, then starts a BookAddRecordTask
 * keyed by today's date string. The task's success callback fills the adapter, or puts a
 * placeholder into the root layout when there are no books. Tapping a row opens the book's detail
 * page, while the per-row listener handed to the adapter opens the reader directly. The adapter is
 * destroyed together with the activity.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookShelfAddAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.task.BookAddRecordTask;
import com.pelverix.util.PlatformUtil;

import java.util.List;

import roboguice.inject.InjectView;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.adapter.ItemClickListener;


public class BookShelfRecommendAddActivity extends SupperActivity
        implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_bf_recommend_add_list)
    ListView listView;
    @InjectView(R.id.act_bf_recommend_add_root)
    LinearLayout rootLayout;
    private BookShelfAddAdapter adapter;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, BookShelfRecommendAddActivity.class);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_bf_recommend_add;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("今日加入书架");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target is page_self and buildStatRecord fixes the page to the today-added page, so
        // this row records a view of this screen itself.
        SFHelper.addToDB(buildStatRecord(StatActionType.view,StatPageType.page_self.name()));
        PlatformUtil.onEvent("Today_Joined_PV");
        adapter = new BookShelfAddAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Runs last, after the adapter is attached, so the task's callback always finds an adapter
        // to fill.
        loadTodayBooks();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The list position is used directly as the adapter index. The cast to Book holds because
        // loadTodayBooks only ever adds Book objects.
        AdapterItem2 item2 = adapter.getAdapterItem(i);
        Book book = (Book) item2.getData();
        startActivity(BookDetailsActivity.newIntentFromSource(this, book, getClass().getName()));
    }

    /**
     * Passed to every row in bindBooks; it opens the reader straight away with an SF built from
     * "005" and sends a read event carrying the book title, instead of going through the detail
     * page.
     */
    private ItemClickListener addToShelfListener = new ItemClickListener() {
        @Override
        public void onItemClick(AdapterItem2 item, View view, int... index) {

            // Rows whose data is not a Book are ignored.
            if (item.getData() instanceof Book) {
                Book book = (Book) item.getData();
                BookDetailsActivity.openBookReader(book, BookShelfRecommendAddActivity.this, SF.create("005"));
                PlatformUtil.onEventWithParam("Today_Joined_Book_Read", book.getBookTitle());
            }
        }
    };

    private void loadTodayBooks() {
        // Today's date is formatted as year-month-day with dashes and handed to the task, which is
        // therefore keyed to the current day only.
        long current = System.currentTimeMillis();
        String currentDateStr = DateUtil.formatDate(current, "yyyy-MM-dd");
        new BookAddRecordTask(this, currentDateStr) {
            @Override
            protected void onSuccess(Object data) throws Exception {
                // Unchecked cast: if the task delivers anything other than a List<Book>, a
                // ClassCastException is thrown inside the callback.
                List<Book> list = (List<Book>) data;
                bindBooks(list);
            }

            protected void bindBooks(List<Book> list) throws Exception {
                // The base success handling runs before binding, so it also runs when the list
                // turns out to be empty.
                super.onSuccess(list);
                // Null and empty results are treated the same: the placeholder is added to the
                // root layout and the early return skips the adapter refresh.
                if (list == null || list.size() == 0) {
                    setEmptyViewParam(R.drawable.without_icon_user_cloud_bf, "今日暂无书籍加入书架", "", false);
                    addEmptyView(rootLayout);
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    Book book = list.get(i);
                    adapter.addItem(book, null, addToShelfListener);
                }
                // A single refresh after all books are added, rather than one per item.
                adapter.notifyDataSetChanged();

            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against an adapter that was never created.
        if (adapter != null) {
            adapter.destroy();
        }
    }
    /**
     * Builds a statistic row for this screen. The page is always the today-added page and the
     * parent page comes from getParentPage; only the action and target vary with the arguments.
     */
    private StatRecord buildStatRecord(StatActionType actionType, String target) {
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(StatPageType.jin_ri_bi_du_added_for_book_shelf.name());
        record.setParentPage(getParentPage());
        record.setAction(actionType.name());
        record.setTarget(target);
        return record;
    }
}
