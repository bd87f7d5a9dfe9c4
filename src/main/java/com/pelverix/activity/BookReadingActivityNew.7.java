package com.pelverix.activity;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import api.BookApi;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ErrorFilter;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.old.BookPageBuilder;
import com.pelverix.core.old.PositionRecordListener;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.StatisticsEvent;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.BookBoughtCheckTask;
import com.pelverix.task.BookChapterCacheTask;
import com.pelverix.task.BuyBookTask;
import com.pelverix.task.ChapterBuyTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.online.BuyedListTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.EventTracker;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.TTSHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import roboguice.inject.InjectView;

import app.resource.ThemeManager;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ErrorFilter, ReaderListener, PositionRecordListener {

    /**
     * Static, so the chapter list outlives a single activity instance; batchDownloadAll() reads it
     * and stops with a toast when it is null or empty.
     */
    private static List<ChapterInfo> chapterList = null;

    // 已购买书列表
    private static volatile HashMap<String, String> buyHistoryMap = null;
    /**
     * Guards creation and replacement of buyHistoryMap, which is static and so shared by every
     * instance of this activity.
     */
    private static final Object buyHistoryLock = new Object();

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    public static final String START_CHAPTER_ID_INDEX_KEY = "start_chapter_id_index";

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.layout_reader_progress_show_index)
    TextView showIndexView;

    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView buyButton;

    @Inject
    ReaderStyleDao bookDao2;

    @Inject
    PageInfoPositionRecordDao pageInfoPositionRecordDao;

    ImageView backgroundImage;

    private volatile TTSHelper ttsHelper;

    private volatile BookDBStatus bookDBStatus;

    private volatile List<OnLineChapterInfo> onlineChapters;

    Bitmap shareBitmap;

    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView;

    @InjectView(R.id.layout_reader_bottom_menu_top_layout)
    View bottomMenuTopLayout;

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    @InjectView(R.id.layout_reader_yuyin_exit)
    View yuyinExitView;

    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton timer30Button;

    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton timer60Button;

    @InjectView(R.id.layout_reader_yuyin_time_90)
    RadioButton yuyinTime90;

    @InjectView(R.id.layout_reader_yuyin_page_next)
    ImageView pageNextButton;

    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup banShiRadioGroup;

    @InjectView(R.id.layout_reader_share_root_layout)
    View shareRootLayout;

    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar progressBarNight;

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartImage;

    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selectionEndImage;

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    // 本地样式布局start--------------------------------------

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;

    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar styleDaySeekBar;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar styleNightSeekBar;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;
    // 本地样式布局end--------------------------------------

    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;

    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View commentsView;

    boolean needRefresh;

    ScheduledExecutorService scheduler;

    ScheduledFuture scheduledFuture;

    String excerptText;

    private String excerptSource;

    @Override
    public void onBookRecordAdded(String text, PageInfoPositionRecord pageInfoPositionRecord) {
        // Action type 1 marks a new note and 2 an updated one. The result comes back under request
        // code 0x0b.
        pageInfoPositionRecord.setActionType(1);
        pageInfoPositionRecord.setCreateTime(System.currentTimeMillis());
        pageInfoPositionRecord.setBookId(getCurBook().getBookID());
        fillBookInfo(pageInfoPositionRecord);
        startActivityForResult(BookNoteAddActivity.newIntent(this, pageInfoPositionRecord), 0x0b);
    }

    /**
     * Does nothing when either the record or the current book is null.
     */
    private void fillBookInfo(PageInfoPositionRecord pageInfoPositionRecord) {
        Book book = getCurBook();
        if (pageInfoPositionRecord != null && book != null) {
            pageInfoPositionRecord.setBookTitle(book.getBookTitle());
            pageInfoPositionRecord.setBookAuthor(book.getBookAuthor());
            pageInfoPositionRecord.setBookCoverUrl(book.getBookCoverURL());
            // A book source of 0 or 1 is stored as "1"; any other source is stored as "0".
            pageInfoPositionRecord.setBookFrom(
                    book.getBookFrom() == 1 ||
                            book.getBookFrom() == 0 ?
                            "1" :
                            "0");
            pageInfoPositionRecord.setBookId(book.getBookID());
            pageInfoPositionRecord.setOpState(0);
            pageInfoPositionRecord.setLastModifyTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onBookRecordUpdated(String text, PageInfoPositionRecord pageInfoPositionRecord) {
        pageInfoPositionRecord.setActionType(2);
        pageInfoPositionRecord.setCreateTime(System.currentTimeMillis());
        pageInfoPositionRecord.setBookId(getCurBook().getBookID());
        fillBookInfo(pageInfoPositionRecord);
        // Saves first, then registers the highlight with the page builder, then redraws the page,
        // so the new highlight appears only after it is stored. Any failure is only printed.
        if (pageInfoPositionRecordDao != null) {
            try {
                pageInfoPositionRecordDao.save(pageInfoPositionRecord);
                BookPageBuilder.addHighlightRecord(pageInfoPositionRecord);
                reloadCurrentPage(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBookOpened(String text) {
        // Blank selections are ignored. A missing network shows a settings dialog instead of
        // opening translation.
        if (text == null || text.trim().length() == 0) {
            return;
        }
        if (!NetworkUtil.isAvailable(this)) {
            showNetWorkDialog("提示", "网络已断开,请设置网络");
            return;
        }
        startActivity(TranslationActivity.createIntent(this, stripMarkup(text)));
    }

    /**
     * Entities, ideographic spaces and the "##p#" marker are deleted, not decoded, so a numeric
     * reference such as "&#20013;" disappears entirely.
     */
    private static String stripMarkup(String xhtml) {
        String str = xhtml.replaceAll("&([.]);", "");
        str = str.replace("&amp;", "");
        str = str.replace("&quot;", "");
        str = str.replace("\\\u201d", "");
        str = str.replaceAll("\u3000", "");
        str = str.replaceAll("##p#", "");
        str = str.replaceAll("&#(\\d+);", "");
        return str;
    }

    /**
     * Load failures are logged and shown as a toast instead of being thrown to the caller.
     */
    private void reloadCurrentPage(boolean isRecalcuatePageHeight) {
        try {
            readerView.loadCurPageInfo(isRecalcuatePageHeight);
        } catch (Exception e) {
            LogUtil.e(tag, "Exception:", e);
            ToastUtil.show(this, "加载当前页失败！");
        }
    }

    /**
     * The first share prepares the share view. Once an excerpt source exists, the card is redrawn
     * with the layout currently checked in the radio group.
     */
    @Override
    public void onBookClosed(String text) {
        this.excerptText = text;
        LogUtil.e(tag, "onShareClick(),text=" + text);
        if (StringUtil.isEmpty(excerptSource)) {
            prepareShare();
        } else {
            showShareCard(banShiRadioGroup.getCheckedRadioButtonId());
        }
    }

    /**
     * The bitmap is recycled, freeing its pixels, so it must not be drawn again after this call.
     */
    private void clearShareView() {
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
        }
        if (shareScrollView.getChildCount() > 0) {
            shareScrollView.removeAllViews();
        }
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
        shareRootLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRecordAdded(PageInfoPositionRecord pageInfoPositionRecord) {
        if (pageInfoPositionRecordDao != null) {
            try {
                // Op state 2 and a fresh modify time are set before saving, so the stored record
                // carries them.
                pageInfoPositionRecord.setOpState(2);
                pageInfoPositionRecord.setLastModifyTime(System.currentTimeMillis());
                pageInfoPositionRecordDao.save(pageInfoPositionRecord);
                reloadCurrentPage(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the network drops during speech, the engine is stopped and released, and any words left
     * in the current page's queue are passed to startSpeaking(). If that fails, the engine is
     * released again. In both cases the field is cleared, so toggleTts() initialises a new engine
     * on the next use.
     */
    @Override
    protected void onNetworkStateChanged(NetWorkEvent event) {
        if (event.isAvailable()) {
            LogUtil.d(tag, "当前网络可用,类型:" + event.getNetWorkType().name());
        } else {
            if (ttsHelper != null && ttsHelper.isSpeaking()) {
                try {
                    ttsHelper.stop();
                    ttsHelper.release();
                    PageInfo pageInfo = readerView.getCurPageInfo();
                    Queue<PageInfoPositionRecord> ttsWords = pageInfo.getQueueText();
                    if (ttsWords != null && ttsWords.size() > 0) {
                        startSpeaking(pageInfo.getQueueText(), true);
                    }
                } catch (Exception e) {
                    try {
                        ttsHelper.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ttsHelper = null;
            }
        }
    }

    private void showReadingMenu() {
        loadInflater();
        View popMenu = inflater.inflate(R.layout.popup_book_reading_menu, null);
        // The width is 5dp converted to pixels, then multiplied by 23. At density 2.0 that is 10 ×
        // 23 = 230px.
        int w = ScreenUtil.dip2px(this, 5.0F) * 23;
        View searchView = popMenu.findViewById(R.id.popup_book_reading_menu_search_tv);
        View shopView = popMenu.findViewById(R.id.popup_book_reading_menu_market_tv);
        View detailView = popMenu.findViewById(R.id.popup_book_reading_menu_book_detail);
        View shareView = popMenu.findViewById(R.id.popup_book_reading_menu_share);
        View bookLayout = popMenu.findViewById(R.id.popup_book_reading_menu_book_layout);
        if (getCurBook().isDownloadBook()) {
            bookLayout.setVisibility(View.VISIBLE);
        } else {
            bookLayout.setVisibility(View.GONE);
        }
        searchView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        detailView.setOnClickListener(this);
        shopView.setOnClickListener(this);
        // Any open popup is closed before the field is replaced, so the old window is not left
        // showing with no reference to it.
        if (mPopupWindow != null) {
            closePopupWindow();
        }
        mPopupWindow = new PopupWindow(popMenu, w, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        // A PopupWindow needs a non-null background, even one with an empty bitmap, for outside
        // touches to dismiss it on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The offset pushes the popup against the right screen edge. With a 1080px screen and a
        // 230px popup, it starts at x = 850.
        int xOffset = SupperApplication.getScreenWidth() - w;
        mPopupWindow.showAsDropDown(bottomMenuTopLayout, xOffset, 0);
        // Dismissing the popup, however it happens, plays the menu animation backwards.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateMenuBackward();
            }
        });
        ThemeManager.getInstance().applyTheme(popMenu);
    }

    /**
     * Runs only for online books with a positive score, and only when the shared purchase history
     * is still empty, so reopening a book does not reload it.
     */
    private void loadBuyHistory() {
        final Book book = getCurBook();
        if (book == null || book.getBookType() != Book.BookType.ONLINE) return;
        if (book.getBookScore() <= 0.0) return;
        if (getBuyHistory() == null || getBuyHistory().size() <= 0) {
            new BuyedListTask(this, book.getBookID(), Request_Type_For_Buyed_List.load_by_auto) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    onBuyedListLoaded((HashMap<String, String>) o);
                }

                @Override
                protected void onBuyedListLoaded(HashMap<String, String> h2) throws Exception {
                    super.onBuyedListLoaded(h2);
                    // After loading, a book sold only as a whole hides its buy button as soon as
                    // any purchase is known.
                    if (getBuyHistory() != null && getBuyHistory().size() > 0) {
                        if (book.isNeedBuyAll()) {
                            setBuyButtonVisible2(false, "loadBuyHistoryByBookId()");
                        }
                    }
                }

                @Override
                protected boolean isOpened() {
                    return false;
                }
            }.execute();
        }
    }

    /**
     * A null map is ignored, so the current history stays as it is rather than being reset.
     */
    public static void setBuyHistory(HashMap<String, String> map) {
        if (map != null) {
            synchronized (buyHistoryLock) {
                buyHistoryMap = map;
            }
        }
    }

    /**
     * Never returns null: the map is created lazily under buyHistoryLock, so callers may put into
     * or query the result directly.
     */
    public static HashMap<String, String> getBuyHistory() {
        synchronized (buyHistoryLock) {
            if (buyHistoryMap == null) {
                buyHistoryMap = new HashMap<String, String>();
            }
            return buyHistoryMap;
        }
    }

    /**
     * An empty or null id is always reported as not bought.
     */
    public static boolean isInBuyHistory(String bookId) {
        return StringUtil.isNotEmpty(bookId) && getBuyHistory() != null && getBuyHistory().containsKey(bookId);
    }

    /**
     * Keys are chapter ids and the value is always an empty string; only membership is read,
     * through isInBuyHistory().
     */
    public static void addToBuyHistory(String chapterId) {
        getBuyHistory().put(chapterId, "");
    }

    /**
     * Clears the shared map in place, so any caller still holding the old reference sees it empty,
     * then drops the reference so the next getBuyHistory() builds a fresh map.
     */
    public static void clearBuyHistory() {
        if (getBuyHistory() != null)
            getBuyHistory().clear();
        buyHistoryMap = null;
    }

    public void setDbStatus(BookDBStatus bookDBStatus) {
        this.bookDBStatus = bookDBStatus;
    }

    private void resetDbStatus() {
        this.bookDBStatus = BookDBStatus.unknow;
    }

    /**
     * Imported books always count as present and non-online books as unknown. Only online books
     * run the cache task, which sets the status twice: once in the background after the
     * availability check, then again from the cache result.
     */
    private void checkDbStatus(Book curBook) {
        if (curBook != null && curBook.isImportedBook()) {
            this.bookDBStatus = BookDBStatus.exists;
            return;
        }
        if (curBook.getBookType() != Book.BookType.ONLINE) {
            this.bookDBStatus = BookDBStatus.unknow;
            return;
        }
        new BookChapterCacheTask(this, curBook) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onResult((Boolean) o);
            }

            @Override
            public Object run() throws Exception {
                return cacheChapters();
            }

            @Override
            public Boolean cacheChapters() throws Exception {
                boolean isAvailable = checkBookAvailable();
                setDbStatus(isAvailable ? BookDBStatus.exists : BookDBStatus.unexists);
                return super.cacheChapters();
            }

            // The cached chapter list is stored before downloadChapters() runs, because that
            // method returns at once on a null or empty list.
            protected void onResult(Boolean result) throws Exception {
                super.onSuccess(result);
                setDbStatus(result ? BookDBStatus.exists : BookDBStatus.unexists);
                onlineChapters = getCachedChapters();
                downloadChapters();
            }
        }.execute();
    }

    /**
     * Starts one download task per cached chapter. A user who is not logged in is passed as an
     * empty id.
     */
    private void downloadChapters() {
        if (onlineChapters == null || onlineChapters.size() == 0) return;
        String _userId = "";
        User user = AppPreferences.getUser();
        if (user != null) _userId = user.getUserID();
        final String userId = _userId;
        Book book = getCurBook();
        for (OnLineChapterInfo onLineChapterInfo : onlineChapters) {
            ChapterDownloadTask.createTask(BaseApplication.getDefaultMessageSender(), null, onLineChapterInfo, userId, book);
        }
    }

    @Override
    protected void batchDownloadAll(String chapterId, final int startIndex, final int downloadOldBook) {
        final Book book = getCurBook();
        if (book == null) {
            return;
        }
        if (chapterList == null || chapterList.size() == 0) {
            ToastUtil.show(this, "章节列表为空");
            return;
        }
        // Only chapters that carry online info are sent to the purchase task; purely local
        // chapters are skipped.
        List<OnLineChapterInfo> chapters = new ArrayList<OnLineChapterInfo>();
        if (chapterList != null && chapterList.size() > 0) {
            for (ChapterInfo info : chapterList) {
                if (info.getOnLineChapterInfo() != null) {
                    chapters.add(info.getOnLineChapterInfo());
                }
            }
        }

        ChapterBuyTask task = new ChapterBuyTask(this, book, chapters, startIndex) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                onResult((Boolean) o);
            }

            @Override
            public Object run(Account account) throws Exception {
                return buyChapters(account);
            }

            @Override
            protected void onPreExecute() throws Exception {
                buyButton.setEnabled(false);
            }

            @Override
            public Boolean buyChapters(Account account) throws Exception {
                // Purchased ids are read from local storage first; only when none are stored is
                // the server asked, and a non-empty answer is merged back into local storage so
                // later purchases skip the request.
                List<String> oldBuyedChapters = DownloadOnLineFreeBookTask.loadBuyedIds(getBookId());
                if (oldBuyedChapters == null || oldBuyedChapters.size() == 0) {
                    BookApi bookApi = new BookApi();
                    try {
                        oldBuyedChapters = bookApi.getPurchasedChapterIds(getBookId(), account.name, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (oldBuyedChapters != null && oldBuyedChapters.size() > 0) {
                        DownloadOnLineFreeBookTask.mergeBuyedIds(oldBuyedChapters, getBookId());
                    }
                }
                // When any chapter was already bought, the purchase starts from index 0 instead of
                // the requested start index.
                if (oldBuyedChapters != null && oldBuyedChapters.size() > 0) {
                    setStartIndex(0);
                }
                return super.buyChapters(account);
            }

            protected void onResult(Boolean result)
                    throws Exception {
                super.onSuccess(result);
                String _userId_String = "";
                User user = AppPreferences.getUser();
                if (user != null) _userId_String = user.getUserID();
                final String userId = _userId_String;
                for (OnLineChapterInfo onLineChapterInfo : getChapters()) {
                    ChapterDownloadTask.createTask(BaseApplication.getDefaultMessageSender(), null, onLineChapterInfo, userId, getBook());
                }
                Map bfdDefaultParamMap = StatisticsEvent.getBfdDefaultParamMap();
                bfdDefaultParamMap.put("pay_gold_num", getStartIndex() + "");
                bfdDefaultParamMap.put("book_id", getBookId());
                if (book != null) {
                    bfdDefaultParamMap.put("book_title", book.getBookTitle());
                }
                EventTracker.trackEventWithLabel(SupperApplication.getInstance(), "书籍购买", "BFD_BOOK_BUY_INFO", bfdDefaultParamMap);
                updateBuyStatus(false);
                // After buying a whole book, or when downloadOldBook is -1, the current position
                // is reopened so the newly bought content is shown. The view's record is preferred
                // and the helper's saved record is the fallback. A null record is still passed on
                // to openRecord().
                if (downloadOldBook == -1 || (book != null && book.isNeedBuyAll())) {
                    ReadRecord currentRecord = null;
                    try {
                        if ((currentRecord = readerView.getCurrentReaderRecord()) == null && readerView.getHelper() != null) {
                            currentRecord = readerView.getHelper().getReadRecord();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    openRecord(currentRecord, false);
                } else {
                    if (downloadOldBook == 1) {

                    } else if (downloadOldBook == 0) {

                    }
                }
                refreshBuyHistory(userId);
                ToastUtil.show(SupperApplication.getInstance(), "购买成功!");
                setBuyButtonVisible2(false, "BatchDownloadAllTask()");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Too few gold coins opens the recharge dialog. Other errors show a full stack
                // trace only when AppContast allows error messages.
                if (e instanceof GoldCoinTooLittleException) {
                    showRechargeDialog();
                } else {
                    if (AppContast.isShowErrMsg()) {
                        showErrorDialog(ExceptionUtil.getStackTrace(e));
                    } else {
                        super.onException(e);
                    }
                }
            }

            // Re-enables the buy button that onPreExecute() disabled, whether the purchase
            // succeeded or failed, so a second purchase cannot start while one is running.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                buyButton.setEnabled(true);
            }
        };

        task.setTargetChapterId(chapterId);
        task.execute();
    }

    /**
     * A file of 10 bytes or fewer counts as not cached, so an empty or truncated chapter file is
     * treated as missing.
     */
    private boolean isChapterCached(OnLineChapterInfo onLineChapterInfo) {
        String fileName = PathUtil.getOnlineBookFile(getCurBook().getBookID(), onLineChapterInfo.getId());
        File file = new File(fileName);
        return file.exists() && file.isFile() && file.length() > 10;
    }

    /**
     * Buys the whole book. On success, the reader reopens at the current position, or at the last
     * saved record when the view has none, and the buy button is hidden.
     */
    @Override
    protected void showTopLayout(int from) {
        Book book = getCurBook();
        if (book == null) return;
        new BuyBookTask(this, book, from) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onResult((Boolean) o);
            }

            protected void onResult(Boolean result) throws Exception {
                if (!result) {
                    ToastUtil.show(getContext(), "购买失败");
                } else {

                    String userId = getUser().getUserID();
                    BookDetailsActivity.reportBuySuccess(BookReadingActivityNew.this.getApplicationContext(), userId, getPrice(), getBook().getBookScore(), getBookID());
                    ReadRecord readRecord = readerView != null ? readerView.getCurrentReaderRecord() : null;
                    if (readRecord == null) {
                        readRecord = loadLastReadRecord();
                    }
                    refreshBuyHistory(userId);
                    openRecord(readRecord, false);
                    setBuyButtonVisible2(false, "procressBuyBookForOld()");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A cancelled account operation ends silently, with no dialog or toast.
                if (!(e instanceof OperationCanceledException)) {
                    if (e instanceof GoldCoinTooLittleException) {
                        showRechargeDialog();
                    } else {
                        super.onException(e);
                    }
                }
            }
        }.execute();
    }

    private void checkIsBought(String userId) {
        new BookBoughtCheckTask(this, userId) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                onResult((Boolean) o);
            }

            // A VIP book hides the buy button whenever the stored VIP free time is positive,
            // whatever the check returned. A null result counts as not bought.
            protected void onResult(Boolean result) throws Exception {
                Book book = getCurBook();
                if (book != null && book.isVip()) {
                    VipInfo vipInfo = AppPreferences.getVipInfo();
                    if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                        setBuyButtonVisible2(false, "checkIsBuyedForOld()");
                        return;
                    }
                }
                if (result != null && result) {
                    setBuyButtonVisible2(false, "checkIsBuyedForOld()");
                } else {
                    setBuyButtonVisible2(true, "checkIsBuyedForOld()");
                }
            }

        }.execute();
    }

    /**
     * Without a speech engine installed, only the download dialog is shown. A missing or
     * uninitialised helper is created fresh, and a paused one resumes. The speech UI is refreshed
     * in every case except the download dialog.
     */
    private void toggleTts() {
        if (!isSpeechServiceInstalled()) {
            TTSHelper.showDownloadDialog(this);
            return;
        }
        if (ttsHelper == null || !ttsHelper.isInitialized()) {
            initSpeech((LinkedBlockingQueue) null);
        } else {
            if (ttsHelper != null && !ttsHelper.isSpeaking())
                resumeSpeaking();
        }
        updateSpeechUi();
    }

    /**
     * Holds the adapter weakly, so pending messages do not keep it alive. If the adapter was null
     * or has been collected, every message is ignored.
     */
    public static class SearchResultCallback extends Handler {

        private WeakReference<SearchResultAdapter> adapterRef = null;

        public SearchResultCallback(SearchResultAdapter adapter) {
            if (adapter != null) {
                this.adapterRef = new WeakReference<>(adapter);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (adapterRef != null && adapterRef.get() != null) {
                SearchResultAdapter adapter = adapterRef.get();
                // Only the search-result code is handled; the item is appended and the list
                // refreshed right away. Every other code is dropped.
                switch (msg.what) {
                    // a search result to append to the list
                    case 1380095568:
                        adapter.addItem((ReglexUtil.SearchResult) msg.obj, null);
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
