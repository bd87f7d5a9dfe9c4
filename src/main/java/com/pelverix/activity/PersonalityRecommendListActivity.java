/*
 * Shows the user's recommended book list with pull-to-refresh at top and bottom. In onCreate it
 * checks the stored rc flag for the current user. If the flag is missing or "false", it opens
 * PersonalityRecommendCustomActivity for a result, then finishes itself if the flag is still
 * unset. Books come from UserBooksTask, guarded by the loading flag so only one load runs at a
 * time; a top refresh replaces the list and a bottom refresh appends to it. An
 * eventPrCategoriesSaved event triggers a full reload, and a floating button scrolls back to the
 * top.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.ui.holder.IOnScrollListener;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.UserBooksTask;
import com.pelverix.util.AppPreferences;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class PersonalityRecommendListActivity extends SupperActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, IOnScrollListener,
        PullToRefreshListView.OnRefreshListener {
    @InjectView(R.id.act_pr_suspension_button)
    View suspensionButton;
    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;
    @InjectView(R.id.act_pr_list_view)
    PullToRefreshListView listView;
    BookAdapter adapter;
    /**
     * Set in onPreExecute and cleared in onFinally; while it is true, loadBooks returns at once,
     * so overlapping pulls or events start no second task.
     */
    private boolean loading = false;
    /**
     * Identifies the custom-category screen's result in onActivityResult.
     */
    private final int customRequestCode = 10001;

    public static Intent newIntent(Context context) {
        return new Intent(context, PersonalityRecommendListActivity.class);
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu menu = new ActionBarMenu("私人书坊");
        ArrayList<ActionBarMenu.ItemView> itemViews = new ArrayList<>();
        ActionBarMenu.ItemView customView = new ActionBarMenu.ItemView(getTopImageView(this, R.drawable.icon_pr_custom));
        customView.setClickable(true);
        itemViews.add(customView);
        menu.setItems(itemViews);
        return menu;
    }

    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        // Opened with startActivity, not for a result, so coming back from here does not run
        // finishIfNotSet.
        startActivity(PersonalityRecommendCustomActivity.newIntent(this));
    }

    @Override
    protected int getContentView() {
        return R.layout.act_pr_list;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the views are wired. Even when it launches the custom screen, this activity
        // still sets up and starts loading books beneath it.
        redirectIfNotSet();
        suspensionButton.setOnClickListener(this);
        retryView.setOnClickListener(this);
        ArrayList<IOnScrollListener> IOnScrollListenerList = new ArrayList<IOnScrollListener>();
        IOnScrollListenerList.add(this);
        adapter = new BookAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollStateChangedListenerList(IOnScrollListenerList);
        loadBooks(true, true);
        reportPageView(this);
    }

    @Override
    public void onScrollStateChanged(ViewGroup viewGroup, int i) {

    }

    @Override
    public void onScroll(ViewGroup viewGroup, int i, int i1, int i2) {
        // The back-to-top button is shown while i is above 5 and hidden otherwise.
        if (i > 5) {
            suspensionButton.setVisibility(View.VISIBLE);
        } else {
            suspensionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTopRefresh() {
        loadBooks(true, false);
    }

    @Override
    public boolean onBottomRefresh() {
        // Appends the next result to the existing items and always reports true.
        loadBooks(false, false);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions exclude the list's header views, so the header count is subtracted
        // before the lookup.
        Book book = (Book) adapter.getItem(position
                - listView.getHeaderViewsCount()).getData();
        if (book != null) {
            startActivity(BookDetailsActivity.newIntentById(this, book.getBookID(),book.getBookTitle(),getClass().getSimpleName()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == retryView) {
            retryView.setVisibility(View.GONE);
            // Cleared before reloading so the retry is not swallowed by the loading guard.
            loading = false;
            loadBooks(true, true);
        } else if (v == suspensionButton) {
            listView.smoothScrollToPosition(0);
            suspensionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // Sent by PersonalityRecommendCustomActivity after a successful save; it triggers a full
        // reload with a progress dialog. If a load is already running, this reload is dropped by
        // the loading guard.
        if (event.getWhat() == SettingService.eventPrCategoriesSaved) {
            loadBooks(true, true);
        }
    }

    /**
     * 加载个性推荐
     *
     * @param isTopRefresh 是否为顶部刷新
     * @param showProgress 是否显示加载框
     */
    private void loadBooks(final boolean isTopRefresh, final boolean showProgress) {
        if (loading) return;
        new UserBooksTask(this) {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                loading = true;
                if (showProgress) {
                    showProgressDialog("正在加载...");
                }
            }

            @Override
            protected void onSuccess(List<Book> bookList) throws Exception {
                super.onSuccess(bookList);
                // A null or empty result shows the retry view and leaves the current items in
                // place, even on a top refresh.
                if (bookList == null
                        || bookList.size() == 0) {
                    retryView.setVisibility(View.VISIBLE);
                    return;
                }
                // Items are cleared only after new books have arrived, so a refresh that returns
                // nothing keeps the old list visible.
                if (isTopRefresh) {
                    adapter.clearItems();
                }
                retryView.setVisibility(View.GONE);
                for (Book book : bookList) {
                    adapter.addItem(book, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (showProgress) {
                    closeProgressDialog();
                }
                // Also covers failures: whenever the adapter ends up empty, the retry view is
                // shown.
                if (adapter.getCount() <= 0) {
                    retryView.setVisibility(View.VISIBLE);
                }
                // Both refresh indicators are completed, whichever direction started the load.
                listView.setBottomRefreshComplete();
                listView.setTopRefreshComplete();
                loading = false;
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    private void redirectIfNotSet() {
        User currentUser = AppPreferences.getUser();
        if (currentUser == null) {
            return;
        }
        if(StringUtil.isEmpty(currentUser.getUserID())){
            return;
        }
        String rcFlag = AppPreferences.getRcFlag(currentUser.getUserID());
        // A flag that is present and not "false" in any case counts as set. A missing user or an
        // empty user id skips the check, so no redirect happens.
        if ((!StringUtil.isEmpty(rcFlag)) && (!rcFlag.equalsIgnoreCase("false"))) {
        } else {
            startActivityForResult(PersonalityRecommendCustomActivity.newIntent(this),customRequestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // The result code is not checked; only the flag decides, so leaving the custom screen
        // without saving also ends this activity.
        if(requestCode==customRequestCode){
           finishIfNotSet();
        }
    }

    private void finishIfNotSet() {
        User currentUser = AppPreferences.getUser();
        if (currentUser == null) {
            return;
        }
        if(StringUtil.isEmpty(currentUser.getUserID())){
            return;
        }
        String rcFlag = AppPreferences.getRcFlag(currentUser.getUserID());
        if ((!StringUtil.isEmpty(rcFlag)) && (!rcFlag.equalsIgnoreCase("false"))) {
        } else {
            finish();
        }
    }

    /**
     * Counts one page view tagged with the app channel; analytics exceptions are printed and
     * swallowed.
     */
    private void reportPageView(Context context) {
        try {
            Map<String, String> data = new HashMap<String, String>();
            data.put("channel_id", SupperApplication.getChannel());
            MobclickAgent.onEventValue(context, "pv_pr_list", data, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
