/*
 * Shows a pull-to-refresh list of book lists fetched page by page through BookSeriesTask, for the
 * source type named in the arguments (Collect when none is given). onViewCreated wires the list
 * callbacks and loads page 1. A top pull reloads page 1, a bottom pull asks for currentPage + 1
 * until a response reports the end, and onRetry repeats currentPage. The loading flag is set in
 * loadPage and cleared in the task's onFinally, so only one request runs at a time. Tapping a row
 * opens its detail screen, and the collect count that comes back is written into that row.
 */
package com.pelverix.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.core.sdk.ui.holder.IOnScrollListener;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.adapter.RelatedSeriesAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.enums.SourceType;
import com.pelverix.model.BookSeries;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.task.BookSeriesTask;
import com.pelverix.util.AppConfigs;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 书单
 */
public class SpecialBookListFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IOnScrollListener, PullToRefreshListView.OnRefreshListener {


    @InjectView(R.id.fg_book_list_special_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_bottom_suspension_button)
    View backToTopButton;

    /**
     * Chooses which series the task fetches; onViewCreated also derives isCreateMode and
     * isCollectMode from it, and those modes tag each loaded item.
     */
    private SourceType sourceType;

    /*书单适配器*/
    private RelatedSeriesAdapter adapter = null;

    /**
     * When true, each request is narrowed to the current user's ID, sent as a fuzzy keyword.
     */
    private boolean isMine = false;

    /**
     * Identifies this fragment instance to the detail screen; a result is applied only when its
     * "page_index" extra matches this value.
     */
    private int pageIndex = 0;

    /**
     * Adapter index of the last tapped row, kept so onActivityResult knows which row to update; -1
     * means no row has been opened yet.
     */
    private int selectedPosition = -1;

    /**
     * Last page that returned items; only a non-empty successful load changes it. After a failed
     * request for page 3 it is still 2, and onRetry reloads page 2.
     */
    private int currentPage = 1;
    /**
     * Guards against overlapping requests; a call to loadPage while this is true is dropped and
     * gets no callback.
     */
    private boolean loading = false;

    private boolean isCreateMode = false;
    private boolean isCollectMode = false;

    /**
     * Copied from each successful response; once it is true, onBottomRefresh stops requesting
     * pages and returns false.
     */
    private boolean isEnd = false;

    private final static int REQUEST_CODE_DETAIL = 9;

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_special;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new RelatedSeriesAdapter(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        List<IOnScrollListener> list = new ArrayList<IOnScrollListener>();
        list.add(this);
        listView.setOnScrollStateChangedListenerList(list);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        backToTopButton.setOnClickListener(this);
        // Collect is the default. A non-empty "search_type" argument must match a SourceType
        // constant name, or valueOf throws IllegalArgumentException.
        sourceType = SourceType.Collect;

        if (getArguments() != null) {
            isMine = getArguments().getBoolean("is_mine");
            pageIndex = getArguments().getInt("page_index", 0);
            String searchType = getArguments().getString("search_type");
            if (StringUtil.isNotEmpty(searchType)) {
                sourceType = SourceType.valueOf(searchType);
            }
        }

        isCreateMode = sourceType == SourceType.Create;
        isCollectMode = sourceType == SourceType.Collect;
        currentPage = 1;


        // The first load asks for a progress dialog, which appears only if the fragment is visible
        // and no error view is attached.
        loadPage(currentPage, true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // selectedPosition ignores results that arrive before any row was tapped, and data must be
        // non-null because the count is read from its extras.
        if (selectedPosition != -1 && data != null && adapter != null) {

            int pageIndex = data.getIntExtra("page_index", 0);
            int collectCount = data.getIntExtra("collect_count", 0);

            // The page_index extra names the fragment instance that opened the detail screen, so
            // sibling instances with another page index ignore the result.
            if (requestCode == REQUEST_CODE_DETAIL && pageIndex == this.pageIndex) {
                // The count is changed in place on the cached model and the list is then redrawn;
                // a BookRelatedSeries stores it as a String, a Special as an int.
                Object o = adapter.getSeriesItem(selectedPosition).getData();
                if (o instanceof BookRelatedSeries) {
                    BookRelatedSeries brs = (BookRelatedSeries) o;
                    brs.setNum(String.valueOf(collectCount));
                } else if (o instanceof Special) {
                    Special s = (Special) o;
                    s.setFavouritedNum(collectCount);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.release();
        }
    }


    @Override
    public void onRetry() {
        // Reloads the last page that succeeded, without a progress dialog.
        loadPage(currentPage, false);
    }

    @Override
    public void onClick(View v) {
        if (v == backToTopButton) {
            listView.smoothScrollToPosition(0);
            // The button hides at once; onScroll shows it again once scrollY is above 5.
            backToTopButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // List positions include header rows, so they are shifted to adapter indexes; a tap on a
        // header gives a negative index and is ignored.
        int selectIndex = pos - listView.getHeaderViewsCount();
        if (selectIndex >= 0) {
            selectedPosition = selectIndex;
            Object o = adapter.getSeriesItem(selectIndex).getData();

            if (o instanceof Special) {
                Special special = (Special) o;
                // Both item kinds open the same detail activity under REQUEST_CODE_DETAIL and pass
                // pageIndex, so onActivityResult can match the result.
                Intent intent = SpecialBookDetailsActivity.createIntentForSpecialPage(getActivity(), special, pageIndex);
                startActivityForResult(intent, REQUEST_CODE_DETAIL);
            } else if (o instanceof BookRelatedSeries) {
                BookRelatedSeries brs = (BookRelatedSeries) o;
                Intent intent = SpecialBookDetailsActivity.createIntentForRelatedSeries(getActivity(), brs, pageIndex);
                startActivityForResult(intent, REQUEST_CODE_DETAIL);
            }
        }
    }

    @Override
    public void onScrollStateChanged(ViewGroup view, int scrollState) {

    }

    @Override
    public void onScroll(ViewGroup view, int scrollY, int height, int h) {
        // Any scrollY above 5 shows the back-to-top button; 5 or less hides it.
        if (scrollY > 5) {
            backToTopButton.setVisibility(View.VISIBLE);
        } else {
            backToTopButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTopRefresh() {
        // Requests page 1 without a dialog; only a non-empty response clears the adapter before
        // refilling it.
        loadPage(1, false);
    }

    @Override
    public boolean onBottomRefresh() {
        boolean result = false;
        if (!isEnd) {
            loadPage(currentPage + 1, false);
            result = true;
        }
        return result;
    }

    /**
     * Every caller shares the loading flag, so a pull during a running request is dropped, but
     * that request's onFinally still ends both refresh indicators.
     */
    private void loadPage(int pageIndex, boolean showProgress) {
        if (loading) {
            return;
        }
        loading = true;
        if (showProgress && getUserVisibleHint() && isErrorViewDetached()) {
            showProgressDialog("加载中...");
        }
        BookSeriesTask bookSeriesTask = new BookSeriesTask(getActivity(), pageIndex, sourceType) {
            @Override
            protected void onSuccess(Object data) throws Exception {
                // Results go through handleSeries, which calls the base onSuccess itself before it
                // updates the list.
                handleSeries((BookSeries) data);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The global error view appears only when getCategoryId() returns 1, the same case
                // that replaces the whole list; failures on other pages leave the current rows.
                if (getCategoryId() == 1) {
                    SpecialBookListFragment.this.showErrorOnGlobalView(e);
                }
            }

            protected void handleSeries(BookSeries bookSeries) throws Exception {
                super.onSuccess(bookSeries);
                SpecialBookListFragment.this.removeErrorView();
                if (adapter != null) {
                    // isEnd is read before the empty check, so an empty last page still stops
                    // further bottom refreshes.
                    isEnd = bookSeries.isEnd();
                    List<BookRelatedSeries> list = bookSeries.getSeriess();
                    // An empty response leaves currentPage and the rows unchanged. Only when
                    // getCategoryId() is 1 is the empty view shown, set up for Create or Collect;
                    // other source types skip setupEmptyView but still call showEmptyViewOnGlobal.
                    if (list == null || list.size() == 0) {
                        if (getCategoryId() == 1) {
                            switch (sourceType) {
                                case Create:
                                    SpecialBookListFragment.this.setupEmptyView(R.drawable.without_book_special_issue, "暂无发布", "快去创建自己的书单吧", false);
                                    break;
                                case Collect:
                                    SpecialBookListFragment.this.setupEmptyView(R.drawable.without_book_special_collect, "暂无收藏", "在书单详情页可添加收藏", false);
                                    break;
                                default:
                                    break;
                            }
                            SpecialBookListFragment.this.showEmptyViewOnGlobal();
                        }
                        return;
                    }

                    // The list is cleared only after a non-empty response, so an empty or failed
                    // reload of page 1 keeps the old rows on screen.
                    if (getCategoryId() == 1) {
                        adapter.clearSeries();
                    }
                    // The page counter takes the task's getCategoryId() value, so the next bottom
                    // refresh asks for that value plus one.
                    currentPage = getCategoryId();

                    for (BookRelatedSeries brs : list) {
                        // Each row on the Create source is marked as the user's own, and each row
                        // on the Collect source as collected.
                        if (isCreateMode) {
                            brs.setMyPublish(true);
                        }
                        if (isCollectMode) {
                            brs.setCollected(true);
                        }
                        adapter.addSeries(brs, null);
                    }
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
                SpecialBookListFragment.this.closeProgressDialog();
                loading = false;
            }
        };
        // AppConfigs.getUser() must return a user here; its ID becomes the keyword, and fuzzy is
        // set to true.
        if (isMine) {
            User user = AppConfigs.getUser();
            bookSeriesTask.setFuzzy(isMine);
            bookSeriesTask.setKeyword(user.getUserID());
        }
        bookSeriesTask.execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getApp() != null) {
            // Message -11 is handled in executeMessage; it is not sent while getApp() returns
            // null.
            sendEmptyMessage(-11);
        }
    }


    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        if (msg.what == -11) {
            // On each visibility change, a list that already has rows gets any leftover refresh
            // indicators ended; exceptions here are printed and swallowed.
            if (adapter != null && adapter.getCount() > 0) {
                if (listView != null) {
                    try {
                        listView.setTopRefreshComplete();
                        listView.setBottomRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
