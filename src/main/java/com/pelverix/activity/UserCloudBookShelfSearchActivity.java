/*
 * Searches the cloud bookshelf by book title and lets the user open, download or delete the
 * results. A search starts from the button or from the keyboard's search key, which clicks the
 * button; it runs a CloudBookShelfTask and refills the adapter, or shows an empty view when
 * nothing matches. A change in a row's state starts a download: books with write status 0 go
 * through BookDownloadRoboTask and are followed by downloadWatcher, and other books go through the
 * serial-book download and are then saved locally. Both paths report through sendBookMessage, and
 * executeMessage records the id in the static completedBookIds map shared with
 * UserCloudBookShelfActivity, then redraws. A long press deletes after confirmation and sends an
 * event so the category screen reloads.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.CloudBookShelfAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.UserCloudBookShelfItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.CloudBookShelfTask;
import com.pelverix.task.BookOnShelfCheckTask;
import com.pelverix.task.BookSaveTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 用户云书架搜索
 */
public class UserCloudBookShelfSearchActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener {
    @InjectView(R.id.iv_user_cloud_bf_back)
    ImageView backView;
    @InjectView(R.id.edi_user_cloud_bf_key_word)
    EditText keywordEdit;
    @InjectView(R.id.iv_user_cloud_bf_search)
    ImageView searchView;
    @InjectView(R.id.list_user_cloud_bf_result)
    ListView resultList;
    @InjectView(R.id.iv_user_cloud_bf_delete_content)
    ImageView clearView;
    @InjectView(R.id.layout_reader_search_init_layout)
    LinearLayout initLayout;
    @InjectView(R.id.list_user_cloud_search_root_layout)
    RelativeLayout rootLayout;
    /**
     * Row positions from clicks and long presses index straight into this adapter, including the
     * position later passed to removeItem.
     */
    CloudBookShelfAdapter adapter;
    /**
     * Shows the clear button only while the field has text, and it only changes visibility when
     * the state actually flips.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtil.isEmpty(keywordEdit.getText().toString())) {
                if (clearView.getVisibility() == View.VISIBLE) {
                    clearView.setVisibility(View.GONE);
                }
            } else {
                if (clearView.getVisibility() == View.GONE) {
                    clearView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public static Intent newIntent(Context context) {
        return new Intent(context, UserCloudBookShelfSearchActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_cloud_bf_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        resultList.setOnItemClickListener(this);
        resultList.setOnItemLongClickListener(this);
        clearView.setOnClickListener(this);
        // The watcher and editor listener are attached after injection, so typing toggles the
        // clear button and the keyboard's search key starts a search.
        keywordEdit.addTextChangedListener(textWatcher);
        keywordEdit.setOnEditorActionListener(this);
        adapter = new CloudBookShelfAdapter(this);
        resultList.setAdapter(adapter);
        // Ripple feedback needs API 21, so older devices skip it.
        if (PlatformUtil.isAtLeastLollipop()) {
            setBackClickRipple(backView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == clearView) {
            // Empties the field, hides the clear button and closes the keyboard; it does not touch
            // the current results.
            keywordEdit.setText("");
            clearView.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
        } else if (v == searchView) {
            // The search button always searches with the loading dialog shown.
            startSearch(true);
        }
    }

    /**
     * An empty keyword only shows a toast and sends no request. Otherwise it hides the initial
     * layout and the keyboard, then searches.
     */
    private void startSearch(boolean showLdg) {
        String keyWord = keywordEdit.getText().toString();
        if (StringUtil.isEmpty(keyWord)) {
            ToastUtil.show(this, "请输入书名!");
        } else {
            initLayout.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);//强制隐藏键盘
            search(keyWord, showLdg);
        }
    }

    /**
     * @param key         书名
     * @param showLoading true时显示ldg
     */
    private void search(String key, boolean showLoading) {
        // Each call starts a new task, and its result replaces whatever the adapter held before.
        new CloudBookShelfTask(this, key) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((List<UserCloudBookShelfItem>) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showLoading) {
                    UserCloudBookShelfSearchActivity.this.showProgressDialog("正在搜索...");
                }
            }

            protected void handleResult(List<UserCloudBookShelfItem> bookShelfItems) throws Exception {
                super.onSuccess(bookShelfItems);
                // The list is cleared before the result is checked, so an empty or null result
                // leaves no old rows behind.
                adapter.clearItems();
                if (bookShelfItems == null || bookShelfItems.size() == 0) {
                    //没数据
                    UserCloudBookShelfSearchActivity.this.setEmptyViewParam(R.drawable.without_icon_all_search, "没有相关书籍", "试试修改搜索词", false);
                    UserCloudBookShelfSearchActivity.this.addEmptyView(rootLayout);
                    resultList.setVisibility(View.GONE);
                } else {
                    // completedBookIds is filled from getReadStatusMap only when it is null or
                    // empty, so ids already added by download messages are kept.
                    if (UserCloudBookShelfActivity.completedBookIds == null || UserCloudBookShelfActivity.completedBookIds.size() == 0) {
                        UserCloudBookShelfActivity.completedBookIds = getReadStatusMap();
                    }
                    // Removes any empty view left from an earlier search that found nothing.
                    UserCloudBookShelfSearchActivity.this.removeEmptyView();
                    resultList.setVisibility(View.VISIBLE);
                    for (UserCloudBookShelfItem item : bookShelfItems) {
                        // Each row gets itemStateListener, which is how a row's state change turns
                        // into a download.
                        adapter.addItem(item, null, itemStateListener);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Notifying in onFinally redraws the list on failure too; the dialog is closed
                // only if this search showed one.
                adapter.notifyDataSetChanged();
                if (showLoading) {
                    UserCloudBookShelfSearchActivity.this.closeProgressDialog();
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the book's details and passes this class's simple name as the source; rows without
        // data or a book are ignored.
        if (position >= 0 && position <= adapter.getCount()) {
            UserCloudBookShelfItem st = adapter.getItem(position).getData();
            if (st != null) {
                Book book = st.getBook();
                if (book != null) {

                    startActivity(BookDetailsActivity.newIntentFromSource(this, book,getClass().getSimpleName()));
                }
            }
        }
    }

    /**
     * 列表项状态变化时下载书籍
     */
    private final OnAdapterItemStateChangeListener<UserCloudBookShelfItem, Void> itemStateListener = new OnAdapterItemStateChangeListener<UserCloudBookShelfItem, Void>() {
        // targetState is ignored. Write status 0 sends the book to startDownload, and any other
        // value sends it to downloadSerialBook.
        @Override
        public void onStateChanged(AdapterItem<UserCloudBookShelfItem, Void> entityAdapterItem, View view, int... targetState) {
            UserCloudBookShelfItem st = entityAdapterItem.getData();
            if (st != null) {
                Book book = st.getBook();
                if (book != null) {
                    if (book.getWritestatus() == 0) {
                        startDownload(book);
                    } else {
                        downloadSerialBook(UserCloudBookShelfSearchActivity.this, book);
                    }
                }
            }
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false, leaving the press unconsumed, when the row, its book or the book id is
        // missing. It returns true once the confirm dialog is shown.
        if (position >= 0 && position <= adapter.getCount()) {
            UserCloudBookShelfItem st = adapter.getItem(position).getData();
            if (st == null) {
                return false;
            }
            Book book = st.getBook();
            if (book == null) {
                return false;
            }
            if (StringUtil.isEmpty(book.getBookID())) {
                return false;
            }
            confirmDelete(book.getBookID(), position);
            return true;
        }
        return false;
    }

    /**
     * 删除书籍
     */
    private void confirmDelete(final String bookId, final int position) {
        // Only OK goes on to deleteBook; Cancel does nothing.
        SupperActivity.showChoiceDialog(this, "删除提示", "是否确认删除当前书籍?", null,
                new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle bundle) {
                        deleteBook(bookId, position);
                    }

                    @Override
                    public void onCancel(Bundle bundle) {

                    }
                });
    }

    private void deleteBook(String bookId, int position) {
        // The task is given the book id and shows a dialog that onFinally closes. Only a true
        // result removes the row; false or null leaves the list as it is.
        new BookOnShelfCheckTask(this, bookId) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((Boolean) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                UserCloudBookShelfSearchActivity.this.showProgressDialog("正在删除...");
            }

            protected void handleResult(Boolean result) throws Exception {
                super.onSuccess(result);
                if (result != null) {
                    if (result) {
                        ToastUtil.show(getContext(), "删除成功!");
                        // Uses the position captured at the long press to pick the row to remove.
                        UserCloudBookShelfSearchActivity.this.removeItem(position);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                UserCloudBookShelfSearchActivity.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 删除页面上的item
     */
    private void removeItem(int position) {
        adapter.delItem(position);
        adapter.notifyDataSetChanged();
        //通知云书架
        BaseEvent event = new BaseEvent(findLocation(UserCloudBookShelfCategoryActivity.class), SettingService.EVENT_CLOUD_BOOKSHELF_CHANGED);
        SupperApplication.getDefaultMessageSender().sendEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter and unregisters the download watcher, so task callbacks no longer
        // reach this screen.
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
        if (downloadWatcher!=null){
            TaskService.removeWatcher(downloadWatcher);
        }
        // completedBookIds is static and shared, so it is emptied here and refilled by the next
        // search.
        if (UserCloudBookShelfActivity.completedBookIds != null && UserCloudBookShelfActivity.completedBookIds.size() > 0) {
            UserCloudBookShelfActivity.completedBookIds.clear();
        }
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        onBookMessage(msg);
    }

    private void onBookMessage(Message msg) {
        // msg.obj carries the id given to sendBookMessage. Action 1, from the watcher, shows a
        // toast and refreshes the bookshelf, while action 2 leaves that to saveBook. Either way
        // the id goes into completedBookIds and the rows redraw.
        String bookId = msg.obj.toString();
        if (msg.what == 1) {
            ToastUtil.show(this, "书籍下载完成,已放入书架");
            BookShelfFragment.sendRefreshEvent();
        }
        UserCloudBookShelfActivity.completedBookIds.put(bookId, "");
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a message with the id as obj and the action as what, and hands it to the activity's
     * sendMessage; executeMessage handles it.
     */
    private void sendBookMessage(final String bookId, int action) {
        Message msg = new Message();
        msg.obj = bookId;
        msg.what = action;
        this.sendMessage(msg);
    }

    /**
     * 保存到本地
     */
    private void saveBook(Book book) {
        // Saves the book with the flag false. Any success shows the done toast and refreshes the
        // bookshelf, whatever the Boolean value is.
        new BookSaveTask(this, book, false) {
            @Override
            protected void onSuccess(Boolean o) throws Exception {
                handleResult(o);
            }

            protected void handleResult(Boolean result) throws Exception {
                super.onSuccess(result);
                ToastUtil.show(getContext(), "下载完成,已经放入书架");
                BookShelfFragment.sendRefreshEvent();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        }.execute();
    }

    /**
     * 下载连载书籍
     *
     * @param context 上下文
     * @param book    书
     */
    private void downloadSerialBook(Context context, Book book) {
        // Passes two empty strings as the extra arguments. Success records the book, then saves it
        // locally, while a failure shows a toast after the base handling.
        new DownloadOnLineFreeBookTask(context, book, "", "") {
            @Override
            protected void onSuccess(Boolean o) throws Exception {
                handleResult(o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                UserCloudBookShelfSearchActivity.this.showProgressDialog("正在下载连载书籍");
            }

            protected void handleResult(Boolean result) throws Exception {
                super.onSuccess(result);
                // Sends action 2 first so the row is marked, then starts the save, which shows its
                // own toast.
                UserCloudBookShelfSearchActivity.this.sendBookMessage(getBook().getBookID(), 2);
                UserCloudBookShelfSearchActivity.this.saveBook(getBook());
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(getContext(), "下载连载书籍失败");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                UserCloudBookShelfSearchActivity.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 创建书籍下载任务
     */
    private void startDownload(Book book) {
        // Passes downloadWatcher so the task's created and success callbacks come back to this
        // screen.
        BookDownloadRoboTask.createTask(this,downloadWatcher,book);
    }

    /**
     * 监听任务状态
     */
    private IWatcherCallback<Book> downloadWatcher = new IWatcherCallback<Book>() {
        // Collects the ids of tasks created for this watcher and returns them from getTaskIdList.
        List<String> taskIds=new ArrayList<>();
        @Override
        public void onSuccess(String taskId, Book data) {
            onDownloaded(taskId, data);
        }

        public void onDownloaded(String taskId, Book data) {
            // Sends action 1 with the task id as the message object.
            UserCloudBookShelfSearchActivity.this.sendBookMessage(taskId, 1);
        }

        @Override
        public void onError(String msg, Throwable th) {
        }

        @Override
        public void onProgressUpdate(String taskId, Task.Progress progress) {

        }

        @Override
        public void onCanceled(String taskId) {

        }

        @Override
        public void onCreated(Task task) {
            if (task!=null){
                taskIds.add(task.getId());
            }
            // Posts the queued toast through postRunOnUi, with the task name carried as the UITask
            // data.
            UserCloudBookShelfSearchActivity.this.postRunOnUi(new UITask(SupperApplication.getInstance(), task.getName()) {
                @Override
                public void run() {
                    String name = (String) getData();
                    ToastUtil.show(SupperApplication.getInstance(), name + "已加入到下载队列!");
                }
            });
        }

        @Override
        public void onStatusChanged(String taskId, Task newTask, Task.Status oldStatus, Task.Status newStatus) {

        }

        @Override
        public List<String> getTaskIdList() {
            return taskIds;
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public TaskType getTaskType() {
            return TaskType.download;
        }

        @Override
        public boolean isDisabled() {
            // Reports the watcher as disabled once this activity is destroyed.
            return UserCloudBookShelfSearchActivity.this.isSelfDestoryed();
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search key clicks the search button, so it takes the same path with the
        // dialog. The method returns true for every editor action, consuming all of them.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 按下搜索键
            searchView.performClick();
        }
        return true;
    }
}
