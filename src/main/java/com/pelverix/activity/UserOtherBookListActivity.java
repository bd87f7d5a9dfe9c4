/*
 * Shows a paged list of book lists (Special items) with pull-down refresh, pull-up paging, a retry
 * view, and taps that open SpecialBookDetailsActivity. Every load goes through loadBooks, and the
 * loading flag limits it to one task at a time. The task's callbacks update the adapter,
 * pageIndex, the retry view and the refresh indicators. pageIndex changes only when a load returns
 * books, so retry and paging continue from the last page that did.
 */
package com.pelverix.activity;

import app.task.SpecialBooksTask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.BookSpecialListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.Special_Book_Load_Type;
import com.pelverix.model.Special;

import java.util.List;

import roboguice.inject.InjectView;

public class UserOtherBookListActivity extends SupperActivity implements View.OnClickListener
        , AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    @InjectView(R.id.fg_book_list_only_lv_1)
    PullToRefreshListView bookListView;

    BookSpecialListAdapter adapter = null;

    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    /**
     * Page number that retry reloads and that bottom refresh adds one to. It starts at 1 and
     * changes only in showBooks.
     */
    private int pageIndex = 1;

    /**
     * Set in onPreExecute and cleared in onFinally. While it is true, further loadBooks calls are
     * turned away.
     */
    private boolean loading = false;


    public static Intent newIntent(Context context) {

        return new Intent(context, UserOtherBookListActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_only_1;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("TA的书单");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BookSpecialListAdapter(this);
        bookListView.setAdapter(adapter);
        bookListView.setOnRefreshListener(this);
        bookListView.setOnItemClickListener(this);
        retryView.setOnClickListener(this);
        loadBooks(pageIndex, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == retryView) {
            // Retry reloads pageIndex with the progress dialog, so after a failed first load it
            // asks for page 1 again.
            loadBooks(pageIndex, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position includes the pull-to-refresh header views, so their count is
        // subtracted to get the adapter index.
        Special book = (Special) adapter.getItem(position - bookListView.getHeaderViewsCount()).getData();
        Intent intent = SpecialBookDetailsActivity.createIntentForSpecial(this, book);
        startActivity(intent);
    }

    @Override
    public void onTopRefresh() {
        loadBooks(1, false);
    }

    @Override
    public boolean onBottomRefresh() {
        // Asks for the page after pageIndex. Example: with pageIndex 3 it requests 4; if page 4
        // comes back empty, pageIndex stays 3 and the next pull asks for 4 again.
        loadBooks(pageIndex + 1, false);
        return true;
    }

    private void loadBooks(int pageNum, boolean showProgress) {
        Special_Book_Load_Type type = Special_Book_Load_Type.create;
        // A turned-away pull-to-refresh still has to be marked complete, otherwise its indicator
        // would keep spinning. Page 1 maps to the top indicator and any other page to the bottom
        // one. Calls made with showProgress come from onCreate and retry and reset no indicator.
        if (loading) {
            if (!showProgress) {
                if (pageNum == 1) {
                    bookListView.setTopRefreshComplete();
                } else {
                    bookListView.setBottomRefreshComplete();
                }
            }
            return;
        }
        if (showProgress) {
            showProgressDialog("加载中...");
        }
        SpecialBooksTask task = new SpecialBooksTask(this, pageNum, type) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                showBooks((List) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                loading = true;
            }

            protected void showBooks(List<Special> books) throws Exception {
                super.onSuccess(books);
                // A null or empty result leaves the list, pageIndex and the retry view as they
                // were.
                if (books == null || books.size() == 0) return;
                if (adapter == null) return;
                retryView.setVisibility(View.GONE);
                // the first page replaces the list, later pages are appended
                if (getCategoryId() == 1) {
                    adapter.clearItems();
                }
                // Stores getCategoryId() as pageIndex, the value the next bottom refresh adds one
                // to.
                pageIndex = getCategoryId();
                for (Special book : books) {
                    adapter.addItem(book, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The retry view is shown only when getCategoryId() is 1. Any other failure hides
                // it, so the rows already loaded stay visible.
                if (getCategoryId() == 1) {
                    retryView.setVisibility(View.VISIBLE);
                } else {
                    retryView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Completes the top indicator when getCategoryId() is 1 and the bottom one
                // otherwise, mirroring the branch in loadBooks. The loading flag is cleared last
                // so that a new load can start.
                if (getCategoryId() == 1) {
                    bookListView.setTopRefreshComplete();
                } else {
                    bookListView.setBottomRefreshComplete();
                }
                UserOtherBookListActivity.this.closeProgressDialog();
                loading = false;
            }
        };
        task.execute();
    }
}
