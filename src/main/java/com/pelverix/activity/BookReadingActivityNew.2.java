package com.pelverix.activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ErrorFilter;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.PositionRecordListener;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.exception.BookFileNotFoundException;
import com.pelverix.exception.EpubNeedBuyException;
import com.pelverix.exception.ErrorCode;
import com.pelverix.exception.LoadChapterException;
import com.pelverix.exception.MyNetworkOnMainThreadException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookLoadTask;
import com.pelverix.task.ReadRecordLoadTask;
import com.pelverix.task.SingleBookTask;
import com.pelverix.task.online.ChapterListLoadTask;
import com.pelverix.task.pv.AddDGTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.widget.BatteryView;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

import roboguice.inject.InjectView;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, ErrorFilter, ReaderListener, PositionRecordListener {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    private int statusBarHeight = 0;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;
    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar progressBarNight;

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar styleDaySeekBar;
    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar styleNightSeekBar;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;
    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;
    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMoreIv;

    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View     commentsView;

    private final AtomicLong pendingChapterIndex;

    private AtomicBoolean autoPlayFlag;

    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView      bottomMenuTitle;

    private volatile PageInfo curPageInfo;

    private long screenOffTimeout;

    private ReadRecord lastReadRecord;

    @Inject
    ReadRecordDao bookDao;

    @Inject
    ReaderStyleDao bookDao2;

    private final AtomicLong lastAutoDownloadTime;

    private boolean clockEnabled;

    private volatile int idleCount;

    @InjectView(R.id.act_book_reading_battery_tv)
    BatteryView batteryView;
    @InjectView(R.id.act_book_reading_cur_time_tv)
    TextView     curTimeTv;
    @InjectView(R.id.act_book_reading_grobal_progress_tv)
    TextView     globalProgressView;
    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView     buyButton;

    @InjectView(R.id.layout_reader_share_top_close_iv)
    View     shareTopCloseView;
    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView     shareScrollView;

    TextView shareTitleView;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar   yuyinSeekBarDay;

    @InjectView(R.id.layout_reader_yuyin_speaker_more)
    View more_speaks;

    @InjectView(R.id.layout_reader_yuyin_time_90)
    RadioButton yuyinTime90;
    @InjectView(R.id.layout_reader_yuyin_speaker_1)
    TextView  yuyinSpeaker1;
    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;
    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;
    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;
    private static volatile ReaderStyle readerStyle=null;
    private volatile PageInfo ttsPageInfo;
    private volatile TTSHelper ttsHelper;

    ScheduledExecutorService scheduledExecutor;

    public static class SearchResultCallback extends Handler {

        /**
         * The weak reference keeps the handler from holding the adapter alive. With a null
         * adapter, every message is ignored.
         */
        private WeakReference<SearchResultAdapter> adapterRef=null;

        public SearchResultCallback(SearchResultAdapter resultAdapter)
        {
            if(resultAdapter!=null){
                this.adapterRef=new WeakReference<SearchResultAdapter>(resultAdapter);
            }

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(this.adapterRef!=null&&this.adapterRef.get()!=null){
                SearchResultAdapter adapter=this.adapterRef.get();
                // Only messages with this what value are handled; any others are dropped.
                if(msg.what== 1380095568){
                    ReglexUtil.SearchResult searchResult=(ReglexUtil.SearchResult) msg.obj;
                    adapter.addItem(searchResult,null);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setupReader(final ReadRecord readRecord){
        final Book book=getCurBook();
        // Appending "" makes sure trim() never gets a null reference. Line breaks are removed so
        // the title stays on one line, and the cleaned title is stored back on the book.
        String title = book.getBookTitle() + "";
        title = title.trim().replace("\r", "").replace("\n", "");
        this.bottomMenuTitle.setText(title);
        book.setBookTitle(title);
        if(book.getBookType()==Book.BookType.ONLINE){
            // Online books hide the buy button only when they are not sold as a batch.
            if(book.notBatchBuy()){
                setBuyButtonVisible2(false,"book.hasFree()||book.hasDiscount()");
            }else {
                setBuyButtonVisible2(true,"ABCD");
            }
            updateBuyIcon();
            loadBuyHistory();
        }else if(book.getBookType() == Book.BookType.EPUB&&book.getBookScore()>0){
            VipInfo info= AppPreferences.getVipInfo();
            // A VIP book with remaining VIP free time needs no purchase check.
            if(book.isVip()&&info!=null&&info.getVipFreeTime()>0){
                setBuyButtonVisible2(false,"vipUser read vipBook");
            }else {
                checkIsBought(book.getBookID());
            }
        }else if(book.getBookType() != Book.BookType.ONLINE&&book.getBookScore()==0){
            setBuyButtonVisible2(false,"book.getBookScore() == 0");
        }
        if (book.isDownloadBook()) {
            commentsView.setVisibility(View.VISIBLE);
        } else {
            commentsView.setVisibility(View.GONE);
        }
        // Imported books always hide the buy button, overriding the choices above.
        if(book!=null&&book.isImportedBook()){
            setBuyButtonVisible2(false,"book.isImportedBook2()");
        }
        // Speech is paused after the record is opened.
        openRecord(readRecord,true);
        pauseSpeaking();
    }

    @Override
    public boolean isIgnorable(Throwable e) {
        return handleException(e,0);
    }

    private boolean handleException(Throwable e, final int requestCode) {
        // A null throwable counts as handled.
        if (e == null) {
            return true;
        }
        final Book book = getCurBook();
        LogUtil.e(tag, "procressException:", e);
        if (e instanceof EpubNeedBuyException) {
            Bundle bundle=new Bundle();
            bundle.putInt("chapter_index",((EpubNeedBuyException)e).getChapterIndex());
            postRunOnUi(new UITask(this,bundle) {
                @Override
                public void run() {
                    loadUserAndShowDialog(book);
                    // The chapter index travels in the bundle given to the task. The pending flag
                    // is set after the dialog is requested.
                    pendingChapterIndex.set(1);
                }
            });
            return true;
        }
        String cName = e.getClass().getSimpleName();
        e.printStackTrace();
        // This also matches by simple class name, so the platform's own
        // NetworkOnMainThreadException is handled the same way as the app's type.
        if (e instanceof MyNetworkOnMainThreadException || "NetworkOnMainThreadException".equalsIgnoreCase(cName)) {
            this.openRecord(readerView.getCurrentReaderRecord(), false);
            return true;
        }
        if (e instanceof LoadChapterException && ((LoadChapterException) e).getErrCode() == ErrorCode.CODE_001) {
            this.openRecord(readerView.getCurrentReaderRecord(), false);
            return true;
        }
        if (e instanceof BookFileNotFoundException && book != null && book.isDownloadBook() && book.getBookType() != Book.BookType.ONLINE) {
            postRunOnUi(new UITask(this) {
                @Override
                public void run() {
                    BookReadingActivityNew.this.startActivity(BookDetailsActivity.createIntent(SupperApplication.getInstance(), book.getBookID(), book.getBookTitle(), BookReadingActivityNew.class.getSimpleName()));
                    BookReadingActivityNew.this.finish();
                }
            });
            return true;
        }
        if (e instanceof NotCanAutoDownloadException) {
            NotCanAutoDownloadException ex = (NotCanAutoDownloadException) e;
            if (book != null && book.isNeedBuyAll()) {
                postRunOnUi(new UITask(this, ex.getOnLineChapterInfo()) {
                    @Override
                    public void run() {
                        loadUserAndShowDialog(book);
                    }
                });
                return true;

            }
            postRunOnUi(new UITask(this, ex.getOnLineChapterInfo()) {
                @Override
                public void run() {
                    // This skips the single-buy page when an auto download happened within the
                    // last 5000 ms. A stored time of 0 means none has happened yet.
                    if (lastAutoDownloadTime.get() > 0 && (System.currentTimeMillis() - lastAutoDownloadTime.get()) <= 5000) {
                        return;
                    }
                    OnLineChapterInfo onLineChapterInfo = (OnLineChapterInfo) getData();
                    BookReadingActivityNew.this.gotoSingleBuy(getContext(), onLineChapterInfo, requestCode,true,BookReadingActivityNew.class.getName());
                }
            });
            return true;
        }
        // A true return means the error is handled. If the network is up and the error is not a
        // connection-type error, it is logged. It is handled only in debug mode, where its stack
        // trace is shown; otherwise this returns false. If the network is down or the error is
        // connection-type, it always counts as handled.
        if (NetworkUtil.isAvailable(SupperApplication.getInstance()) && !(e instanceof UnknownHostException) && !(e instanceof SocketTimeoutException) && !(e instanceof ConnectException) && !(e instanceof ConnectTimeoutException)&&!(e instanceof NetworkInvalableException)) {
            LogUtil.e(tag, "Exception:", e);
            if (AppContast.isDebugModel()) {
                postRunOnUi(new UITask(this, e) {
                    @Override
                    public void run() {
                        // The dialog is posted to run later, so it is shown only if the activity
                        // is still alive by then.
                        if (!BookReadingActivityNew.this.isFinishing() && !BookReadingActivityNew.this.destoryed) {
                            SupperActivity.showConfirmDialog(BookReadingActivityNew.this, "error", ExceptionUtil.getStackTrace((Exception) getData()), "ok", null, null);
                        }
                    }

                });
                return true;
            }
        } else {
            if (AppContast.isDebugModel()) {
                ToastUtil.show(SupperApplication.getInstance(), "请打开网络");
            }
            return true;
        }
        return false;
    }

    private static void resetPendingRequestCode(){
        noChapterIndex=-100;
    }

    private void releaseTts(){
        if(ttsHelper!=null){
            // The helper is stopped before the reference is dropped. Clearing the flag ends
            // auto-play.
            ttsHelper.stop();
            ttsHelper=null;
        }
        if(readerView != null){
            readerView.resetSelectView();
        }
        autoPlayFlag.set(false);
    }

    private static int noChapterIndex = -100;

    public void gotoSingleBuy(Context context, OnLineChapterInfo onLineChapterInfo, int source, boolean check,String from) {
        Book book = getCurBook();
        // Books sold only as a whole open the purchase dialog instead, but only when the chapter
        // costs coins.
        if(book.isNeedBuyAll()&&onLineChapterInfo!=null&&onLineChapterInfo.getCoin()> 0){
            loadUserAndShowDialog(book);
            return;
        }
        if(check) {
            // Menus are hidden only when check is set.
            hideMenus();
        }
        // 12: the single-buy page has already been opened
        if(noChapterIndex == 12) return;
        PageInfo pi = readerView.getDisplayPageInfo();
        boolean isWaitFull;
        if (pi != null) {
            ReadRecord r = readerView.getHelper().getReadRecord();
            isWaitFull = source != 1 &&
                    (r == null || !(r.getShowableIndex() == 0 && r.getIndexOfShowable() == 0)) &&
                    (curPageInfo == null || curPageInfo.isFull());
            curPageInfo = pi;
            // This waits for a page that isn't full before opening the single-buy page. The first
            // call only stores the displayed page and returns, since curPageInfo is null. A later
            // call opens the page only when the stored page was not full. Source 1, or a record at
            // showable index 0 and index 0, skips the wait.
            if (isWaitFull) return;
        } else {
            LogUtil.e(tag, "pi is null");
        }
        Intent intent = SignleBuyActivity.createIntent(context,book,onLineChapterInfo);
        intent.putExtra("from_class", from);
        startActivityForResult(intent, 12);
        // Clearing the stored page and setting the guard after starting the activity makes the
        // next attempt wait again, once the guard is reset.
        curPageInfo = null;
        noChapterIndex = 12;
        logNeedBuyTips("gotoSignleBuyActivity()");
    }

    private StatRecord buildStatRecord(StatActionType actionType, Object actionParams, String target) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(StatPageType.yu_du.name());
        statRecord.setParentPage(this.getParentPage());
        statRecord.setPageParams(this.getPageParams());
        statRecord.setAction(actionType.name());
        // Action params are serialized to JSON only when present.
        if (actionParams != null) {
            statRecord.setActionParams(GsonUtil.getGson().toJson(actionParams));
        }
        statRecord.setTarget(target);
        return statRecord;
    }

    private String getPageParams() {
        Map<String, String> map = new HashMap<>();
        final Book book = getCurBook();
        if (book != null) {
            String bookId = book.getBookID();
            // Imported books report their title as book_id and are marked with import=1.
            if (book.isImportedBook()) {
                bookId = book.getBookTitle();
                map.put("import", "1");
            }
            map.put("book_id", bookId);
        }
        map.put("page_name", "阅读页");
        return GsonUtil.getGson().toJson(map);
    }

    @Override
    public String getCurPageParams() {
        return this.getPageParams();
    }

    private void loadBook(final Book book, int requestCode) {
        final Intent intent = getIntent();
        String bookId = intent.getStringExtra("book_id");
        if (StringUtil.isEmpty(bookId) && book != null) {
            bookId = book.getBookID();
        }

        // A non-empty id on the passed book takes precedence over the book_id extra.
        if(book!=null&&StringUtil.isNotEmpty(book.getBookID())){
            bookId = book.getBookID();
        }
        if (StringUtil.isEmpty(bookId)) {
            return;
        }

        // Request code 2 switches books. The same id returns early. Otherwise database status, buy
        // history and the reader are reset before loading.
        if (requestCode == 2) {
            Book curBook = getCurBook();
            if (curBook != null && bookId.equalsIgnoreCase(curBook.getBookID())) {
                return;
            }
            resetDbStatus();
            BookReadingActivityNew.clearBuyHistory();
            if(this.readerView!=null) {
                this.readerView.changeToNewBook();
            }
            if(book!=null){
                setCurBook2(book,"checkBookIsValid()");
            }
        }

        new BookLoadTask(this, bookId,book) {

            @Override
            protected void onSuccess(Object data)throws Exception {
                onLoaded((Book)data);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            protected void onLoaded(Book book) throws Exception {
                super.onSuccess(book);
                if(book!=null) {
                    setCurBook2(book,"LoadBookByIdTask()");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                // If loading leaves no current book, the activity closes instead of showing an
                // empty reader.
                if(BookReadingActivityNew.this.getCurBook()!=null){
                    applyBookShelfState();
                }else{
                    BookReadingActivityNew.this.finish();
                }
            }
        }.execute();
    }

    private void applyBookShelfState() {
        final Book book =getCurBook();
        if(book!=null) {
            AddDGTask.submit(book.getBookID(), ACTION_TYPE.Read, book.getRequestId());
            SFHelper.addToDB(buildStatRecord(StatActionType.view,null,StatPageType.page_self.name()));
            // Imported books skip the chapter and update checks and open straight away.
            if(book.isImportedBook()){
                setupReader(null);
                return;
            }
            boolean has = BookShelfFragment.hasNewChapters(book);
            boolean hasUpdate = BookShelfFragment.hasBookUpdate(book);
            // Each of the four branches ends in exactly one setupReader call. In the case where
            // both flags are set, the book is refreshed first and then updateChapterList calls
            // setupReader in its onFinally.
            if (!has && !hasUpdate) {
                setupReader(null);
            } else if (has && hasUpdate) {
                new SingleBookTask(this, book.getBookID()) {
                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        // The current book is read again at callback time rather than using the
                        // book captured before the task ran.
                        long lastCt = BookShelfFragment.getLastChapterTime(BookReadingActivityNew.this.getCurBook().getBookID());
                        updateChapterList(lastCt);
                    }
                }.execute();
            } else {
                if (has) {
                    long lastCt = BookShelfFragment.getLastChapterTime(book.getBookID());
                    updateChapterList(lastCt);
                }

                if (hasUpdate) {
                    new SingleBookTask(this, book.getBookID()) {
                        @Override
                        protected void onFinally() throws RuntimeException {
                            super.onFinally();
                            setupReader(null);
                            BookShelfFragment.refreshShelf();
                        }
                    }.execute();
                }
            }
        }
    }

    private void logNeedBuyTips(String from){
        LogUtil.e(tag,"readCurChapterNeedBuyTips(),from="+from+",ab.get()="+autoPlayFlag.get()+",ttsHelper is null = "+(ttsHelper==null) );
        // This speaks only when auto-play is on and a speech helper exists. When speaking
        // finishes, speech is released, which also turns auto-play off.
        if(autoPlayFlag.get()&&ttsHelper!=null) {
            ttsHelper.setText("本章需要购买");
            ttsHelper.play(new SynthesizerListener() {
                @Override
                public void onSpeakBegin() {

                }

                @Override
                public void onBufferProgress(int i, int i1, int i2, String s) {

                }

                @Override
                public void onSpeakPaused() {

                }

                @Override
                public void onSpeakResumed() {

                }

                @Override
                public void onSpeakProgress(int i, int i1, int i2) {

                }

                @Override
                public void onCompleted(SpeechError speechError) {
                     BookReadingActivityNew.this.releaseTts();
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                }
            });
        }
    }

    private void updateChapterList(long lastUpdateTs) {
        final Book book = getCurBook();
        new ChapterListLoadTask(this,book,lastUpdateTs){
            @Override
            protected void onSuccess(Object data) throws Exception {
                onLoaded((List<OnLineChapterInfo>)data);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                BookReadingActivityNew.this.setLoadingVisible(true,"startUpdateChapterList");
            }

            protected void onLoaded(List<OnLineChapterInfo> list) throws Exception {
                super.onSuccess(list);
                LogUtil.e(tag,"章节更新成功！");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                setupReader(null);
                BookShelfFragment.refreshShelf();
            }
        }.execute();

    }

    private void restartIdleTimer() {
        removeMessage(-2);
        // Removing any pending -2 first leaves at most one idle message queued. The delay is
        // capped at 120000 ms.
        sendEmptyMessageDelayed(-2, Math.min(screenOffTimeout, 120000L));
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBuyIcon();
        loadDiscountConfig();
        if(yuyinMenuRoot != null && yuyinMenuRoot.getVisibility()== View.VISIBLE){
            // A failure loading speakers must not stop the rest of onResume.
            try {
                loadSpeakerList();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        removeMessage(-2);
        readerView.onResume();
        clockEnabled = true;
        idleCount = 0;

        // The status bar height is measured once and then reused.
        if (statusBarHeight <= 0) {
            statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        }
        sendEmptyMessage(SettingService.WHAT_REFRESH);

        // If speech moved on while the activity was away, its page differs from the snapshot taken
        // in onPause. In that case the reader jumps to the spoken position and keeps speaking.
        // ttsPageInfo is cleared either way, so this runs once per return.
        if(ttsPageInfo != null&&lastReadRecord!=null&&readerView!= null && readerView.getHelper() != null){
            String lastReadRecordStr = lastReadRecord.toStr();
            ReadRecord readRecord = ttsPageInfo.getCurReadRecord();
            if (readRecord != null && !readRecord.toStr().equals(lastReadRecordStr)) {
                PageInfoPositionRecord pageInfoPositionRecord = ttsPageInfo.getCurPPR();
                if(pageInfoPositionRecord!= null){
                    readerView.getHelper().setPositionRecord(pageInfoPositionRecord);
                }
                readerView.loadCurPageInfoByFirst();
                updateChapterTitle();
                speakCurrentPage();
            }
            ttsPageInfo = null;
        }

        if (readerStyle != null) {
            int timeoutMinutes = readerStyle.getScreenOpenTime();
            int maxMinutes = 10;
            if (timeoutMinutes > maxMinutes) {
                timeoutMinutes = maxMinutes;
            } else if (timeoutMinutes < 2) {
                timeoutMinutes = 2;
            }
            // The screen-open time is clamped to 2..10 minutes before conversion. For example, 5
            // minutes gives 5 * 60 * 1000 = 300000 ms, and the largest value, 600000, fits in an
            // int.
            screenOffTimeout = timeoutMinutes * 60 * 1000;
        } else {
            screenOffTimeout = 0;
        }
        // A missing style falls back to 120000 ms, which is 2 minutes.
        if (screenOffTimeout == 0) {
            screenOffTimeout = 120000L;
        }
        try {
            restartIdleTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final User user = AppPreferences.getLoginUser();
        if (user != null) {
            final Book book = getCurBook();
            // Imported books skip refreshing user info.
            if (book == null || !book.isImportedBook()) {
                refreshUserInfo(user.getUserID());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        readerView.onPause();
        clockEnabled = false;
        if (readerView.getHelper() != null) {
            PageInfo pi = readerView.getCurPageInfo();
            if (pi != null && pi.getCurReadRecord() != null) {
                // A clone is kept as the baseline that onResume compares the speech position
                // against.
                this.lastReadRecord = pi.getCurReadRecord().clone();
            }
        }

        // The read record is written to the DB, but the style is also written to disk here, not
        // just applied.
        saveReadRecord(true);
        saveReaderStyle(true);
    }

    private void saveReadRecord(boolean saveToDisk) {
        if (this.readerView.getHelper() != null) {
            try {
                Book book = getCurBook();
                if (readerView.getCurrentReaderRecord() != null) {
                    ReadRecord readRecord = readerView.getCurrentReaderRecord();
                    // The in-memory cache, the DB and the shelf are all updated from the same
                    // record. A missing book_index extra passes -1.
                    ReadRecordLoadTask.putReadRecord(book.getBookID(),readRecord);

                    this.bookDao.saveReadRecord(readRecord);
                    int bookIndex=this.getIntent().getIntExtra("book_index",-1);
                    BookShelfFragment.updateReadRecord(book.getBookID(), bookIndex, this);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveReaderStyle(boolean saveToDisk) {
        if (readerStyle != null) {
            // true writes the style to the DB; false only applies it to this activity.
            if (saveToDisk) {
                try {
                    this.bookDao2.saveReaderStyle(readerStyle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SettingService.applyReaderStyle(readerStyle, this);
            }
        }
    }

}
