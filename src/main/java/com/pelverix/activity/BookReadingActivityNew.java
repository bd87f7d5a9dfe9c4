package com.pelverix.activity;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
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
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ErrorFilter;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderListener;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.PositionRecordListener;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.JXTitle2;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.recharge.RecDiscount;
import com.pelverix.task.ThemeInitTask;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.pelverix.widget.BatteryView;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.pelverix.widget.SharePreTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

/**
 * 阅读页面
 */
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        ErrorFilter, ReaderListener, PositionRecordListener {

    /**
     * Action:标准默认行为
     */
    private static final String normalAction = "ACTION_NORMAL_DEFAULT";

    private static final String openInAction = "ACTION_OPEN_IN";

    private static final String appTag = "SXYJ_IREADER_CITY";

    private static List<ErrorFilter> readerListeners = new ArrayList<ErrorFilter>();

    /**
     * Guards every access to readerListeners, which is shared by all instances of this activity.
     */
    private static final Object listLock = new Object();

    /**
     * A null listener is ignored. Duplicates are not checked, and order of registration is kept.
     */
    public static void addReaderListener(ErrorFilter readerListener) {
        if (readerListener != null) {
            synchronized (listLock) {
                readerListeners.add(readerListener);
            }
        }
    }

    public static void clearReaderListeners() {
        synchronized (listLock) {
            readerListeners.clear();
        }
    }

    public static ErrorFilter getReaderListener() {
        synchronized (listLock) {
            // Returns the earliest registered listener, or null when none is registered. The lock
            // keeps size() and get(0) consistent with concurrent add and clear.
            return readerListeners.size() == 0 ? null
                    : readerListeners.get(0);
        }
    }

    public static final Location location = new Location(
            BookReadingActivityNew.class.getName());

    /**
     * 阅读样式
     */
    private static volatile ReaderStyle readerStyle = null;

    public static ReaderStyle getReaderStyle() {
        return readerStyle;
    }

    public static void setReaderStyle(ReaderStyle readerStyle) {
        // A null style is ignored, so the previously set style stays in effect.
        if (readerStyle != null) {
            BookReadingActivityNew.readerStyle = readerStyle;
        }
    }

    /**
     * 当前章节列表
     */
    private static List<ChapterInfo> chapterList = null;

    private static int noChapterIndex = -100;

    private static String pendingText = "";

    /**
     * Volatile so a map replaced by one thread is seen by others. buyHistoryLock is the lock
     * object kept for this map.
     */
    private static volatile HashMap<String, String> buyHistoryMap = null;

    private static final Object buyHistoryLock = new Object();

    @InjectView(R.id.layout_reader_progress_chapter_pre)
    View chapterPreView;

    @InjectView(R.id.layout_reader_progress_chapter_next)
    View chapterNextView;

    @InjectView(R.id.layout_reader_progress_chapter_title)
    TextView chapterTitleView;

    @InjectView(R.id.layout_reader_progress_show_index)
    TextView showIndexView;

    @InjectView(R.id.layout_reader_progress_chapter_layout)
    View chapterLayout;

    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightProgressSeekBar;

    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;

    @InjectView(R.id.act_book_reading_battery_tv)
    BatteryView batteryView;

    @InjectView(R.id.act_book_reading_cur_time_tv)
    TextView curTimeTv;

    @InjectView(R.id.act_book_reading_grobal_progress_tv)
    TextView globalProgressView;

    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView buyButton;

    @InjectView(R.id.act_book_reading_top_panel)
    View topPanel;

    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView nightImageView;

    @Inject
    ReadRecordDao bookDao;

    @Inject
    ReaderStyleDao bookDao2;

    @Inject
    PageInfoPositionRecordDao pageInfoPositionRecordDao;

    ViewGroup contentGroup;

    ImageView logoImageView;

    ImageView backgroundImage;

    SharePreTextView shareTextView;

    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareTopCloseView;

    Bitmap shareBitmap;

    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView;

    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceGroup;

    @InjectView(R.id.act_book_reading_rd_close)
    View readCloseView;

    @InjectView(R.id.layout_reader_advert_content_iv)
    ImageView advertIcon;

    JXTitle2 jxTitle;

    TextView shareTitleView;

    TextView footerTextView;

    /**
     * 底部菜单顶部布局
     */
    @InjectView(R.id.layout_reader_bottom_menu_top_layout)
    View bottomMenuTopLayout;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar yuyinSeekBarDay;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar speechNightSeekBar;

    @InjectView(R.id.layout_reader_yuyin_timer_radio_group)
    RadioGroup timerRadioGroup;

    @InjectView(R.id.layout_reader_yuyin_speaker_more)
    View speakerMoreView;

    @InjectView(R.id.layout_reader_yuyin_exit)
    View yuyinExitView;

    @InjectView(R.id.layout_reader_yuyin_time_15)
    RadioButton timer15Button;

    @InjectView(R.id.layout_reader_yuyin_time_30)
    RadioButton timer30Button;

    @InjectView(R.id.layout_reader_yuyin_time_60)
    RadioButton timer60Button;

    @InjectView(R.id.layout_reader_yuyin_time_90)
    RadioButton yuyinTime90;

    @InjectView(R.id.layout_reader_yuyin_page_next)
    ImageView pageNextButton;

    @InjectView(R.id.layout_reader_yuyin_page_pre)
    ImageView pagePreButton;

    @InjectView(R.id.layout_reader_yuyin_page_play_or_pause)
    ImageView playPauseButton;

    @InjectView(R.id.layout_reader_yuyin_speaker_1)
    TextView yuyinSpeaker1;

    @InjectView(R.id.layout_reader_yuyin_speaker_2)
    TextView speaker2View;

    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3View;

    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountView;

    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup banShiRadioGroup;

    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup bgRadioGroup;

    @InjectView(R.id.layout_reader_share_btn)
    View shareButton;

    @InjectView(R.id.layout_reader_share_root_layout)
    View shareRootLayout;

    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;

    private Animator dayAnimator;

    private Animator nightAnimator;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar progressBarNight;

    @InjectView(R.id.act_read_sel_start_iv)
    ImageView selStartImage;

    @InjectView(R.id.act_read_sel_end_iv)
    ImageView selectionEndImage;

    @InjectView(R.id.act_read_sel_canvas_sv)
    SelectionView selectionView;

    @InjectView(R.id.layout_reader_style_content_group)
    ViewGroup styleContentGroup;

    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRootView;

    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceText;

    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusText;

    @InjectView(R.id.layout_reader_style_seekbar_day)
    SeekBar styleDaySeekBar;

    @InjectView(R.id.layout_reader_style_seekbar_night)
    SeekBar styleNightSeekBar;

    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;

    FontThemeAdapter fontThemeAdapter;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    @InjectView(R.id.layout_reader_bottom_menu_root)
    ViewGroup bottomMenuRoot;

    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDir;

    @InjectView(R.id.layout_reader_bottom_menu_more_iv)
    View bottomMenuMoreIv;

    @InjectView(R.id.layout_reader_bottom_menu_options)
    View optionsView;

    @InjectView(R.id.layout_reader_bottom_menu_yunyin)
    View yuyinView;

    @InjectView(R.id.layout_reader_bottom_menu_comments)
    View commentsView;

    @InjectView(R.id.layout_reader_bottom_menu_night)
    View bottomMenuNightView;

    @InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
    View bottomMenuTopLeftLayout;

    @InjectView(R.id.layout_reader_bottom_menu_title)
    TextView bottomMenuTitle;


    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (android.content.Intent.ACTION_BATTERY_CHANGED
                    .equals(intent.getAction())) {
                // Only the "level" extra is read. The "scale" extra is ignored, so the value is
                // passed to setPower as it stands.
                int level = intent.getExtras().getInt("level");
                batteryView.setPower(level);
            }
        }
    }

    /**
     * 阅读起始章节ID索引
     */
    public static final String START_CHAPTER_ID_INDEX_KEY = "start_chapter_id_index";

    private BatteryReceiver batteryReceiver = null;

    private int pendingCount = 0;

    private volatile Book curBook = null;

    /**
     * A null book is ignored and curBook keeps its value. m is only a caller label for the log
     * line.
     */
    private void setCurBook2(Book book, String m) {
        if (book != null) {
            LogUtil.e(tag, "setCurBook(),from=" + m);
            curBook = book;
        }
    }

    private Book getCurBook() {
        return curBook;
    }

    public static Intent createReadIntent(Context context, Book book) {
        Intent intent;
        // With a context the intent starts in the caller's task.
        if (context != null) {
            intent = new Intent(context, BookReadingActivityNew.class);
        } else {
            // 没有可用的Context时从Application启动，需要新任务栈
            intent = new Intent(SupperApplication.getInstance(), BookReadingActivityNew.class);
            // An Application context has no task of its own, so starting an activity from it
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setAction(normalAction);
        Bundle bundle = new Bundle();
        // "book" is always put, even when null. "book_id" is added only when a book is given.
        bundle.putSerializable("book", book);
        if (book != null) {
            bundle.putSerializable("book_id", book.getBookID());
        }
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent createOpenInIntent(Context context, Book book) {
        // Unlike createReadIntent(Context, Book), a null context is not replaced by the
        // Application here. This intent carries no "book_id" extra.
        Intent intent = new Intent(context, BookReadingActivityNew.class);
        intent.setAction(openInAction);
        Bundle bundle = new Bundle();
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Carries only "book_id". onCreate and handleIntent read the "book" extra, which this intent
     * does not set.
     */
    public static Intent createReadIntent(Context context, String bookId) {
        Intent intent = new Intent(context, BookReadingActivityNew.class);
        intent.setAction(normalAction);
        Bundle bundle = new Bundle();
        bundle.putSerializable("book_id", bookId);
        intent.putExtras(bundle);
        return intent;
    }

    SearchResultAdapter chapterAdapter = null;

    private volatile int currentMode = 0;

    private final int msgHideNav = -13;

    private final String buyBookLabel = "\u8d2d\u4e70\u672c\u4e66";

    private final AtomicLong lastAutoDownloadTime = new AtomicLong(0L);

    private AtomicBoolean autoPlayFlag = new AtomicBoolean(false);

    private volatile PageInfo curPageInfo = null;

    /**
     * 120000 ms is 2 minutes.
     */
    private long refreshInterval = 120000L;

    private ReadRecord readRecord = null;

    private boolean selectionActive = false;

    private int retryCount = 0;

    private MyTouchListener touchListener = new ReaderTouchListener();

    private final int updateTimeWhat = 10;

    private final int hideMenuWhat = 11;

    private final int showMenuWhat = 12;

    private final int saveRecordWhat = 13;

    private final int ttsStartWhat = 110;

    private final int ttsNextWhat = 111;

    private final int ttsStopWhat = 112;

    private final int ttsTimerWhat = 114;

    ShareHelper shareHelper = null;

    private final AtomicLong lastClickTime = new AtomicLong(0L);

    private final AtomicInteger ttsPageIndex = new AtomicInteger(-1);

    private final AtomicLong readStartTime = new AtomicLong();

    private volatile int readPageCount = 0;

    private final AtomicLong ttsStartTime = new AtomicLong();

    private final int maxTimerMinutes = 120;

    int timerMinutes = 0;

    private boolean ttsPaused = false;

    private volatile int ttsState = 0;

    private final int ttsStateError = -2;

    private final int ttsStateStopped = -3;

    private volatile String ttsText = null;

    private volatile int ttsSentenceIndex = -1;

    private volatile TTSHelper ttsHelper = null;

    private TtsSynthesizerListener synthesizerListener = null;

    private volatile PageInfo ttsPageInfo = null;

    private volatile BookDBStatus db = BookDBStatus.unknow;

    private volatile List<OnLineChapterInfo> onlineChapters = null;

    ScheduledExecutorService timerExecutor = null;

    ScheduledFuture timerFuture = null;

    private volatile AtomicLong ttsRemainTime = new AtomicLong(0L);

    SparseArray<TextView> speakerViews = new SparseArray<TextView>();

    private volatile String currentSpeaker = null;

    private volatile boolean ttsInitialized = false;

    private String lastChapterId = null;

    private final AtomicBoolean shareLoading = new AtomicBoolean(false);

    String titleIconUrl = null;

    private Bitmap titleIconBitmap = null;

    private String titleIconLink = null;

    private final AtomicBoolean discountLoaded = new AtomicBoolean(false);

    private final AtomicReference<RecDiscount> recDiscount = new AtomicReference<RecDiscount>();

    private final Map<String, String> extraParams = new HashMap<String, String>();

    static final int actionCode = 34;

    @Override
    protected int getContentView() {
        return R.layout.act_book_reading;
    }

    @Override
    protected void setFilterStatusBarColor() {
        if (PlatformUtil.isAtLeastLollipop()) {
            boolean night = isNightMode();
            // The status bar color can only be set from Lollipop on. Night mode uses a dark theme
            // color, day mode plain black.
            PlatformUtil.setStatusBarColor(getWindow(), night ? getResources().getColor(R.color.col_101418) : Color.BLACK);
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        initWindowStyle();
        MyAppWidgetProviderNew.handleIntent(this.getIntent());
        // Stored for onStart, which re-hides the navigation bar each time the activity becomes
        // visible.
        navigationBarPresent = hasNavigationBar(this);
        this.resetDbStatus();
        clearBuyHistory();
        ThemeInitTask.initThemes();
        this.updateBackground();
        // The two selection handles and the canvas view are handed over together, before the text
        // selection listener is set.
        readerView.setSelectView(this.selStartImage, this.selectionEndImage,
                this.selectionView);
        readerView.setOnTextSelectedListener(this);
        readerView.setUserActionListener(this, this);
        shareHelper = new ShareHelper(this);
        shareHelper.setShareSource(5);
        styleRootView.setOnClickListener(this);
        fontSizeReduceText.setOnClickListener(this);
        fontSizePlusText.setOnClickListener(this);
        moreSettingView.setOnClickListener(this);
        styleContentGroup.setOnClickListener(this);
        float lightness = AppPreferences.getReaderPageLightness();
        // Inverse linear mapping from the saved lightness to the seek bar position. For example,
        // lightness 0.3 gives (0.5 - 0.3) / 0.005 = 40, 0.5 gives 0 and 0.0 gives 100. The cast
        // truncates toward zero.
        int progress = (int) ((0.5f - lightness) / 0.005f);
        // The raw lightness, not the seek bar value, becomes the alpha of the top panel. Both seek
        // bars below start from the same converted position.
        topPanel.setAlpha(lightness);
        styleDaySeekBar.setProgress(progress);
        styleDaySeekBar.setOnSeekBarChangeListener(this);
        styleNightSeekBar.setProgress(progress);
        styleNightSeekBar.setOnSeekBarChangeListener(this);
        bottomMenuRoot.setOnClickListener(this);
        bottomMenuDir.setOnClickListener(this);
        bottomMenuNightView.setOnClickListener(this);
        optionsView.setOnClickListener(this);
        yuyinView.setOnClickListener(this);
        commentsView.setOnClickListener(this);
        bottomMenuTopLeftLayout.setOnClickListener(this);
        chapterPreView.setOnClickListener(this);
        chapterNextView.setOnClickListener(this);
        daySeekBar.setOnSeekBarChangeListener(this);
        nightProgressSeekBar.setOnSeekBarChangeListener(this);
        yuyinMenuRoot.setOnClickListener(this);
        yuyinSeekBarDay.setOnSeekBarChangeListener(this);
        speechNightSeekBar.setOnSeekBarChangeListener(this);
        bindSpeakerViews();
        timerRadioGroup.setOnCheckedChangeListener(this);
        yuyinExitView.setOnClickListener(this);
        bottomMenuMoreIv.setOnClickListener(this);
        IntentFilter batteryFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast. Registering delivers the last battery
        // state right away, so batteryView gets a value before the next change.
        registerReceiver(batteryReceiver, batteryFilter);
        // System UI flags depend on the API level. IMMERSIVE exists only from 19, the layout flags
        // from 16, and older devices get HIDE_NAVIGATION alone.
        if (Build.VERSION.SDK_INT >= 16) {
            int flag = 0;
            if (Build.VERSION.SDK_INT >= 19) {
                flag = View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            readerView.setSystemUiVisibility(flag);
        } else {
            readerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        buyButton.setOnClickListener(this);
        // Registers this activity in the static list. getReaderListener returns the first entry,
        // so a later instance is returned only after clearReaderListeners empties the list.
        addReaderListener(this);
        // One stored TTS speed initializes both the day and the night speed seek bars, so they
        // start in step.
        int ttsSpeed = AppPreferences.getTtsSpeedNum();
        this.yuyinSeekBarDay.setProgress(ttsSpeed);
        this.speechNightSeekBar.setProgress(ttsSpeed);
        this.shareBottomLayout.setOnClickListener(this);
        try {
            // Below API 19 there is no sticky immersive mode, so the system shows the navigation
            // bar again on user interaction. This listener reacts each time the bar becomes
            // visible.
            if (Build.VERSION.SDK_INT < 19 && hasNavigationBar(this)) {
                this.hideNavigation();
                // Registered on the global view only for pre-19 devices with a navigation bar.
                // Newer devices rely on the sticky immersive flags.
                getGlobalView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (visibility == View.VISIBLE) {
                            // Posts msgHideNav 600 ms after the bar reappears, so the shown state
                            // lasts briefly before the next step. onNavigationShown runs at once,
                            // without that delay.
                            sendEmptyMessageDelayed(msgHideNav, 600L);
                            onNavigationShown();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applied after all listeners and initial values are set, and before the night state of
        // the icon is read.
        ThemeManager.getInstance().applyTheme(getGlobalView());
        this.nightImageView.setSelected(isNightMode());
        Intent intent = getIntent();
        String action = intent.getAction();
        // Actions are compared ignoring case. Any other action loads nothing in onCreate and shows
        // no dialog.
        if (normalAction.equalsIgnoreCase(action)
                || openInAction.equalsIgnoreCase(action)) {
            Bundle bundle = intent.getExtras();
            // Without extras there is no book to read. The dialog finishes the activity when it is
            // dismissed.
            if (bundle == null) {
                SupperActivity.showConfirmDialog(this, "错误提示",
                        "参数异常，Book对象为空", "关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                            @Override
                            public void onDismiss(Context context,
                                                  Bundle bundle) {
                                finish();
                            }
                        }, null);
            } else {
                clearBuyHistory();
                // Intents made by createReadIntent(Context, String) carry only "book_id", so this
                // is null there. setCurBook2 then keeps the current book, and loadBook receives
                // null.
                Book book = (Book) bundle.getSerializable("book");
                setCurBook2(book, "onCreate()");
                loadBook(book, 1);
            }
        }
        // Runs whatever the intent action was, including after the error dialog is shown.
        this.loadTitleIcon();
    }

    boolean navigationBarPresent = false;

    private boolean isNightMode() {
        return ReaderStyle.isNight();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // navigationBarPresent is computed once in onCreate. On each start the navigation bar is
        // hidden again, because system UI flags can be cleared while the activity is stopped.
        if (navigationBarPresent) {
            this.hideNavigation();
        }
    }

    @Override
    protected void hideNavigation() {
        try {
            int newUiOptions = 0;
            // Uses IMMERSIVE_STICKY from API 19 on. The bars then hide again by themselves after a
            // swipe reveals them.
            if (Build.VERSION.SDK_INT >= 19) {
                newUiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                // Below API 16 newUiOptions stays 0. Passing 0 sets no hide flags on the decor
                // view.
                if (Build.VERSION.SDK_INT >= 16) {
                    newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
            }
            this.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (normalAction.equalsIgnoreCase(action)
                || openInAction.equalsIgnoreCase(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Book book = (Book) bundle.getSerializable("book");
                // The 2 tells loadBook the call came from onNewIntent, while onCreate passes 1.
                // Unlike onCreate, this path does not call setCurBook2 or clearBuyHistory.
                loadBook(book, 2);
            } else {
                SupperActivity.showConfirmDialog(this, "错误提示",
                        "参数异常，Book对象为空", "关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                            @Override
                            public void onDismiss(Context context,
                                                  Bundle bundle) {
                                finish();
                            }
                        }, null);
            }
        } else {
            // An unknown action is only reported, as a toast in debug mode, and nothing is loaded.
            if (AppContast.isDebugModel()) {
                ToastUtil.show(this, "参数异常,Action=" + action);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this new intent instead of the one that
        // created the activity.
        setIntent(intent);
        handleIntent(intent);
    }
}
