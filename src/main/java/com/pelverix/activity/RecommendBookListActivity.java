/*
 * Lists recommended books and can save all of them to the shelf in one step. The list comes from
 * one of two tasks. When an "ids" extra is present, a lookup task fetches those books; otherwise a
 * type task fetches a preference list, whose type onActionBarCreate reads from preferences when no
 * "title" extra was given. Both loaders fill the shared adapter and store the list in books, and
 * the download-all button later passes that list to SaveBooksTask. An empty or failed load hides
 * the button and adds an empty or retry view to rootLayout, and tapping a row opens the book's
 * details.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter4;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.holder.BooleanFlags;
import com.pelverix.model.Book;
import com.pelverix.task.BookInfoListTask;
import com.pelverix.task.BookLookupTask;
import com.pelverix.task.SaveBooksTask;
import com.pelverix.util.AppPreferences;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class RecommendBookListActivity extends SupperActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    @InjectView(R.id.act_pf_root)
    RelativeLayout rootLayout;

    @InjectView(R.id.act_pf_list)
    ListView bookList;

    @InjectView(R.id.act_pf_list_btn_download_all)
    Button downloadAllButton;

    /**
     * Set only after a non-empty load succeeds; this is the list that downloadAll saves.
     */
    List<Book> books;

    BookListAdapter4 adapter = null;

    /**
     * Stays -1 unless onActionBarCreate finds no title extra and reads the last sent tag id from
     * preferences.
     */
    int listType = -1;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, RecommendBookListActivity.class);
        return intent;
    }

    /**
     * The title extra drives the action bar and the ids extra selects the lookup loader; an empty
     * ids string falls back to the type loader.
     */
    public static Intent newIntentWithIds(Context context, String ids, String title) {
        Intent intent = new Intent(context, RecommendBookListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("ids", ids);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_preference_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // With a non-empty title the preference is never read, so listType keeps -1.
        String title = getIntent().getStringExtra("title");
        ActionBarMenu actionBarMenu;
        if (StringUtil.isNotEmpty(title)) {
            actionBarMenu = new ActionBarMenu(title);
        } else {
            listType = AppPreferences.getHobbyLastSendTagId();
            actionBarMenu = new ActionBarMenu(getTitleForType(listType));
        }
        return actionBarMenu;
    }

    /**
     * Maps type codes to titles; any other code, -1 included, gets the same title as 1.
     */
    private String getTitleForType(int type) {
        String title = "";

        if (type == 1) {
            title = "男生偏好推荐";
        } else if (type == 2) {
            title = "女生偏好推荐";
        } else if (type == 22) {
            title = "出版偏好推荐";
        } else if (type == 3) {
            title = "精品推荐";
        } else {
            // 默认显示男生的列表
            title = "男生偏好推荐";
        }
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BookListAdapter4(this);
        bookList.setAdapter(adapter);
        bookList.setOnItemClickListener(this);
        downloadAllButton.setOnClickListener(this);
        downloadAllButton.setTextColor(Color.WHITE);
        downloadAllButton.setBackgroundDrawable(getSkinDrawable(8.0F, Color.TRANSPARENT));
        String ids = getIntent().getStringExtra("ids");
        // loadBooksByType sends whatever listType holds at this point, which is -1 unless
        // onActionBarCreate has already set it.
        if (StringUtil.isEmpty(ids)) {
            loadBooksByType(this, listType);
        } else {
            loadBooksByIds(this, ids);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the adapter's destory hook when the screen is torn down.
        adapter.destory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's payload is checked with instanceof, so a tap on a row holding any other entity
        // type does nothing; the source name passed on is this class's simple name.
        AdapterEntity entity = (AdapterEntity) adapter.getItem(position).getData();
        if (entity instanceof Book) {
            startActivity(BookDetailsActivity.newIntentFromSource(this, (Book) entity, getClass().getSimpleName()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == downloadAllButton) {
            // Nothing happens while the list is empty, so downloadAll only runs after books has
            // been stored.
            if (adapter.getCount() == 0) {
                return;
            }
            downloadAll(this, books);
        }
    }

    private void downloadAll(Context context, List<Book> list) {
        // Records the bulk download in analytics with a value of 1 before the save starts.
        MobclickAgent.onEventValue(this, "PV_PFBOOKS_BY_DOWNLOAD_ALL", new HashMap<String, String>(), 1);
        SaveBooksTask task = new SaveBooksTask(context, list) {

            @Override
            protected void onSuccess(Boolean t) throws Exception {
                super.onSuccess(t);
                // After saving, the shelf is told to refresh and this screen closes.
                BookShelfFragment.sendRefreshEvent();
                ToastUtil.show(getContext(), "下载成功");
                finish();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(getContext(), "下载失败，请点击重试!");
                // The button that onPreExecute disabled is enabled again only here so the user can
                // retry; on success the activity finishes instead.
                downloadAllButton.setEnabled(true);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                downloadAllButton.setEnabled(false);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        };
        task.execute();
    }

    private void loadBooksByIds(Context context, String ids) {
        BookLookupTask task = new BookLookupTask(context, ids) {

            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                super.onSuccess(books);
                // Removes a retry view left by an earlier failure before showing the new result.
                removeRetryView();
                // Null and empty results are handled the same way: the button is hidden and the
                // empty view is added.
                if (books == null || books.size() == 0) {
                    downloadAllButton.setVisibility(View.GONE);
                    setEmptyViewParam("抱歉o(╯□╰)o", "还没有相关内容哟");
                    addEmptyView(rootLayout);
                    return;
                }
                downloadAllButton.setVisibility(View.VISIBLE);
                for (Book b : books) {
                    // Each book is added with a BooleanFlags whose two flags are both false.
                    adapter.addItem(b, new BooleanFlags(false, false));
                }
                // This loader notifies the adapter itself, whereas loadBooksByType does it in
                // onFinally.
                adapter.notifyDataSetChanged();
                RecommendBookListActivity.this.books = books;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The retry view shows the exception, and the button is hidden so a download
                // cannot start with nothing loaded.
                addRetryView(rootLayout, e);
                downloadAllButton.setVisibility(View.GONE);
                ToastUtil.show(getContext(), "数据加载异常");
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在加载书籍...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        };
        task.execute();
    }

    private void loadBooksByType(Context context, int type) {
        BookInfoListTask task = new BookInfoListTask(context, type) {

            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                super.onSuccess(books);
                removeRetryView();
                if (books == null || books.size() == 0) {
                    downloadAllButton.setVisibility(View.GONE);
                    setEmptyViewParam("抱歉o(╯□╰)o", "还没有相关内容哟");
                    addEmptyView(rootLayout);
                    return;
                }
                downloadAllButton.setVisibility(View.VISIBLE);
                for (Book b : books) {
                    adapter.addItem(b, new BooleanFlags(false, false));
                }
                RecommendBookListActivity.this.books = books;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                addRetryView(rootLayout, e);
                downloadAllButton.setVisibility(View.GONE);
                ToastUtil.show(getContext(), "数据加载异常");
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在加载书籍...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after success and after failure, so the list redraws in both cases.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                closeProgressDialog();
            }
        };
        task.execute();
    }
}
