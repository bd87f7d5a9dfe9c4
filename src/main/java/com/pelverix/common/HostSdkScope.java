/*
 * Bridges calls from a page's host_sdk JavaScript object to native screens and background tasks.
 * Each public static method takes the calling WebView and uses its Context to start an activity or
 * to run one or more tasks. Results go back to the page through onJsCallback, which evaluates
 * host_sdk.errorCallback, successCallback or cancelCallback with an escaped message. Two static
 * maps carry state between calls. jsMap holds the page's source type, its current URL and any
 * share parameters, which most launchers copy into the intent they start; downLoadMap tracks
 * per-book download outcomes so checkCallbackJs answers only once every book has a status. Book
 * flows chain tasks in a fixed order (local lookup, remote lookup, then download, import or save),
 * and each step starts from the previous step's success handler.
 */
package com.pelverix.common;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.webkit.WebView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.TaskType;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.PersonalityRecommendCustomActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.ShareHelper;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.TempToken;
import com.pelverix.service.SettingService;
import com.pelverix.task.AddBookGroupTask;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.BookGroupLoadTask;
import com.pelverix.task.BookImportTask;
import com.pelverix.task.BookLookupTask;
import com.pelverix.task.BookSaveTask;
import com.pelverix.task.LoadBookMapTask;
import com.pelverix.task.TempTokenTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.SkinColors;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import api.ApiClient;
import api.UmengConfigService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * the host_sdk.js api
 */
public class HostSdkScope {

    /**
     * Intent extra key under which launchers pass the current page URL, taken from getUrlH5, to
     * the screen they open.
     */
    public static final String PARENT_URL_H5 = "PARENT_URL_H5";

    private static final String TAG = HostSdkScope.class.getSimpleName();

    /**
     * Per-book download status shared by handleDownloadBook, downloadOnlineBook, DownloadWatcher
     * and checkCallbackJs: an empty value is pending, "true" is success and "false" is failure.
     * The map is static and handleDownloadBook clears it at its start, so overlapping download
     * requests share one status table.
     */
    private static Map<String, String> downLoadMap = new HashMap<String, String>();

    /**
     * Set by recharge, login, getVip and openUserCategory to the matching constant when each opens
     * its native screen; it starts as none.
     */
    public static PUSH_TYPE mType = PUSH_TYPE.none;

    public enum PUSH_TYPE {
        none, login, recharge, vip, custom_category;
    }

    /**
     * Maps resultCode to a page callback: 0 calls errorCallback, 1 calls successCallback and -1
     * calls cancelCallback. Any other code is dropped without touching the page. The message is
     * escaped and wrapped in single quotes, so for the message it's the page runs
     * host_sdk.successCallback('it\'s').
     */
    public static void onJsCallback(WebView view, int resultCode, String message) {
        switch (resultCode) {
        case 0:
            view.loadUrl("javascript:host_sdk.errorCallback('" + escapeJs(message) + "')");
            break;
        case 1:
            view.loadUrl("javascript:host_sdk.successCallback('" + escapeJs(message) + "')");
            break;
        case -1:
            view.loadUrl("javascript:host_sdk.cancelCallback('" + escapeJs(message) + "')");
            break;
        default:
            break;
        }
    }

    // Escapes the message for use inside a single-quoted JavaScript string.
    private static String escapeJs(String message) {
        // A null message becomes the bare word null inside the quotes, so the page receives the
        // string 'null' rather than a JavaScript null.
        if (message == null) {
            return "null";
        }
        // Backslashes are doubled first; doing it later would double the backslashes just added
        // for quotes and line breaks. Example: a\b'c becomes a\\b\'c.
        return message.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * An empty id goes straight to errorCallback and starts no task.
     */
    public static void openBook(WebView view, final String bookId) {
        if (StringUtil.isEmpty(bookId)) {
            onJsCallback(view, 0, "书籍信息获取失败(id is null)!");
        } else {
            handOpenBook(view.getContext(), bookId, view);
        }
    }

    /**
     * Looks the book up in the local store first and opens the reader at once when found.
     * Otherwise it fetches the book remotely and runs a download task for each result; that task
     * opens the reader itself. Remote lookup errors are reported to the page, and no path sends a
     * success callback.
     */
    private static void handOpenBook(Context context, final String bookId, final WebView view) {
        List<String> bookList = new ArrayList<String>();
        bookList.add(bookId);
        LoadBookMapTask loadBookMapTask = new LoadBookMapTask(context, bookList) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                // LoadBookMapTask delivers its result as an untyped Object; it is used here as a
                // map keyed by book id.
                Map<String, Book> dbBookMap = (Map<String, Book>) o;
                handleBookMap(dbBookMap);
            }

            protected void handleBookMap(Map<String, Book> dbBookMap) throws Exception {
                // The superclass success handler runs before this method acts on the map, so its
                // own handling of the result is kept.
                super.onSuccess(dbBookMap);
                final String source = getSource();
                SF sf = null;
                if (StringUtil.isNotEmpty(source)) {
                    sf = SF.create(source);
                } else {
                    sf = SF.createNull();
                }
                // A local hit opens the reader with the current page URL attached. A miss, or a
                // null map, falls through to the remote lookup.
                if (dbBookMap != null && dbBookMap.containsKey(bookId)) {
                    BookDetailsActivity.openBookReader(dbBookMap.get(bookId), getContext(), sf, HostSdkScope.getUrlH5());
                } else {
                    // Copied to a final local so the nested anonymous tasks below can capture it.
                    final SF sf1 = sf;
                    BookLookupTask lookupTask = new BookLookupTask(getContext(), bookId) {

                        @Override
                        protected void onSuccess(List<Book> books) throws Exception {
                              handleBooks(books);
                        }

                        protected void handleBooks(List<Book> books) throws Exception {
                            super.onSuccess(books);
                            // A null or empty lookup result does nothing, and no callback reaches
                            // the page in that case.
                            if (books != null && books.size() != 0) {
                                for (Book item1 : books) {
                                    // One download task is created per returned book, with empty
                                    // strings for the last two constructor arguments.
                                    final DownloadOnLineFreeBookTask task = new DownloadOnLineFreeBookTask(getContext(), item1, "", "") {
                                        @Override
                                        protected void onSuccess(Boolean isSuccess) throws Exception{
                                            handleResult(isSuccess);
                                        }

                                        protected void handleResult(Boolean isSuccess) throws Exception{
                                            // The task is marked cancelled before it runs (see
                                            // below), so this branch opens the reader whenever
                                            // success is delivered while that flag is still set.
                                            if (isCancelled()) {
                                                BookDetailsActivity.openBookReader(getBook(), getContext(), sf1);
                                            }
                                        }

                                        @Override
                                        protected void onException(Exception e) throws RuntimeException {
                                            // A book that cannot be downloaded automatically is
                                            // still opened in the reader. Any other error shows a
                                            // retry toast rather than a page callback.
                                            if (e instanceof NotCanAutoDownloadException) {
                                                BookDetailsActivity.openBookReader(getBook(), getContext(), sf1);
                                            } else {
                                                super.onException(e);
                                                ToastUtil.show(getContext(), "打开失败，请点击重试!");
                                            }
                                        }
                                    };
                                    // Set before execute so that handleResult sees isCancelled()
                                    // as true.
                                    task.setCancelled(true);
                                    task.execute();
                                }
                            }
                        }

                        @Override
                        protected void onException(Exception e1) throws RuntimeException {
                            super.onException(e1);
                            // In this chain, only lookup failures reach the page, through
                            // errorCallback with the exception message.
                            onJsCallback(view, 0, e1.getMessage());
                        }

                        @Override
                        protected boolean isOpened() {
                            return false;
                        }
                    };
                    lookupTask.execute();
                }
            }

        };
        loadBookMapTask.execute();
    }

    /**
     * Opens the special list screen for seriesId under the fixed label passed to Special, carrying
     * the page's source type and URL. An empty seriesId gets an error callback instead.
     */
    public static void openBookList(WebView view, String seriesId) {
        if (StringUtil.isEmpty(seriesId)) {
            onJsCallback(view, 0, "书籍信息获取失败(seriesId is null)!");
        } else {
            Context context = view.getContext();
            Intent intent = BookListActivity.createSpecialIntent(context, new Special(seriesId, "专题列表"));
            // The sourceType entry can come from setSource or from setShareParam, because both
            // write the same key in jsMap.
            String typeJs = jsMap.get(SOURCE_TYPE_KEY);
            if (StringUtil.isNotEmpty(typeJs)) {
                SupperActivity.putSfToIntent(SF.create(typeJs), intent);
            }
            intent.putExtra(PARENT_URL_H5, getUrlH5());
            context.startActivity(intent);
        }
    }

    /**
     * An empty searchKey opens the plain search screen; otherwise the key is prefilled. Either way
     * the boolean extra isH5 is set to true.
     */
    public static void searchBook(WebView view, String searchKey) {
        Context context = view.getContext();
        Intent activity = StringUtil.isEmpty(searchKey) ? BookSearchActivity.newIntent(context)
                : BookSearchActivity.newIntentWithKeyWord(context, searchKey);
        activity.putExtra("isH5", true);
        String typeJs = jsMap.get(SOURCE_TYPE_KEY);
        if (StringUtil.isNotEmpty(typeJs)) {
            SupperActivity.putSfToIntent(SF.create(typeJs), activity);
        }
        activity.putExtra(PARENT_URL_H5, getUrlH5());
        context.startActivity(activity);
    }

    /**
     * Opens the plain search screen with the page's source type and URL attached.
     */
    public static void showSearch(WebView view) {
        Context context = view.getContext();
        Intent activity = BookSearchActivity.newIntent(context);
        String typeJs = jsMap.get(SOURCE_TYPE_KEY);
        if (StringUtil.isNotEmpty(typeJs)) {
            SupperActivity.putSfToIntent(SF.create(typeJs), activity);
        }
        activity.putExtra(PARENT_URL_H5, getUrlH5());
        context.startActivity(activity);
    }

	/**
	 * Opens the detail screen by id, passing this class's simple name as the last argument, with
	 * the page URL and source type attached.
	 */
	public static void showBookDetail(WebView view, String bookId) {
        if (StringUtil.isEmpty(bookId)) {
            onJsCallback(view, 0, "show book detail error:bookId is error!");
        } else {
            Context context = view.getContext();
            Intent mIntent = BookDetailsActivity.newIntentById(context, bookId, "", HostSdkScope.class.getSimpleName());
            mIntent.putExtra(PARENT_URL_H5, getUrlH5());
            String typeJs = jsMap.get(SOURCE_TYPE_KEY);
            if (StringUtil.isNotEmpty(typeJs)) {
                SupperActivity.putSfToIntent(SF.create(typeJs), mIntent);
            }
            context.startActivity(mIntent);
        }
    }

	/**
	 * Records recharge in mType first. It then tries the platform pay screen when the context is
	 * an Activity, and a true result from PlatformUtil.startPayActivity ends the call. A false
	 * result or a non-Activity context opens R1Activity with the page URL instead.
	 */
	public static void recharge(WebView view) {
        mType = PUSH_TYPE.recharge;
        Context context = view.getContext();
        if (context instanceof Activity && PlatformUtil.startPayActivity((Activity) context, -1, context.getClass().getName())) {
        } else {
            Intent intent = new Intent(context, R1Activity.class);
            intent.putExtra(PARENT_URL_H5, getUrlH5());
            context.startActivity(intent);
        }
    }

	/**
	 * mType is set after startActivity here, so if startActivity throws, mType keeps its previous
	 * value.
	 */
	public static void login(WebView view) {
        Context context = view.getContext();
        Intent intent = LoginActivityNew.getLoginIntent(context);
        intent.putExtra(PARENT_URL_H5, getUrlH5());
        context.startActivity(intent);
        mType = PUSH_TYPE.login;
    }

	public static void openPage(WebView view, String url) {
    }

    /**
     * Finishes the hosting activity; a WebView whose context is not an Activity makes the cast
     * throw ClassCastException.
     */
    public static void exit(WebView view) {
        Context context = view.getContext();
        ((Activity) context).finish();
    }

    /**
     * Stores the flag as text in the static WebViewActivity.canClose, one field shared by every
     * WebViewActivity.
     */
    public static void setCloseable(WebView view, String canClose) {
        WebViewActivity.canClose = canClose;
    }

    /**
     * Converts true to "true" and false to "false" before delegating to the String overload.
     */
    public static void setCloseable(WebView view, boolean canClose) {
        setCloseable(view, String.valueOf(canClose));
    }

    /**
     * Stores the title in the static WebViewActivity.customTitle, where any WebViewActivity can
     * read it.
     */
    public static void setPageInfo(WebView view, String pageName, String title) {
        WebViewActivity.customTitle = title;
    }



    /**
     * Records vip in mType, then opens the VIP screen with the source type and page URL attached.
     */
    public static void getVip(WebView view) {
        Context context = view.getContext();
        mType = PUSH_TYPE.vip;
        Intent intent = VIPZoneActivity.createIntent(context);
        String typeJs = jsMap.get(SOURCE_TYPE_KEY);
        if (StringUtil.isNotEmpty(typeJs)) {
            SupperActivity.putSfToIntent(SF.create(typeJs), intent);
        }
        intent.putExtra(PARENT_URL_H5, getUrlH5());
        context.startActivity(intent);
    }

    /**
     * Opens the custom category screen with the page URL attached, then records custom_category in
     * mType.
     */
    public static void openUserCategory(WebView view) {
        Context context = view.getContext();
        Intent intent = PersonalityRecommendCustomActivity.newIntent(context);
        intent.putExtra(PARENT_URL_H5, getUrlH5());
        context.startActivity(intent);
        mType = PUSH_TYPE.custom_category;
    }

    /**
     * An empty bag id is reported as an error; otherwise the bag is loaded and opened on the
     * shelf.
     */
    public static void openShelfFolder(WebView view, String bag_id, String bag_name) {
        if (StringUtil.isEmpty(bag_id)) {
            onJsCallback(view, 0, "bagId is null");
        } else {
            handOpenShelfFolder(view, bag_id, bag_name);
        }
    }

    /**
     * Loads the bag by id and name. A missing bag gets an error callback. An existing bag switches
     * the main screen to tab 0 and then sends a shelf-folder event, carrying bag_id and bag_name
     * as extras, to the location that BaseActivity.findLocation returns for BookShelfFragment.
     */
    private static void handOpenShelfFolder(final WebView view, final String bag_id, final String bag_name) {
        BookGroupLoadTask groupLoadTask = new BookGroupLoadTask(view.getContext(), bag_id, bag_name) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                BookGroup group = (BookGroup) o;
                handleGroup(group);
            }

            protected void handleGroup(BookGroup group) throws Exception {
                super.onSuccess(group);
                if (group == null) {
                    onJsCallback(view, 0, "书包不存在");
                } else {
                    Intent intent = MainActivity.createIntentWithTab(getContext(), 0);
                    intent.putExtra(PARENT_URL_H5, getUrlH5());
                    getContext().startActivity(intent);

                    // The event type is SettingService.EVENT_SHELF_FOLDER, and the event is sent
                    // through the application's default message sender.
                    BaseEvent baseEvent = new BaseEvent(BaseActivity.findLocation(BookShelfFragment.class),
                            SettingService.EVENT_SHELF_FOLDER);
                    HashMap<String, String> eventExtra = new HashMap<String, String>();
                    eventExtra.put("bag_id", bag_id);
                    eventExtra.put("bag_name", bag_name);
                    baseEvent.setExtra(eventExtra);
                    SupperApplication.getDefaultMessageSender().sendEvent(baseEvent);
                }
            }
        };
        groupLoadTask.execute();
    }

    /**
     * Needs both a non-empty id list and a bag id before any task starts.
     */
    public static void downloadBookBag(WebView view, String bookIds, String bagName, String bagId) {
        if (StringUtil.isEmpty(bookIds) || StringUtil.isEmpty(bagId)) {
            onJsCallback(view, 0, "bookIds or bagId is null");
        } else {
            handDownloadBookBag(view.getContext(), bookIds, bagName, bagId, view);
        }
    }

    /**
     * Splits bookIds on commas and creates the bag group in MODE_GROUP_ONLY with those ids. It
     * then looks the books up remotely, tags each ONLINE book with the new group id and saves
     * those books to the shelf through addToSelf.
     */
    private static void handDownloadBookBag(Context context, String bookIds, String bagName, String bagId,
            final WebView view) {
        List<String> bookIdList = new ArrayList<String>();
        // Input "12,34" gives [12, 34], and a single id without a comma is added as is. Input ","
        // gives an empty array because split drops trailing empty strings, and the size check
        // below turns that into an error callback.
        if(bookIds.contains(",")) {
        	Collections.addAll(bookIdList, bookIds.split(","));
        }else {
        	bookIdList.add(bookIds);
		}
        if (bookIdList.size() < 1) {
            onJsCallback(view, 0, "数据格式错误");
        } else if (!StringUtil.isEmpty(bagName) && !StringUtil.isEmpty(bagId)) {
            // downloadBookBag has already checked bagId, so in practice this branch depends on
            // bagName being non-empty.
            BookGroup group = new BookGroup();
            group.setGroupName(bagName);
            group.setTagId(bagId);
            AddBookGroupTask addBookGroupTask = new AddBookGroupTask(context, group, AddBookGroupTask.MODE_GROUP_ONLY, bookIdList) {

                @Override
                protected void onSuccess(BookGroup addGroup) throws Exception {
                    handleGroupSaved(addGroup);
                }

                protected void handleGroupSaved(BookGroup addGroup) throws Exception {
                    super.onSuccess(addGroup);
                    if (addGroup == null) {
                        onJsCallback(view, 0, "书包分组创建失败");
                    } else {
                        StringBuilder strBuilder = new StringBuilder();
                        // Joins the task's getBookIds list with ::: for BookLookupTask, so [12,
                        // 34] becomes 12:::34.
                        for (int i = 0; i < getBookIds().size(); i++) {
                            strBuilder.append(getBookIds().get(i));
                            if (i < getBookIds().size() - 1) {
                                strBuilder.append(":::");
                            }
                        }
                        // Captured as a final local so every matching book in the nested lookup
                        // gets the same group id.
                        final int groupId = addGroup.getGroupId();
                        BookLookupTask lookupTask = new BookLookupTask(getContext(), strBuilder.toString()) {
                            @Override
                            protected void onSuccess(List<Book> bookList) throws Exception {
                                handleBooks(bookList);
                            }

                            protected void handleBooks(List<Book> bookList) throws Exception {
                                super.onSuccess(bookList);
                                if (bookList != null && bookList.size() != 0) {
                                    List<Book> downLoadList = new ArrayList<Book>();
                                    for (Book book : bookList) {
                                        // Only ONLINE books are tagged and saved; other types are
                                        // dropped, and if none remain no callback is sent.
                                        if (book.getBookType() == Book.BookType.ONLINE) {
                                            book.setGroupId(groupId);
                                            downLoadList.add(book);
                                        }
                                    }
                                    if (downLoadList.size() > 0) {
                                        addToSelf(getContext(), downLoadList, view);
                                    }
                                } else {
                                    onJsCallback(view, 0, "书籍信息获取失败");
                                }
                            }
                        };
                        lookupTask.execute();
                    }
                }
            };
            addBookGroupTask.execute();

        } else {
            onJsCallback(view, 0, "bagId or bagName is null");
        }

    }

    /**
     * Saves the books to the shelf. The success callback and the shelf refresh run from the task's
     * onFinally hook, not from a success handler.
     */
    private static void addToSelf(Context context, List<Book> downLoadList, final WebView view) {
        if (downLoadList == null || downLoadList.size() == 0) {
            return;
        }
        BookSaveTask task = new BookSaveTask(context, downLoadList) {

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                onJsCallback(view, 1, "下载成功");
                BookShelfFragment.sendRefreshEvent();
            }
        };
        task.execute();
    }

    /**
     * An empty id list is reported as an error; otherwise the ids are split and checked against
     * the local store.
     */
    public static void downloadBook(WebView view, String bookIds) {
        if (StringUtil.isEmpty(bookIds)) {
            onJsCallback(view, 0, "bookIds is null");
        } else {
            handleDownloadBook(view.getContext(), bookIds, view);
        }
    }

    /**
     * Splits the ids on commas and marks the ids already in the local store as done. The remaining
     * ids go to remote lookup and download. downLoadMap is reset here and seeded with every
     * requested id so that checkCallbackJs can tell when all of them have a result.
     */
    private static void handleDownloadBook(Context context, String bookIds, final WebView view) {
        final List<String> strBid = new ArrayList<String>();
        if(bookIds.contains(",")) {
        	Collections.addAll(strBid, bookIds.split(","));
        }else {
        	strBid.add(bookIds);
		}
        if (strBid.size() < 1) {
            onJsCallback(view, 0, "数据格式错误!");
        } else {
            LoadBookMapTask bookMapTask = new LoadBookMapTask(context, strBid) {

                @Override
                protected void onSuccess(Object o) throws Exception {
                    Map<String, Book> bookMap = (Map<String, Book>) o;
                    handleBookMap(bookMap);
                }

                protected void handleBookMap(Map<String, Book> bookMap) throws Exception {
                    super.onSuccess(bookMap);
                    // Example: ids [1, 2, 3] with only 2 stored locally give downLoadMap {1:"",
                    // 2:"true", 3:""} and canDownloadIds [1, 3].
                    List<String> canDownloadIds = new ArrayList<String>();
                    // Clearing drops the statuses of any earlier request before this request's ids
                    // are seeded.
                    downLoadMap.clear();
                    for (String id : getBookIdList()) {
                        // A null map treats every id as needing download.
                        if (bookMap != null && bookMap.containsKey(id)) {
                            downLoadMap.put(id, "true");
                            continue;
                        }
                        canDownloadIds.add(id);
                        downLoadMap.put(id, "");
                    }
                    // With nothing left to download, every id is already local. Success is
                    // reported at once as the prefixed, comma-joined id list, in HashMap iteration
                    // order rather than request order.
                    if (canDownloadIds.size() < 1) {
                        if (downLoadMap.size() > 0) {
                            StringBuilder strBuilder = new StringBuilder();
                            strBuilder.append("下载成功：");
                            int i = 0;
                            for (Iterator<String> keys = downLoadMap.keySet().iterator(); keys.hasNext();) {
                                String key = keys.next();
                                strBuilder.append(key);
                                // The comma follows every key except the last, found by comparing
                                // the counter i with the map size.
                                if (i < downLoadMap.size() - 1) {
                                    strBuilder.append(",");
                                }
                                i++;
                            }
                            onJsCallback(view, 1, strBuilder.toString());
                        } else {
                            onJsCallback(view, 0, "无下载书籍");
                        }
                    } else {
                        StringBuilder strBuilder = new StringBuilder();
                        for (int i = 0; i < canDownloadIds.size(); i++) {
                            strBuilder.append(canDownloadIds.get(i));
                            if (i < canDownloadIds.size() - 1) {
                                strBuilder.append(":::");
                            }
                        }
                        // The remaining ids are joined with ::: for a single remote lookup, so [1,
                        // 3] becomes 1:::3.
                        downLoadBooks(getContext(), strBuilder.toString(), view);
                    }
                }
            };
            bookMapTask.execute();
        }
    }

    /**
     * Routes each looked-up book. A writestatus of 0 starts a tracked download whose
     * DownloadWatcher records the result. Other ONLINE books go to one batch import, and books
     * matching neither test get no action here.
     */
    private static void downLoadBooks(Context context, final String bids, final WebView view) {
        BookLookupTask lookupTask = new BookLookupTask(context, bids) {
            @Override
            protected void onSuccess(List<Book> bookList) throws Exception {
                handleBooks(bookList);
            }

            protected void handleBooks(List<Book> bookList) throws Exception {
                super.onSuccess(bookList);
                if (bookList != null && bookList.size() != 0) {
                    List<Book> onliList = new ArrayList<Book>();
                    for (Book book : bookList) {
                        if (book.getWritestatus() == 0) {
                            // Each book gets its own watcher, and createTask receives the
                            // application's default message sender.
                            BookDownloadRoboTask.createTask(SupperApplication.getDefaultMessageSender(),
                                    new DownloadWatcher(view, getContext()), book);
                        } else if (book.getBookType() == Book.BookType.ONLINE) {
                            onliList.add(book);
                        }
                    }
                    if (onliList.size() > 0) {
                        downloadOnlineBook(getContext(), onliList, view);
                    }
                } else {
                    // An empty lookup sends an error while the ids in downLoadMap are still
                    // pending.
                    onJsCallback(view, 0, "书籍信息获取失败!");
                }
            }
        };
        lookupTask.execute();
    }

    /**
     * Imports the online books, refreshes the shelf, merges the task's per-book result map into
     * downLoadMap and then checks whether every book has a status.
     */
    private static void downloadOnlineBook(Context context, List<Book> onlineList, final WebView view) {
        BookImportTask task = new BookImportTask(context, onlineList) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                Integer res = (Integer) o;
                handleImportResult(res);
            }

            protected void handleImportResult(Integer res) throws Exception {
                super.onSuccess(res);
                BookShelfFragment.sendRefreshEvent();
                // putAll overwrites entries for ids present in getResultMap; other ids keep their
                // current status.
                downLoadMap.putAll(getResultMap());
                checkCallbackJs(view);
            }
        };
        task.execute();
    }

    /**
     * Reports only when every value in downLoadMap is non-empty; the first empty value stops the
     * scan and nothing is sent. Once complete, successes go to successCallback and failures to
     * errorCallback, each as a comma-joined list, so a mixed result fires both callbacks. Example:
     * {1:"true", 2:"false", 3:"true"} sends 1,3 (in map order) as success and 2 as error. Values
     * other than true or false count as complete but are not reported.
     */
    private static void checkCallbackJs(WebView view) {
        List<String> successList = new ArrayList<String>();
        List<String> failList = new ArrayList<String>();
        boolean isComplete = true;
        for (String key : downLoadMap.keySet()) {
            String value = downLoadMap.get(key);
            if (StringUtil.isEmpty(value)) {
                isComplete = false;
                break;
            } else if (value.equalsIgnoreCase("true")) {
                successList.add(key);
            } else if (value.equalsIgnoreCase("false")) {
                failList.add(key);
            }
        }
        if (isComplete) {
            if (successList.size() > 0) {
                StringBuilder strBuilder = new StringBuilder();
                for (int i = 0; i < successList.size(); i++) {
                    strBuilder.append(successList.get(i));
                    if (i < successList.size() - 1) {
                        strBuilder.append(",");
                    }
                }
                onJsCallback(view, 1, strBuilder.toString());
            }
            if (failList.size() > 0) {
                StringBuilder strBuilder = new StringBuilder();
                for (int i = 0; i < failList.size(); i++) {
                    strBuilder.append(failList.get(i));
                    if (i < failList.size() - 1) {
                        strBuilder.append(",");
                    }
                }
                onJsCallback(view, 0, strBuilder.toString());
            }
        }
    }

    /**
     * Sets the title bar text when the WebView sits in a WebViewActivity. For any other context,
     * or any failure, the exception is swallowed and nothing happens.
     */
    public static void setViewTitle(WebView view, String title) {
        try {
            WebViewActivity activity = (WebViewActivity) view.getContext();
            activity.titleView.setText(title);
        } catch (Exception e) {
        }
    }

    /**
     * Copies the text through the setText method of android.content.ClipboardManager. It answers
     * success with "1", or error with "0" if anything throws.
     */
    public static void copyText(WebView view, String text) {
        try {
            Context context = view.getContext();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
            onJsCallback(view, 1, "1");
        } catch (Exception e) {
            onJsCallback(view, 0, "0");
        }
    }

    /**
     * Uses UMShareAPI to check whether the SHARE_MEDIA.WEIXIN client is installed. If it is, its
     * launcher activity is started by explicit component in a new task, and the success callback
     * is sent as soon as startActivity returns.
     */
    public static void openWeixin(WebView view) {
        Context context = view.getContext();
        UMShareAPI umShareApi = UMShareAPI.get(context);
        // The cast means a non-Activity context throws here before any callback is sent.
        boolean b = umShareApi.isInstall((Activity) context, SHARE_MEDIA.WEIXIN);
        if (b) {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setComponent(cmp);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            onJsCallback(view, 1, "跳转成功");
        } else {
            onJsCallback(view, 0, "未安装微信客户端");
        }
    }

    /**
     * Replaces the current page with the feedback URL built by getFeedBackUrl; a null view is
     * ignored.
     */
    public static void startLocalFeedBack(WebView view) {
        if (view != null) {
            view.loadUrl(getFeedBackUrl());
        }
    }

    /**
     * Builds the feedback page URL from a base followed by app, device and push parameters. The
     * base is the remote config's feedback prefix when RespURLInfo is available, otherwise the
     * built-in default. userId is added only when a stored user has a non-empty id.
     */
    public static String getFeedBackUrl() {
        String defaultTarget = "https://act.reader.example/feedback/dialog?hostsdk=fullscreen";
        RespURLInfo urlInfo = UmengConfigService.getUrlInfo();
        if (urlInfo != null) {
            // When config exists, its prefix replaces the default without any check on the prefix
            // itself.
            defaultTarget = urlInfo.getFeedbackPre();
        }
        Map<String, String> map = new HashMap<String, String>();
        User user = AppPreferences.getUser();
        String userid = "";
        if (user != null) {
            userid = user.getUserID();
        }
        String versionName = SettingService.getFormattedVersion();
        String deviceId = SettingService.getClientDeviceId();
        String sysVersion = android.os.Build.MODEL;
        String deviceToken = SupperApplication.getPushAgent().getRegistrationId();
        map.put("appid", "android_reader_" + SettingService.getAppType());
        map.put("pushToken", deviceToken);
        map.put("appver", versionName);
        map.put("osver", Build.VERSION.RELEASE);
        map.put("deviceType", sysVersion);
        if (StringUtil.isNotEmpty(userid)) {
            map.put("userId", userid);
        }
        map.put("deviceId", deviceId);
        StringBuilder sb = new StringBuilder("");
        sb.append(defaultTarget);
        // Each key is preceded by ? if the URL built so far has none, else by &. Example: a prefix
        // with no query and the keys appid and appver yields prefix?appid=...&appver=..., while a
        // prefix that already has a query gets & before the first key. Keys follow HashMap order,
        // and values are appended as they are.
        for (String key : map.keySet()) {
            if (sb.toString().contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            sb.append(key).append("=");
            sb.append(map.get(key));
        }
        return sb.toString();
    }

    /**
     * Opens the series detail screen with the page's source type and URL; an empty seriesId gets
     * an error callback.
     */
    public static void openBookListDetail(WebView view, String seriesId) {
        if (StringUtil.isEmpty(seriesId)) {
            onJsCallback(view, 0, "seriesId is null");
        } else {
            Context context = view.getContext();
            Intent intent = SpecialBookDetailsActivity.createIntentWithSeriesId(view.getContext(), seriesId);
            String typeJs = jsMap.get(SOURCE_TYPE_KEY);
            if (StringUtil.isNotEmpty(typeJs)) {
                SupperActivity.putSfToIntent(SF.create(typeJs), intent);
            }
            intent.putExtra(PARENT_URL_H5, getUrlH5());
            context.startActivity(intent);
        }
    }

    /**
     * Runs TempTokenTask and, in its onFinally hook, gathers the generic API parameters plus theme
     * colours, user, device and token fields. They are returned to the page as one JSON object
     * through successCallback, and a serialization failure sends errorCallback instead.
     */
    public static void getInfo(final WebView view) {
        TempTokenTask getTokenTask = new TempTokenTask(view.getContext()) {

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                Map<String, String> commParams = ApiClient.getGenericParams();
                try {
                    int bgColor = SkinColors.getActionBarBg();
                    int titleColor = SkinColors.getActionBarTitleColor();
                    // Colours are ARGB ints. toHexString of an opaque colour such as 0xFF3366CC
                    // gives ff3366cc, and substring(2) drops the alpha byte to leave 3366cc. A
                    // value that is already six hex digits long is kept as is.
                    String bgStr = Integer.toHexString(bgColor);
                    String txtStr = Integer.toHexString(titleColor);
                    if (bgStr.length() != 6) {
                        bgStr = bgStr.substring(2);
                    }
                    if (txtStr.length() != 6) {
                        txtStr = txtStr.substring(2);
                    }
                    commParams.put("bgColor", "#" + bgStr);
                    commParams.put("txtColor", "#" + txtStr);
                } catch (Exception e) {
                    // A colour failure is logged, and the remaining fields are still filled in and
                    // sent.
                    e.printStackTrace();
                }
                // The value is -1 when there is no stored user. With a stored user it becomes "0"
                // when isTempUser is true and "1" otherwise.
                commParams.put("isTempUser", "-1");
                User user = AppPreferences.getUser();
                if (user != null) {
                    commParams.put("userId", user.getUserID());
                    commParams.put("isTempUser", user.isTempUser() ? "0" : "1");
                }
                commParams.put("hobbyId", AppPreferences.getHobbyLastSendTagId() + "");
                String deviceToken = SupperApplication.getPushAgent().getRegistrationId();
                commParams.put("appTypeCode", SettingService.getAppType() + "");
                commParams.put("pushToken", deviceToken);
                commParams.put("version", SettingService.getFormattedVersion());
                commParams.put("osver", Build.VERSION.RELEASE);
                commParams.put("phoneName", Build.MODEL);
                commParams.put("appName", context.getString(R.string.app_name));
                // The token is read from the cache after the task has finished and is left out
                // when none is cached.
                TempToken token = TempTokenTask.getCachedToken();
                if (token != null) {
                    commParams.put("token", token.getToken());
                }
                try {
                    Gson gson = GsonUtil.getGson();
                    String jsonStr = gson.toJson(commParams);
                    onJsCallback(view, 1, jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    onJsCallback(view, 0, "to json error!");
                }
            }
        };
        getTokenTask.execute();
    }

    /**
     * Delegates to share with single spaces for the title, description and page URL. In share's
     * parameter order, this method's title goes into the image URL slot and pageUrl into the page
     * title slot.
     */
    public static void shareImg(WebView view, String title, String pageUrl) {
        share(view, " ", " ", " ", title, pageUrl);
    }

    /**
     * Applies a colour string accepted by Color.parseColor, such as #RRGGBB or #AARRGGBB, to the
     * divider, and also to the status bar on Lollipop and later. Empty input or a
     * non-WebViewActivity context does nothing, and a parse failure is only logged.
     */
    public static void setStatusBarColor(WebView view, String colorStr) {
        if (!StringUtil.isEmpty(colorStr)) {
            if (view.getContext() instanceof WebViewActivity) {
                try {
                    int color = Color.parseColor(colorStr);
                    WebViewActivity webActivity = (WebViewActivity) view.getContext();
                    webActivity.setDividerColor(color);
                    if (PlatformUtil.isAtLeastLollipop()) {
                        webActivity.getWindow().setStatusBarColor(color);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Opens the share panel with the given parameters. The callback's prepare hook sends
     * errorCallback with an empty message, and prepareForMedia sends successCallback with the
     * chosen SHARE_MEDIA name. Both hooks then call releaseAndReset on the helper.
     */
    public static void share(final WebView view, String title, String des, String pageUrl, String imgurl, String pagetitle) {
        ShareHelper shareHelper = new ShareHelper((Activity) view.getContext());
        shareHelper.setShareParams(title, des, pageUrl, imgurl, pagetitle, new ShareCallback() {
            @Override
            public void prepare(ShareHelper shareHelper) {
                onJsCallback(view, 0, "");
                shareHelper.releaseAndReset();
            }

            @Override
            public void prepareForMedia(SHARE_MEDIA shareMedia, ShareHelper shareHelper) {
                onJsCallback(view, 1, shareMedia.name());
                shareHelper.releaseAndReset();
            }
        });
        shareHelper.onShareClicked();
    }

    /**
     * Watches one book download task and records the ids of created tasks. On success or error it
     * posts to the UI thread to write "true" or "false" into downLoadMap and run checkCallbackJs
     * again. The WebView is held through a WeakReference, so a pending download alone does not
     * keep it reachable.
     */
    private static class DownloadWatcher implements IWatcherCallback {

        private WeakReference<WebView> viewRef;
        private Context context;
        List<String> taskIds = new ArrayList<String>();

        public DownloadWatcher(WebView view, Context context) {
            this.viewRef = new WeakReference<WebView>(view);
            this.context = context;
        }

        public void handleDownloaded(final String id, Book book) {
            // The book id travels as the UITask's data and is read back in run, so the map update
            // and the check both happen on the UI thread.
            SupperApplication.getInstance().postRunOnUi(new UITask(context, id) {
                @Override
                public void run() {
                    BookShelfFragment.sendRefreshEvent();
                    String bid = (String) this.getData();
                    downLoadMap.put(bid, "true");
                    // viewRef.get() returns null once the WebView has been garbage-collected.
                    checkCallbackJs(viewRef.get());
                }
            });
        }

        @Override
        public void onCanceled(String id) {
        }

        @Override
        public void onCreated(com.core.sdk.task.Task task) {
            if (task != null) {
                taskIds.add(task.getId());
            }
        }

        @Override
        public void onProgressUpdate(String id, com.core.sdk.task.Task.Progress progress) {
        }

        @Override
        public void onStatusChanged(String id, com.core.sdk.task.Task task, com.core.sdk.task.Task.Status oldStatus,
                com.core.sdk.task.Task.Status newStatus) {

        }

        @Override
        public void onSuccess(String id, Object data) {
            handleDownloaded(id, (Book) data);

        }

        @Override
        public void onError(final String id, Throwable tx) {
            SupperApplication.getInstance().postRunOnUi(new UITask(context, id) {
                @Override
                public void run() {
                    String bid = (String) this.getData();
                    downLoadMap.put(bid, "false");
                    checkCallbackJs(viewRef.get());
                }
            });

        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public List<String> getTaskIdList() {
            return taskIds;
        }

        @Override
        public boolean isDisabled() {
            return false;
        }

        @Override
        public TaskType getTaskType() {
            return TaskType.download;
        }
    }

    /**
     * Passing true stops parent views from intercepting this WebView's touch events, so the page
     * keeps its own scrolling; false allows interception again.
     */
    public static void isH5Scroll(WebView view, boolean isScroll) {
        view.requestDisallowInterceptTouchEvent(isScroll);
    }

    /**
     * Parses url as an intent URI, adds the BROWSABLE category and clears the explicit component
     * and selector. Resolution is then limited to activities that accept browsable intents instead
     * of a named target. Parse or launch failures are only logged.
     */
    public static void loadUrlBySystemBrower(WebView view, String url) {
        try {
            Intent intent = Intent.parseUri(url, 0x1);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent(null);
            intent.setSelector(null);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges a flat JSON object of string pairs into jsMap. An existing entry whose value is "4"
     * or "27" keeps that value, and every other key is added or overwritten. That includes
     * sourceType and CURRENT_URL_KEY, which share the map. Empty or unparseable JSON changes
     * nothing.
     */
    public static void setShareParam(WebView view, String jsonStr) {
        if (StringUtil.isEmpty(jsonStr)) {
            return;
        }
        Map<String, String> map = null;
        try {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Gson gson = GsonUtil.getGson();
            map = gson.fromJson(jsonStr, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (map != null) {
            for (String key : map.keySet()) {
                if (jsMap.containsKey(key)) {
                    String _value = jsMap.get(key);
                    if ("4".equals(_value) || "27".equals(_value)) {
                        continue;
                    }
                }
                jsMap.put(key, map.get(key));
            }
        }
    }

    /**
     * Keys in jsMap for the source type and for the current page URL.
     */
    private static final String SOURCE_TYPE_KEY = "sourceType";
    private static final String CURRENT_URL_KEY = "CURRENT_URL_KEY";

    /**
     * Written by setSource, setUrlH5 and setShareParam and read by getSource, getUrlH5 and several
     * launchers. The four accessors lock on the map itself.
     */
    private static final Map<String, String> jsMap = new HashMap<>();

    public static void setSource(String source) {
        synchronized (jsMap) {
            jsMap.put(SOURCE_TYPE_KEY, source);
        }
    }

    private static String getSource() {
        synchronized (jsMap) {
            return jsMap.get(SOURCE_TYPE_KEY);
        }
    }

    public static void setUrlH5(String url) {
        synchronized (jsMap) {
            jsMap.put(CURRENT_URL_KEY, url);
        }
    }

    private static String getUrlH5() {
        synchronized (jsMap) {
            return jsMap.get(CURRENT_URL_KEY);
        }
    }

    /**
     * Opens the hot-type book list for tagId and title, attaching the source type read through
     * getSource; an empty tagId gets an error callback.
     */
    public static void openBookListByHotType(WebView view, String tagId, String title) {
        if (StringUtil.isEmpty(tagId)) {
            onJsCallback(view, 0, "H5 Exception: tagId is name");
        } else {
            Context context = view.getContext();
            Intent intent = BookListActivity.createHotTypeIntent(context, tagId, title);
            String typeJs = getSource();
            if (StringUtil.isNotEmpty(typeJs)) {
                SupperActivity.putSfToIntent(SF.create(typeJs), intent);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Parses json into a MsgLandModel and passes it to LandUtil.handLand with the WebView's
     * context. Empty input sends an error callback, and a null parse result does nothing.
     */
    public static void handLandFromH5(WebView view, String json) {
        if (StringUtil.isEmpty(json)) {
            onJsCallback(view, 0, "H5 Exception: landInfo is empty");
        } else {
            Gson gson = GsonUtil.getGson();
            MsgLandModel messageLandModel = gson.fromJson(json, new TypeToken<MsgLandModel>() {
            }.getType());
            if (messageLandModel != null) {
                LandUtil.handLand(view.getContext(), messageLandModel);
            }
        }
    }

}
