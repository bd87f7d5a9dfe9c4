/*
 * Lists the books the user has uploaded, page by page through BookItemTask, under a header that
 * shows a count. The user can switch to a keyword search served by BookItemTask2. Opening search
 * copies the adapter's rows into items, searches then replace the adapter contents, and cancelling
 * puts the copy back and restores the count text. Pull gestures page through whichever mode is
 * active, and an eventBooksUploaded event raises bookCount and reloads page 1. loadBooks sets
 * loading, both tasks' onFinally clear it, and searchBooks only checks it.
 */
package com.pelverix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.UserUploadActivity;
import com.pelverix.adapter.UploadAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.holder.ListDisplayConfig;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookItemTask;
import com.pelverix.task.BookItemTask2;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 用户已上传书籍列表
 */
public class UserUploadListFragment extends SuperFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, PullToRefreshListView.OnRefreshListener {

    @InjectView(R.id.act_user_upload_list_new_view)
    PullToRefreshListView listView;

    @InjectView(R.id.act_upload_root_layout)
    LinearLayout rootLayout;
    @InjectView(R.id.act_user_upload_top_search)
    LinearLayout topSearchLayout;
    @InjectView(R.id.act_upload_bottom_search)
    LinearLayout bottomSearchLayout;
    @InjectView(R.id.act_user_upload_search_iv)
    ImageView searchIcon;
    @InjectView(R.id.act_user_upload_search_edi)
    EditText searchEdit;
    @InjectView(R.id.act_user_upload_search_cancel)
    ImageView searchCancel;
    /**
     * Lives in the header inflated by initHeaderView, not in the layout, so it is null until
     * onViewCreated runs.
     */
    TextView bookCountText;

    private UploadAdapter adapter;

    /**
     * Copied from each normal-list response; while it is true, onBottomRefresh does not ask for
     * the next page.
     */
    private boolean isEnd;
    /**
     * Last submitted keyword; if it is empty during a search, a top pull cancels the search
     * instead of running a query.
     */
    private String searchKeyword;
    /**
     * Plays the role of isEnd for search pages and is copied from each search response.
     */
    private boolean isSearchEnd;

    /**
     * Number of finished normal loads, counting both successes and failures; search cannot open
     * while it is 0.
     */
    private int loadCount = 0;

    /**
     * Starts from the host activity's count and grows through eventBooksUploaded events. It is shown
     * again when a search is cancelled.
     */
    private volatile int bookCount = 0;

    /**
     * Chooses between search and normal paging in the refresh callbacks, and makes the fragment
     * cancel the search when it is hidden.
     */
    private boolean isSearching = false;

    /**
     * While true, both loadBooks and searchBooks return without starting a task.
     */
    volatile boolean loading = false;

    /**
     * Last normal page that returned books; after a failed or empty load it keeps its old value.
     */
    private int currentPage = 1;

    /**
     * Snapshot of the normal list taken when search opens. It is a copy of the adapter's list, so
     * clearing either one leaves the other intact.
     */
    private ArrayList<AdapterItem<AdapterEntity, ListDisplayConfig>> items = new ArrayList<>();

    /**
     * Last search page that returned books; a bottom pull in search mode asks for this value plus
     * one.
     */
    private int searchPage = 1;

    @Override
    protected int getContentView() {
        return R.layout.act_user_upload_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topSearchLayout.setOnClickListener(this);
        searchCancel.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);

        adapter = new UploadAdapter(getActivity(), 0);

        topSearchLayout.setOnClickListener(this);

        initHeaderView();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        // The first load shows a progress dialog, and its onFinally raises loadCount to 1, which
        // unlocks search.
        loadBooks(true, currentPage);

    }

    /**
     * Adds the book-count header and reads the starting count. It requires
     * the host to be UserUploadActivity, otherwise the cast throws.
     */
    private void initHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_user_cloud_bf_layout, null);
        bookCountText = ((TextView) headerView.findViewById(R.id.tv_book_num));
        bookCount = ((UserUploadActivity) getActivity()).getBookNum();
        // The count is formatted as 共N本, so a count of 12 reads 共12本.
        bookCountText.setText(String.format("共%d本", bookCount));
        listView.addHeaderView(headerView);
    }

    /**
     * Starts one BookItemTask for the page; the progress dialog opens in onPreExecute and closes
     * in onFinally, both only when isShowProgress is true.
     */
    private void loadBooks(boolean isShowProgress, int pageIndex) {
        if (loading) {
            return;
        }
        loading = true;
        new BookItemTask(getActivity(), pageIndex, "") {
            @Override
            protected void onSuccess(Object data) throws Exception {
                handleResult((BookItemResult) data);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (isShowProgress) {
                    UserUploadListFragment.this.showProgressDialog("正在加载...");
                }
            }

            protected void handleResult(BookItemResult data) throws Exception {
                super.onSuccess(data);
                if (data != null) {
                    isEnd = data.isEnd();
                    // When getType() returns 1, the adapter is cleared before the books are
                    // checked, so an empty first page empties the list and attaches the empty view
                    // to rootLayout.
                    if (getType() == 1) {
                        adapter.clearItems();
                    }
                    List<BookItem> books = data.getBooks();
                    if (books == null || books.size() == 0) {
                        if (getType() == 1) {
                            UserUploadListFragment.this.setupEmptyView(R.drawable.without_icon_user_cloud_bf, "", "没有上传过书籍哦", false);
                            UserUploadListFragment.this.addEmptyView(rootLayout);
                        }
                        return;
                    }

                    UserUploadListFragment.this.removeEmptyView();
                    // currentPage takes getType() only for a page that has books, so an empty
                    // later page does not advance the counter.
                    currentPage = getType();

                    for (int i = 0; i < books.size(); i++) {
                        BookItem entity = books.get(i);
                        ListDisplayConfig config = new ListDisplayConfig();
                        // The last book of each page gets a config with setVisible(false); every
                        // other book keeps a default ListDisplayConfig.
                        if (i == books.size() - 1) {
                            config.setVisible(false);
                        }
                        adapter.addItem(entity, config);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Counted even when the load failed, so one finished attempt, whatever its
                // outcome, enables search.
                loadCount++;
                if (isShowProgress) {
                    UserUploadListFragment.this.closeProgressDialog();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loading = false;
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
            }
        }.execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the fragment while searching runs the cancel click, which brings back the normal
        // list and count; the searchEdit check skips this before the views are injected.
        if (!isVisibleToUser && searchEdit != null) {
            if (isSearching) {
                searchCancel.performClick();
            }
        }
    }

    @Override
    public void onClick(View v) {

        /**
         * 查询按钮点击或图标点击
         */
        if (v == topSearchLayout) {
            PlatformUtil.onEventWithParam("Cloud_Uploading", "已上传的搜索");
            // Search needs at least one finished load and a non-empty adapter; otherwise a toast
            // is shown and nothing changes.
            if (loadCount == 0) {
                ToastUtil.show(getActivity(), "请稍等,正在处理数据...");
                return;
            }
            if (adapter != null && adapter.getCount() > 0) {
                isSearching = true;
                topSearchLayout.setVisibility(View.GONE);
                searchEdit.setFocusable(true);//获取焦点
                searchEdit.requestFocus();
                bottomSearchLayout.setVisibility(View.VISIBLE);
                KeyBoardManager.getInstance(getActivity()).showSoftInput(searchEdit);
                if (items != null) {
                    // items is a separate copy, so clearing it leaves the adapter's current list
                    // untouched.
                    items.clear();
                }
                // The copy is taken only when the adapter reports rows, and cancelling later
                // restores exactly these rows.
                items = new ArrayList<>(adapter.getItems());//保存当前列表
            } else {
                ToastUtil.show(getActivity(), "暂无上传书籍");
            }
        } else if (v == searchCancel) {
            isSearching = false;
            searchEdit.setText("");
            searchKeyword = "";
            topSearchLayout.setVisibility(View.VISIBLE);
            bottomSearchLayout.setVisibility(View.GONE);
            KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
            // The rows saved when search opened are restored with no server request, and the
            // header goes back to the unfiltered bookCount.
            if (items != null) {
                adapter.clearItems();
                for (AdapterItem<AdapterEntity, ListDisplayConfig> item : items) {
                    adapter.addItem(item);
                }
                adapter.notifyDataSetChanged();
                bookCountText.setText(String.format("共%d本", bookCount));
            }

        } else if (v == searchIcon) {
            // An empty keyword only shows a toast; otherwise the search starts at searchPage with
            // a progress dialog.
            searchKeyword = searchEdit.getText().toString();
            if (StringUtil.isEmpty(searchKeyword)) {
                ToastUtil.show(getActivity(), "请输入搜索关键字!");
                return;
            }
            KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
            searchBooks(searchKeyword, searchPage, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        int headCountSize = listView.getHeaderViewsCount();
        // Taps on header rows are ignored; other positions are shifted by the header count to
        // index the adapter.
        if (pos < headCountSize) {
            return;
        }
        AdapterItem<AdapterEntity, ListDisplayConfig> item = adapter.getItem(pos - headCountSize);
        // Each row's data is cast to BookItem; a null entry only shows a toast.
        BookItem entity = (BookItem) item.getData();
        if (entity == null) {
            ToastUtil.show(getActivity(), "data is error");
            return;
        }
        // Closes the keyboard, which may be open in search mode, before the book's detail screen
        // opens.
        KeyBoardManager.getInstance(getActivity()).hideSoftInputFromView(searchEdit);
        Intent intent = BookDetailsActivity.newIntentById(getActivity(),
                entity.getId(), entity.getTitle(), UserUploadListFragment.class.getSimpleName());
        startActivity(intent);
    }

    @Override
    public void onTopRefresh() {
        // In search mode with no keyword, no task runs, so the indicators are ended here and the
        // search is cancelled. With a keyword, page 1 of the search replaces the rows.
        if (isSearching) {
            if (StringUtil.isEmpty(searchKeyword)) {
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
                searchCancel.performClick();
            } else {
                searchPage = 1;
                searchBooks(searchKeyword, searchPage, false);
            }
        } else {
            currentPage = 1;
            loadBooks(false, currentPage);
        }
    }

    @Override
    public boolean onBottomRefresh() {
        // Returns true when the next page of the active mode was requested. It returns false when
        // that mode's end flag is set, the keyword is empty or the adapter is null.
        boolean result = false;
        if (adapter != null) {
            if (isSearching) {
                if (!StringUtil.isEmpty(searchKeyword) && !isSearchEnd) {
                    searchBooks(searchKeyword, searchPage + 1, false);
                    result = true;
                }
            } else {
                if (!isEnd) {
                    loadBooks(false, currentPage + 1);
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event != null) {
            if (event.getWhat() == SettingService.eventBooksUploaded) {
                // The event data must be an Integer, added to the current count: a count of 12 and
                // data of 3 give 15. The header then shows 共15本 and the same count is passed back
                // to UserUploadActivity.
                bookCount = (Integer) event.getData() + bookCount;
                // Reloads page 1 without a dialog so the new books appear; the call is dropped if
                // a load is already running.
                loadBooks(false, 1);
                // The header text and the activity's count are updated inside a UITask posted
                // through postRunOnUi.
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        bookCountText.setText(String.format("共%d本", bookCount));
                        ((UserUploadActivity) UserUploadListFragment.this.getActivity()).setBookNum(bookCount);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.destory();
        }
    }

    /**
     * Fetches one page of keyword matches; a page-1 response replaces the adapter contents, and
     * later pages are appended.
     */
    private void searchBooks(String key, int pageNo, boolean isShowProgress) {
        if (loading) {
            return;
        }
        new BookItemTask2(getActivity(), key, pageNo) {
            @Override
            protected void onSuccess(Object data) throws Exception {
                handleResult((BookItemResult) data);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (isShowProgress) {
                    UserUploadListFragment.this.showProgressDialog("正在搜索...");
                }

            }

            protected void handleResult(BookItemResult data) throws Exception {
                super.onSuccess(data);
                if (data != null) {
                    isSearchEnd = data.isEnd();
                    // Page 1 clears the rows even when it turns out to be empty, and in that case
                    // a toast and the header text say nothing matched.
                    if (getPageNo() == 1) {
                        adapter.clearItems();
                    }
                    List<BookItem> books = data.getBooks();
                    if (books == null || books.size() == 0) {
                        if (getPageNo() == 1) {
                            ToastUtil.show(getContext(), "没有相关数据");
                            bookCountText.setText("没有相关数据");
                        }
                        return;
                    }
                    for (BookItem entity : books) {
                        ListDisplayConfig config = new ListDisplayConfig();
                        adapter.addItem(entity, config);
                    }
                    // The header counts the rows now in the adapter, not a server total: search
                    // pages of 10 and then 4 matches read 共10本 and then 共14本.
                    bookCountText.setText(String.format("共%d本", adapter.getCount()));
                    // searchPage moves forward only on a page that had books.
                    searchPage = getPageNo();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (isShowProgress) {
                    UserUploadListFragment.this.closeProgressDialog();
                }
                listView.setBottomRefreshComplete();
                listView.setTopRefreshComplete();
                loading = false;
            }
        }.execute();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search action reuses the search button's logic, and returning true marks
        // every action as handled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchIcon.performClick();
        }
        return true;
    }


}
