/*
 * Shows the books of one cloud-shelf category, or of every category, in a pull-to-refresh list
 * with a count header, and lets the user open, delete or download them. Books are fetched a page
 * at a time: CloudBookShelfPageTask serves the "all" type and CloudBookShelfListTask serves a
 * single category id. Both loaders share the pageIndex and loading fields and append rows to the
 * same adapter. Downloads either go through the TaskService queue, observed by DownloadWatcher, or
 * through a BookSaveTask. Either way, completion arrives as a Message whose id lands in the static
 * completedBookIds map before the list redraws. The category field is set only in
 * onActionBarCreate, so that must run before onCreate dereferences it.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.CloudBookShelfAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.UserCloudBFCategory;
import com.pelverix.model.UserCloudBookShelfItem;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.CloudBookShelfPageTask;
import com.pelverix.task.CloudBookShelfListTask;
import com.pelverix.task.BookOnShelfCheckTask;
import com.pelverix.task.BookSaveTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * One list view supplies the click, long-click and refresh callbacks, and this activity handles
 * all three.
 */
public class UserCloudBookShelfActivity extends SupperActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PullToRefreshListView.OnRefreshListener {

    @InjectView(R.id.act_user_cloud_bf_book_list)
    PullToRefreshListView bookListView;
    /**
     * Each row is added with itemStateListener attached. Rows are removed by adapter index, which
     * never includes the header row.
     */
    CloudBookShelfAdapter adapter = null;
    TextView bookNumText;
    /**
     * Starts from the category's count and drops by one on each successful delete. It is not
     * recomputed from loaded pages.
     */
    private int bookCount = 0;
    UserCloudBFCategory category;
    /**
     * Last page that returned rows; it starts at 1. Bottom refresh asks for pageIndex + 1, but the
     * field moves only when a non-empty page arrives, so an empty page leaves the next request at
     * the same number.
     */
    private int pageIndex = 1;
    /**
     * Set before a load task starts and cleared in its onFinally, so a load requested while
     * another is running is dropped rather than queued.
     */
    private boolean loading = false;
    UserCloudBFCategory.CATEGORY_TYPE categoryType;
    /**
     * Static, so it is shared by every instance of this activity. A page-1 result replaces it with
     * the task's status map, handleMessage adds completed ids to it, and onDestroy empties it.
     */
    public static Map<String, String> completedBookIds;
    /**
     * Attached to every row. On any state change it chooses the download path from the book's
     * write status: 0 goes to the queued download task, and any other value goes to the
     * dialog-driven save task. The varargs states are not read.
     */
    private final OnAdapterItemStateChangeListener<UserCloudBookShelfItem, Void> itemStateListener = new OnAdapterItemStateChangeListener<UserCloudBookShelfItem, Void>() {
        @Override
        public void onStateChanged(AdapterItem<UserCloudBookShelfItem, Void> item, View itemView, int... states) {
            UserCloudBookShelfItem dataItem = item.getData();
            if (dataItem != null) {
                Book book = dataItem.getBook();
                if (book != null) {
                    if (book.getWritestatus() == 0) {
                        startDownloadTask(book);
                    } else {
                        downloadBookWithDialog(UserCloudBookShelfActivity.this, book);
                    }
                }

            }
        }
    };


    /**
     * Stores the category under the key "tempCategory", the same key onActionBarCreate reads back,
     * so both must change together.
     */
    public static Intent newIntent(Context context, UserCloudBFCategory category) {
        Intent intent = new Intent(context, UserCloudBookShelfActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tempCategory", category);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // Sets the category field that onCreate, initHeader and the loaders all dereference. The
        // action bar title is the category's name.
        category = (UserCloudBFCategory) getIntent().getSerializableExtra("tempCategory");
        return new ActionBarMenu(category.getCategory().getName());
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_cloud_book_shelf;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader();
        bookListView.setOnItemClickListener(this);
        bookListView.setOnItemLongClickListener(this);
        bookListView.setOnRefreshListener(this);
        adapter = new CloudBookShelfAdapter(this);
        bookListView.setAdapter(adapter);
        categoryType = category.getDataType();
        // The category type chooses both the loader and the stat id: "all" loads by page and
        // records "allCategory", while any other type loads by the category's numeric id as a
        // string. The first load passes true so it shows a progress dialog.
        if (categoryType == UserCloudBFCategory.CATEGORY_TYPE.all) {
            loadBooks(pageIndex, true);
            StatRecord record = buildStatRecord(StatActionType.view, StatPageType.page_self.name(), "allCategory");
            SFHelper.addToDB(record);
        } else {
            loadCategoryBooks(pageIndex, String.valueOf(category.getCategory().getId()), true);
            StatRecord record = buildStatRecord(StatActionType.view, StatPageType.page_self.name(), category.getCategory().getId() + "");
            SFHelper.addToDB(record);
        }
    }

    @Override
    public String getCurPageParams() {
        // Only a specific category yields parameters, for example id 12 gives {"id":"12"}. The
        // "all" type, or a missing category, gives null.
        if (categoryType != UserCloudBFCategory.CATEGORY_TYPE.all && category != null) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("id", category.getCategory().getId() + "");
            return GsonUtil.getGson().toJson(paramMap);
        }
        return null;
    }

    private void initHeader() {
        View view = LayoutInflater.from(this).inflate(R.layout.header_user_cloud_bf_layout, null);
        bookNumText = (TextView) view.findViewById(R.id.tv_book_num);
        bookCount = category.getCount();
        // Header text built from the category count, for example 5 gives "共5本".
        bookNumText.setText(String.format("共%d本", bookCount));
        bookListView.addHeaderView(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include the header row. With one header, position 0 is ignored and
        // position 3 maps to adapter index 2.
        int headerCount = bookListView.getHeaderViewsCount();
        if (position < headerCount) {
            return;
        }
        position -= headerCount;
        AdapterItem<UserCloudBookShelfItem, Void> item = adapter.getItem(position);

        UserCloudBookShelfItem data = item.getData();
        if (data == null) {
            return;
        }
        Book book = data.getBook();
        if (book == null) {
            return;
        }
        Intent intent = BookDetailsActivity.newIntentFromSource(this, book, getClass().getSimpleName());
        // The SF tag is attached to the intent before the detail screen starts.
        putSfToIntent(SF.create("021"), intent);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false for the header or a row without a book id so the long press is not
        // consumed. Returns true once the confirmation dialog has been shown.
        int headerViewsCount = bookListView.getHeaderViewsCount();
        if (position < headerViewsCount) {
            return false;
        }
        position -= headerViewsCount;
        AdapterItem<UserCloudBookShelfItem, Void> item = adapter.getItem(position);
        UserCloudBookShelfItem dataItem = item.getData();
        if (dataItem == null) {
            return false;
        }
        Book book = dataItem.getBook();
        if (book == null) {
            return false;
        }
        if (StringUtil.isEmpty(book.getBookID())) {
            return false;
        }

        confirmDelete(book.getBookID(), position);
        return true;
    }

    /**
     * Only the OK button leads to deleteBook. Cancel closes the dialog with no change.
     */
    private void confirmDelete(final String bookId, final int position) {
        showChoiceDialog(this, "删除提示", "是否确认删除当前书籍?", null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle bundle) {
                deleteBook(bookId, position);
            }

            @Override
            public void onCancel(Bundle bundle) {

            }
        });
    }

    /**
     * The check task's raw result is cast to Boolean. A null or false result leaves the list
     * unchanged and shows no toast. The progress dialog opens in onPreExecute and closes in
     * onFinally whether or not the task fails.
     */
    private void deleteBook(final String bookId, final int position) {
        BookOnShelfCheckTask task = new BookOnShelfCheckTask(this, bookId) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onDeleteResult((Boolean) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在删除...");
            }

            protected void onDeleteResult(Boolean flag) throws Exception {
                // onSuccess is redirected here, so the base onSuccess still runs exactly once
                // through this call.
                super.onSuccess(flag);
                if (flag == null || flag == false) {
                    return;
                }
                ToastUtil.show(getContext(), "删除成功!");
                removeBookItem(position);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        };
        task.execute();
    }

    /**
     * Takes an adapter index that is already header-adjusted. The category screen is sent
     * CLOUD_BOOK_SHELF_CHANGED so it can update its own counts.
     */
    private void removeBookItem(int position) {
        adapter.delItem(position);
        adapter.notifyDataSetChanged();
        BaseEvent event = new BaseEvent(
                findLocation(UserCloudBookShelfCategoryActivity.class),
                SettingService.CLOUD_BOOK_SHELF_CHANGED);
        SupperApplication.getDefaultMessageSender().sendEvent(event);
        // The shown number never goes below zero: from 1 it shows 0, and from 0 it still shows 0.
        int cc = --bookCount;
        if (cc < 0) {
            cc = 0;
        }
        bookNumText.setText(String.format("共%d本", cc));
    }

    @Override
    public void onTopRefresh() {
        // Reloads page 1 without a progress dialog. A page-1 result clears the adapter, so the
        // refresh replaces the rows instead of duplicating them.
        pageIndex = 1;
        if (categoryType == UserCloudBFCategory.CATEGORY_TYPE.all) {
            loadBooks(pageIndex, false);
        } else {
            loadCategoryBooks(pageIndex, String.valueOf(category.getCategory().getId()), false);
        }
    }

    @Override
    public boolean onBottomRefresh() {
        // Requests the page after the last one that loaded. It returns true whenever the adapter
        // exists, even if the loader then returns early because a load is in flight.
        if (adapter != null) {
            if (categoryType == UserCloudBFCategory.CATEGORY_TYPE.all) {
                loadBooks(pageIndex + 1, false);
            } else {
                loadCategoryBooks(pageIndex + 1, String.valueOf(category.getCategory().getId()), false);
            }

            return true;
        }

        return false;

    }

    /**
     * Category loader, used for every type except "all". The categoryId is passed as a string of
     * the category's numeric id.
     */
    private void loadCategoryBooks(int index, final String categoryId, final boolean showProgress) {
        if (loading) {
            return;
        }
        loading = true;
        CloudBookShelfListTask task = new CloudBookShelfListTask(this, index, categoryId) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                onListLoaded((List) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showProgress) {
                    showProgressDialog("正在加载分类书籍...");
                }

            }

            protected void onListLoaded(List<UserCloudBookShelfItem> listData) throws Exception {
                super.onSuccess(listData);
                if (listData == null || listData.size() == 0) {
                    return;
                }

                // Takes the page number from the task, so the next bottom refresh continues from
                // the page that actually arrived.
                pageIndex = getPage();
                // On page 1 the status map is taken first and the old rows are cleared, then the
                // new rows are appended.
                if (getPage() == 1) {
                    completedBookIds = getStatusMap();
                    adapter.clearItems();
                }

                for (UserCloudBookShelfItem item : listData) {
                    adapter.addItem(item, null, itemStateListener);
                }

                // Here the list is redrawn only when rows arrived. The page loader instead redraws
                // in onFinally.
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (showProgress) {
                    closeProgressDialog();
                }
                // Both indicators are completed because either a top or a bottom refresh may have
                // started this load.
                bookListView.setBottomRefreshComplete();
                bookListView.setTopRefreshComplete();
                loading = false;
            }
        };
        task.execute();
    }

    private void loadBooks(int index, final boolean showProgress) {
        if (loading) {
            return;
        }
        loading = true;
        // Loader for the "all" type. Its cache is cleared in onDestroy.
        CloudBookShelfPageTask task = new CloudBookShelfPageTask(this, index, index == 1 ? true : false) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                onPageLoaded((List) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showProgress) {
                    showProgressDialog("正在加载数据...");
                }

            }

            protected void onPageLoaded(List<UserCloudBookShelfItem> pageData) throws Exception {
                super.onSuccess(pageData);
                if (pageData == null || pageData.size() == 0) {
                    return;
                }

                pageIndex = getPage();
                if (getPage() == 1) {
                    completedBookIds = getStatusMap();
                    adapter.clearItems();
                }

                for (UserCloudBookShelfItem item : pageData) {
                    adapter.addItem(item, null, itemStateListener);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (showProgress) {
                    closeProgressDialog();
                }
                // Redrawing in onFinally refreshes the list even when the page was empty or the
                // task failed.
                adapter.notifyDataSetChanged();
                bookListView.setBottomRefreshComplete();
                bookListView.setTopRefreshComplete();
                loading = false;
            }
        };
        task.execute();
    }

    /**
     * The watcher is removed from TaskService so the destroyed activity gets no more download
     * callbacks. The static map and page cache are emptied because they outlive this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
        CloudBookShelfPageTask.clearCache();
        if (completedBookIds != null) {
            completedBookIds.clear();
        }
        if (downloadWatcher != null) {
            TaskService.removeWatcher(downloadWatcher);
        }
    }

    /**
     * Static class holding only a weak reference, so queued downloads do not keep the activity
     * alive. Every created task id is kept in taskIds and returned from getTaskIdList.
     */
    private static class DownloadWatcher implements IWatcherCallback {
        WeakReference<UserCloudBookShelfActivity> activityRef = null;

        List<String> taskIds = new ArrayList<>();

        public DownloadWatcher(UserCloudBookShelfActivity activity) {
            this.activityRef = new WeakReference<UserCloudBookShelfActivity>(activity);
        }

        @Override
        public void onCreated(Task task) {
            if (task != null) {
                taskIds.add(task.getId());
            }
            // The toast is posted through postRunOnUi, and the task's name travels as the UITask
            // data read back with getData.
            SupperApplication.getInstance().postRunOnUi(new UITask(SupperApplication.getInstance(), task.getName()) {
                @Override
                public void run() {
                    String bn = (String) this.getData();
                    ToastUtil.show(SupperApplication.getInstance(), bn + "已加入到下载队列!");
                }
            });

        }

        @Override
        public void onProgressUpdate(String taskId, Task.Progress progress) {

        }

        @Override
        public void onSuccess(String taskId, Object result) {
            // The Book result is not read. The id passed on, and later stored in completedBookIds,
            // is this callback's task id.
            onBookReady(taskId, (Book) result);
        }

        @Override
        public void onError(String taskId, Throwable err) {

        }

        @Override
        public void onCanceled(String taskId) {

        }

        @Override
        public void onStatusChanged(String taskId, Task task, Task.Status oldStatus,
                                    Task.Status currStatus) {

        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public List<String> getTaskIdList() {
            return taskIds;
        }

        @Override
        public TaskType getTaskType() {
            return TaskType.download;
        }

        @Override
        public boolean isDisabled() {
            // Reports the watcher disabled once the activity has been collected or reports itself
            // destroyed.
            UserCloudBookShelfActivity act = this.activityRef.get();
            if (act != null) {
                return act.isSelfDestoryed();
            }
            return true;
        }

        public void onBookReady(String bookId, Book book) {
            UserCloudBookShelfActivity act = this.activityRef.get();
            if (act != null) {
                // Type 1 marks a completion that came from the download queue.
                act.sendBookMessage(bookId, 1);
            }
        }
    }


    private void downloadBook(final Book book) {
        BookSaveTask task = new BookSaveTask(this, book, false) {
            @Override
            protected void onSuccess(Boolean o) throws Exception {
                onSaveResult(o);
            }

            protected void onSaveResult(Boolean flag) throws Exception {
                super.onSuccess(flag);
                ToastUtil.show(getContext(), "下载完成,已经放入书架");
                BookShelfFragment.sendRefreshEvent();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        };
        task.execute();
    }

    @Override
    public void executeMessage(Message message) {
        // Base handling runs first, then this activity's own message handling.
        super.executeMessage(message);
        handleMessage(message);
    }

    // what == 1: finished by the download queue; every message marks the book id as downloaded
    private void handleMessage(Message message) {
        // Type 2 comes from downloadBookWithDialog, which has already shown its toast and
        // refreshed the shelf itself, so only type 1 gets them here.
        if (message.what == 1) {
            ToastUtil.show(UserCloudBookShelfActivity.this, "下载完成,已放入书架!");
            BookShelfFragment.sendRefreshEvent();
        }
        completedBookIds.put(message.obj.toString(), "");
        adapter.notifyDataSetChanged();
    }

    /**
     * The id travels in obj and the source in what: 1 for the download queue and 2 for the dialog
     * save.
     */
    private void sendBookMessage(final String bookId, int mType) {
        Message message = new Message();
        message.obj = bookId;
        message.what = mType;
        sendMessage(message);
    }

    /**
     * Save task using the two-argument constructor, behind a progress dialog. Only a true result
     * refreshes the shelf, sends a type-2 message and shows the success toast. An exception shows
     * the failure toast, and the dialog closes in onFinally either way.
     */
    private void downloadBookWithDialog(final Context context, final Book book) {
        BookSaveTask task = new BookSaveTask(context, book) {
            @Override
            protected void onSuccess(Boolean o) throws Exception {
                onSaveResult(o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在下载连载书籍");
            }

            protected void onSaveResult(Boolean flag) throws Exception {
                super.onSuccess(flag);
                if (flag == null || flag == false) {
                    return;
                }
                BookShelfFragment.sendRefreshEvent();
                // The book's own id is sent, so handleMessage records it in completedBookIds and
                // redraws the rows.
                sendBookMessage(book.getBookID(), 2);
                ToastUtil.show(getContext(), "下载连载书籍完成");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(getContext(), "下载连载书籍失败");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }

        };
        task.execute();
    }

    /**
     * The watcher is created on first use and reused afterwards, so the task ids of every download
     * started here build up in one list until onDestroy removes it.
     */
    private void startDownloadTask(Book book) {
        if (downloadWatcher == null) {
            downloadWatcher = new DownloadWatcher(this);
        }
        BookDownloadRoboTask.createTask(this, downloadWatcher, book);
    }

    private IWatcherCallback<Book> downloadWatcher = null;

    /**
     * The page is always yun_shu_jia_fen_lei. The id parameter is added only when categoryId is
     * non-empty, which both calls in onCreate satisfy.
     */
    private StatRecord buildStatRecord(StatActionType actionType, String target, String categoryId) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(StatPageType.yun_shu_jia_fen_lei.name());
        if (StringUtil.isNotEmpty(categoryId)) {
            statRecord.addParamForPage("id", categoryId);

        }
        statRecord.setAction(actionType.name());
        statRecord.setTarget(target);
        return statRecord;


    }

}
