/*
 * Searches VIP books by keyword and lists the result pages in a pull-to-refresh list. The search
 * button, the keyboard's editor action and both refresh gestures all go through searchBooks. It
 * refuses an empty keyword or a request already in flight, then runs a VipBookTask for one page.
 * Page 1 replaces the list and later pages append, while the result's end flag stops further
 * bottom refreshes. Empty or failed searches swap the list for the empty-state layout, and tapping
 * a book opens its detail screen.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.VIPReqType;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.task.VipBookTask;
import com.pelverix.util.KeyBoardManager;

import java.util.List;

import roboguice.inject.InjectView;

public class VIPZoneSearchActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {
    @InjectView(R.id.act_vip_zone_search_back_new)
    View backView;

    @InjectView(R.id.layout_actionbar_search_txt_new)
    EditText searchInput;

    @InjectView(R.id.layout_actionbar_delete_search_img_new)
    View clearButton;

    @InjectView(R.id.layout_actionbar_search_iv)
    View searchButton;

    @InjectView(R.id.tv_without_root_layout)
    View emptyLayout;

    @InjectView(R.id.tv_without_data_msg)
    TextView emptyMessage;

    @InjectView(R.id.tv_with_out_data_desc)
    TextView emptyDescription;

    @InjectView(R.id.tv_without_data_img)
    ImageView emptyImage;


    @InjectView(R.id.act_vip_zone_list)
    PullToRefreshListView resultList;

    private BookListAdapter adapter;

    /**
     * Taken from the last result's isEnd; while it is true, onBottomRefresh loads nothing and
     * returns false.
     */
    private boolean reachedEnd = false;

    /**
     * Written by keywordWatcher as the user types; searchBooks reads this field rather than the
     * input view.
     */
    private String keyword = "";

    private TextWatcher keywordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button is shown only while the input holds text.
            if (editable == null || editable.length() == 0) {
                clearButton.setVisibility(View.INVISIBLE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                keyword = editable.toString();
            }
        }
    };

    /**
     * Keeps searchBooks from overlapping requests; it is set before the task starts and reset in
     * the task's onFinally.
     */
    private boolean loading = false;

    /**
     * Updated from each result; onBottomRefresh asks for the page after it.
     */
    private int currentPage = 1;

    public static Intent createIntent(Context context) {
        return new Intent(context, VIPZoneSearchActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_vip_zone_seach;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BookListAdapter(this);
        resultList.setAdapter(adapter);
        backView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        resultList.setOnRefreshListener(this);
        resultList.setOnItemClickListener(this);
        searchInput.addTextChangedListener(keywordWatcher);
        emptyMessage.setText("输入书名，搜索你喜欢的书吧");

        // Any editor action, such as the keyboard's search or enter key, is routed through the
        // search button; returning true consumes the event.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                searchButton.performClick();
                return true;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backView) {
            finish();
        } else if (view == clearButton) {
            // Emptying the text makes keywordWatcher hide the clear button.
            searchInput.setText("");
        } else if (view == searchButton) {
            // Button searches show the progress dialog and start from page 1; refresh gestures run
            // without the dialog.
            searchBooks(true, 1);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift the list positions, so their count is subtracted before indexing the
        // adapter; a negative result means a header was tapped.
        position = position - resultList.getHeaderViewsCount();

        if (position < 0) {
            return;
        }
        KeyBoardManager.getInstance(this).hideSoftInputFromView(searchInput);
        Object data = adapter.getAdapterItem(position).getData();
        if (data instanceof BookItem) {
            BookItem bookItem = (BookItem) data;
            // The detail screen receives this class's simple name, and an SF source code is
            // attached to the intent before it starts.
            Intent intent = (BookDetailsActivity.newIntentById(this, bookItem.getId(), bookItem.getTitle(), getClass().getSimpleName()));
            putSfToIntent(SF.create("017"), intent);
            startActivity(intent);
        }
    }

    @Override
    public void onTopRefresh() {
        searchBooks(false, 1);
    }

    @Override
    public boolean onBottomRefresh() {
        if (!reachedEnd) {
            searchBooks(false, currentPage + 1);
            return true;
        }
        return false;
    }

    private void searchBooks(boolean showLoading, int page) {
        // Checked before the loading flag, so an empty keyword only shows a toast and never sets
        // loading.
        if (StringUtil.isEmpty(keyword)) {
            ToastUtil.show(this, "请输入关键字");
            return;
        }

        if (loading) {
            return;
        }

        loading = true;
        KeyBoardManager.getInstance(this).hideSoftInputFromView(searchInput);
        if (showLoading) {
            showProgressDialog("");
        }
        new VipBookTask(this, VIPReqType.KeyWords, keyword, page) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                BookItemResult bookItemResult = (BookItemResult) o;
                handleResult(bookItemResult);
            }

            protected void handleResult(BookItemResult bookItemResult) throws Exception {
                super.onSuccess(bookItemResult);
                // With no adapter or no result, the list stays as it is; onFinally still resets
                // loading.
                if (adapter == null || bookItemResult == null) return;
                reachedEnd = bookItemResult.isEnd();
                List<BookItem> bookItems = bookItemResult.getBooks();
                // currentPage is taken from the task's getCount(). When it is 1 the old results
                // are cleared, so a new search or a top refresh replaces the list instead of
                // appending to it.
                currentPage = getCount();
                if (currentPage == 1) {
                    adapter.clearItems();
                }
                if (bookItems == null || bookItems.size() == 0) {
                    // The empty state appears only when nothing is listed, so an empty later page
                    // leaves the earlier results on screen.
                    if (adapter.getCount() == 0) {
                        resultList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.drawable.without_icon_all_search);
                        emptyMessage.setText("该关键词没有相关书籍哦");
                        emptyDescription.setText("试试修改关键词");
                    }
                } else {
                    for (BookItem bookItem : bookItems) {
                        adapter.addItem(bookItem, null);
                    }
                    adapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);

                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after success or failure, so the dialog, both refresh indicators and the
                // loading flag are reset either way.
                closeProgressDialog();
                resultList.setTopRefreshComplete();
                resultList.setBottomRefreshComplete();
                loading = false;
            }


            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // A failure hides the list even when earlier pages were showing and shows a
                // server-error message with an empty description.
                resultList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyMessage.setText("服务器打盹了，稍后再试吧！");
                emptyDescription.setText("");
            }
        }.execute();
    }
}
