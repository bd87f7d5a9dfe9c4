/*
 * Runs the reading screen for one book at a time. The launch intent names a book, and loadBook
 * resolves it through BookLoadTask. applyBookShelfState then refreshes book and chapter data when
 * the shelf reports updates. setupReader settles the buy button before openRecord loads a
 * ReadRecord with BookReaderLoader and hands the resulting BookPageBuilder to readerView. Page
 * turns, refreshes and menu taps come back through the ReaderListener callbacks, which update the
 * chapter title, progress bars, comment count and read-aloud queue. The static style, chapter
 * list, listener list and buy history are shared by all instances; onDestroy removes this instance
 * from the listener list and clears the rest.
 */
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
import android.os.Handler;
import android.os.Message;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.exception.BookFileNotFoundException;
import com.pelverix.exception.EpubNeedBuyException;
import com.pelverix.exception.ErrorCode;
import com.pelverix.exception.LoadChapterException;
import com.pelverix.exception.MyNetworkOnMainThreadException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.fragment.BookShelfFragment;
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
import com.pelverix.util.ReglexUtil;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import org.apache.http.conn.ConnectTimeoutException;
import android.provider.Settings;
import com.pelverix.core.FontThemeManager;
import com.pelverix.core.old.BookPageBuilder;
import com.pelverix.enums.LastBuyType;
import com.pelverix.model.Bookmark;
import com.pelverix.model.FontTheme;
import com.pelverix.model.resp.AwardInfo;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.task.BookReaderLoader;
import com.pelverix.task.ChapterListTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.GlobalBgWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import android.view.MotionEvent;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.ui.adapter.AdapterItem;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.core.wdiget.CurlView;
import com.pelverix.holder.FontThemeState;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.BookClub;
import com.pelverix.util.LandUtil;
import android.view.WindowManager;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.DateUtil;
import com.pelverix.core.old.ShowableItem;
import com.pelverix.model.ReadLog;
import com.pelverix.model.ReadTimeItem;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import com.core.sdk.utils.NumberUtil;
import com.pelverix.audio.AudioPlayService;
import com.pelverix.task.AddBookmarkTask;
import com.pelverix.util.ViewAnimations;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.graphics.drawable.BitmapDrawable;
import android.widget.PopupWindow;
import api.BookApi;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.event.NetWorkEvent;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.StatisticsEvent;
import com.pelverix.task.BookBoughtCheckTask;
import com.pelverix.task.BookChapterCacheTask;
import com.pelverix.task.BuyBookTask;
import com.pelverix.task.ChapterBuyTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.online.BuyedListTask;
import com.pelverix.util.EventTracker;
import com.pelverix.util.PathUtil;
import java.io.File;
import android.animation.ObjectAnimator;
import android.os.BatteryManager;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.SpeakerModel;
import com.pelverix.model.SpeakerResultParent;
import com.pelverix.model.temp.SF;
import com.pelverix.task.UserIdCheckTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.google.zxing.WriterException;
import com.pelverix.task.TempPageNumTask;
import com.pelverix.util.ImageLoaderUtil;
import com.lg.qrcode.sample.CaptureActivity;
import api.ApiClient;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.task.BookDuiHuanUtil;
import com.pelverix.task.JXTitleTask;
import com.pelverix.task.LoadRecConfigTask;
import com.pelverix.task.PromotionTask;
import com.pelverix.task.StringLoadTask;
import com.pelverix.util.BitmapUtil;
import java.io.Serializable;
import java.util.Locale;
import com.iflytek.cloud.InitListener;
import com.pelverix.task.UserCoinSyncTask;
import com.pelverix.common.ShareCallback;
import com.umeng.socialize.bean.SHARE_MEDIA;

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

    /**
     * Intent action set by createOpenInIntent. onCreate and handleIntent treat it like the normal
     * action. onDestroy compares the launch action with the same text and, when
     * SupperApplication.isEnabled() is false, starts GuideActivity as the reader goes away.
     */
    private static final String openInAction = "ACTION_OPEN_IN";

    private static final String appTag = "SXYJ_IREADER_CITY";

    /**
     * Process-wide list of ErrorFilter instances shared by every reader activity. Each instance
     * adds itself in onCreate and removes itself in onDestroy. Every access goes through listLock
     * because a plain ArrayList is not safe for concurrent use.
     */
    private static List<ErrorFilter> readerListeners = new ArrayList<ErrorFilter>();

    private static final Object listLock = new Object();

    /**
     * Null is ignored. Registering the same object twice adds a second entry, and the remove in
     * onDestroy takes out only the first match, since ArrayList.remove(Object) drops one
     * occurrence.
     */
    public static void addReaderListener(ErrorFilter readerListener) {
        if (readerListener != null) {
            synchronized (listLock) {
                readerListeners.add(readerListener);
            }
        }
    }

    /**
     * Empties the shared list under listLock, so getReaderListener returns null until some
     * activity registers again.
     */
    public static void clearReaderListeners() {
        synchronized (listLock) {
            readerListeners.clear();
        }
    }

    /**
     * Returns the oldest registered filter, or null when none is registered. Reading the size and
     * the element under the same lock keeps a concurrent clear from slipping between the two.
     */
    public static ErrorFilter getReaderListener() {
        synchronized (listLock) {
            return readerListeners.size() == 0 ? null
                    : readerListeners.get(0);
        }
    }

    /**
     * Location built from this class name; LOCATION further down is built the same way.
     */
    public static final Location location = new Location(
            BookReadingActivityNew.class.getName());

    /**
     * 阅读样式
     */
    private static volatile ReaderStyle readerStyle = null;

    /**
     * May return null before the first page builder installs a style and after onDestroy resets
     * it, so callers such as setLoadingVisible and onKeyDown check for null.
     */
    public static ReaderStyle getReaderStyle() {
        return readerStyle;
    }

    /**
     * Null is ignored, so a load that yields no style keeps the previous one. The only way back to
     * null is the direct assignment in onDestroy.
     */
    public static void setReaderStyle(ReaderStyle readerStyle) {
        if (readerStyle != null) {
            BookReadingActivityNew.readerStyle = readerStyle;
        }
    }

    /**
     * 当前章节列表
     */
    private static List<ChapterInfo> chapterList = null;

    /**
     * Guard for the single-chapter purchase page. gotoSingleBuy sets it to 12 after starting
     * SignleBuyActivity and returns early while it stays 12. resetPendingRequestCode restores -100
     * for every onActivityResult except a successful VIP result (request 41394).
     */
    private static int noChapterIndex = -100;

    /**
     * Id of the book whose chapters setPageBuilder last put in the shared chapterList.
     * updateChapterCache replaces that list only when an incoming list is for this id, or when no
     * list is held.
     */
    private static String pendingText = "";

    /**
     * Ids already purchased in the current book, kept as map keys; addToBuyHistory stores "" as
     * the value. getBuyHistory creates the map on demand, and clearBuyHistory drops it on book
     * changes and in onDestroy. buyHistoryLock covers creating and replacing the map; callers then
     * use the returned HashMap directly.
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

    /**
     * Chapter progress bar for day mode; nightProgressSeekBar is its night twin.
     * updateProgressSeekBars shows exactly one of them, while updateReadingProgress and openRecord
     * always set both to the same value.
     */
    @InjectView(R.id.layout_reader_progress_seekbar_day)
    SeekBar daySeekBar;

    @InjectView(R.id.layout_reader_progress_seekbar_night)
    SeekBar nightProgressSeekBar;

    /**
     * Root of the read-aloud menu. onResume reloads the speaker list only while it is visible, and
     * its visibility decides whether the back key closes it.
     */
    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View yuyinMenuRoot;

    /**
     * Draws the battery level delivered by BatteryReceiver.
     */
    @InjectView(R.id.act_book_reading_battery_tv)
    BatteryView batteryView;

    /**
     * Clock text, rewritten as HH:mm by WHAT_CLOCK_TICK every 45 seconds while the activity is
     * resumed.
     */
    @InjectView(R.id.act_book_reading_cur_time_tv)
    TextView curTimeTv;

    /**
     * Book-wide progress text, filled by updateReadingProgress with at most two decimals.
     */
    @InjectView(R.id.act_book_reading_grobal_progress_tv)
    TextView globalProgressView;

    /**
     * Entry for batch or whole-book purchase. Its visibility goes through setBuyButtonVisible,
     * which hides it during any free period whatever the caller asks; updateBuyIcon picks its
     * icon.
     */
    @InjectView(R.id.layout_reader_bottom_menu_buy)
    ImageView buyButton;

    /**
     * Overlay whose alpha dims the page: alpha = 0.5 - 0.005 * progress of the style seek bars, so
     * progress 0 gives 0.5 and 100 gives 0. The alpha itself is what gets stored as the reader
     * page lightness.
     */
    @InjectView(R.id.act_book_reading_top_panel)
    View topPanel;

    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView nightImageView;

    /**
     * Persists read records; saveReadRecord writes through it on every pause and after each page
     * that speech loads in the background.
     */
    @Inject
    ReadRecordDao bookDao;

    @Inject
    ReaderStyleDao readerStyleDao;

    @Inject
    PageInfoPositionRecordDao pageInfoPositionRecordDao;

    /**
     * Root of the share card currently shown. showShareCard inflates it anew from one of three
     * layouts, and refreshShareCard looks up the QR code, cover, avatar and frame views inside it.
     */
    ViewGroup contentGroup;

    /**
     * Logo image in the current share card; refreshShareCard sets its resource from the selected
     * look.
     */
    ImageView logoImageView;

    /**
     * QR code image in the current share card. refreshShareCard looks it up again each time
     * because the card layout is rebuilt, and clearShareView and onDestroy drop its drawable.
     */
    ImageView backgroundImage;

    /**
     * Text view holding the excerpt. showShareCard creates it after layout so its width can be
     * measured, and refreshShareCard recolors it.
     */
    SharePreTextView shareTextView;

    @InjectView(R.id.layout_reader_share_top_close_iv)
    View shareTopCloseView;

    /**
     * QR code bitmap of the current card. It is recycled before a new code is drawn, and in
     * clearShareView and onDestroy.
     */
    Bitmap shareBitmap;

    /**
     * Holds at most one share card. A child count above zero is how onKeyDown tells that the share
     * card is open.
     */
    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareScrollView;

    /**
     * Entrance to the recharge discount. showDiscountEntry shows it only for a valid discount that
     * was not closed today.
     */
    @InjectView(R.id.act_tabhost_audio_entrance)
    ViewGroup audioEntranceGroup;

    /**
     * Closes the discount entrance and stamps today's date, which keeps it hidden for the rest of
     * the day.
     */
    @InjectView(R.id.act_book_reading_rd_close)
    View readCloseView;

    /**
     * Advertisement icon filled by loadTitleIcon; a click follows jxTitle's landing target.
     */
    @InjectView(R.id.layout_reader_advert_content_iv)
    ImageView advertIcon;

    /**
     * Advertisement data from JXTitleTask. It stays null until that task succeeds, and both the
     * click handler and the menu-open view statistic check for null.
     */
    JXTitle2 jxTitle;

    TextView shareTitleView;

    TextView footerTextView;

    /**
     * 底部菜单顶部布局
     */
    @InjectView(R.id.layout_reader_bottom_menu_top_layout)
    View bottomMenuTopLayout;

    /**
     * Speech speed bar for day mode, paired with speechNightSeekBar. Both start from the stored
     * speed, and only the release in onStopTrackingTouch applies a new speed.
     */
    @InjectView(R.id.layout_reader_yuyin_seek_bar_day)
    SeekBar yuyinSeekBarDay;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar speechNightSeekBar;

    /**
     * Sleep timer choices of 15, 30, 60 and 90 minutes. exitSpeechMode detaches this listener, and
     * showYuyinMenu attaches it again when the menu opens.
     */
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

    /**
     * First of three speaker slots. loadSpeakerList sets each slot's text to a nickname and its
     * tag to the voice name that selectSpeakerView applies.
     */
    @InjectView(R.id.layout_reader_yuyin_speaker_1)
    TextView yuyinSpeaker1;

    @InjectView(R.id.layout_reader_yuyin_speaker_2)
    TextView speaker2View;

    @InjectView(R.id.layout_reader_yuyin_speaker_3)
    TextView speaker3View;

    /**
     * Badge with the current chapter's comment count, set by updateCommentsCount and hidden once
     * the comments screen opens.
     */
    @InjectView(R.id.layout_reader_bottom_menu_comments_count)
    TextView commentsCountView;

    /**
     * Picks the share card layout; a change rebuilds the card through showShareCard.
     */
    @InjectView(R.id.layout_reader_share_ban_shi_radio_group)
    RadioGroup banShiRadioGroup;

    /**
     * Picks the share card background (white, black or pink); a change only recolors through
     * refreshShareCard.
     */
    @InjectView(R.id.layout_reader_share_bg_radio_group)
    RadioGroup bgRadioGroup;

    @InjectView(R.id.layout_reader_share_btn)
    View shareButton;

    @InjectView(R.id.layout_reader_share_root_layout)
    View shareRootLayout;

    @InjectView(R.id.layout_reader_share_bottom_layout)
    View shareBottomLayout;

    /**
     * Loading overlay; setLoadingVisible colors it for the current day or night theme before
     * showing it.
     */
    @InjectView(R.id.act_book_reading_progress_loading)
    View loadingView;

    /**
     * The page renderer. Page operations go through its helper, the BookPageBuilder set by
     * setPageBuilder, and most callers check getHelper() for null before using it.
     */
    @InjectView(R.id.act_book_reading_layout)
    private volatile SimpleReaderView readerView;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro)
    ProgressBar progressBar;

    /**
     * Rotates the more icon from 0 to 90 degrees in 200 ms; created on first use and reused after.
     */
    private Animator forwardAnimator;

    /**
     * Reverse rotation, run when the reading popup menu is dismissed.
     */
    private Animator backwardAnimator;

    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar progressBarNight;

    /**
     * Selection handles and canvas handed to readerView in onCreate for text selection.
     */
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

    /**
     * Row of background themes; setupFontThemeGrid rebuilds its adapter for every new page
     * builder.
     */
    @InjectView(R.id.layout_reader_style_font_theme_lv)
    GridView fontThemeGrid;

    FontThemeAdapter fontThemeAdapter;

    @InjectView(R.id.layout_reader_style_more_setting)
    TextView moreSettingView;

    /**
     * Bottom menu. toggleBottomMenu flips it together with the system bars, and a tap on its empty
     * area closes it.
     */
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


    /**
     * Forwards the battery level from ACTION_BATTERY_CHANGED broadcasts to batteryView. It is
     * registered in onCreate and unregistered in onDestroy. Because that broadcast is sticky, the
     * current level arrives right after registration.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (android.content.Intent.ACTION_BATTERY_CHANGED
                    .equals(intent.getAction())) {
                // The level arrives under the "level" extra, the key BatteryManager.EXTRA_LEVEL
                // names. It is passed on as is, without dividing by the "scale" extra.
                int level = intent.getExtras().getInt("level");
                batteryView.setPower(level);
            }
        }
    }

    /**
     * 阅读起始章节ID索引
     */
    public static final String START_CHAPTER_ID_INDEX_KEY = "start_chapter_id_index";

    /**
     * Kept so onDestroy can unregister the same receiver instance.
     */
    private BatteryReceiver batteryReceiver = null;

    /**
     * Top margin applied under the bottom menu by toggleBottomMenu when the status bar comes back.
     */
    private int pendingCount = 0;

    /**
     * The book being read. It is volatile because task and speech callbacks read it, and every
     * write goes through setCurBook.
     */
    private volatile Book curBook = null;

    /**
     * Null is ignored, so a failed load never clears the book already shown; m only labels the log
     * line with the caller.
     */
    private void setCurBook(Book book, String m) {
        if (book != null) {
            LogUtil.e(tag, "setCurBook(),from=" + m);
            curBook = book;
        }
    }

    private Book getCurBook() {
        return curBook;
    }

    /**
     * Normal launch intent. With a null context the intent targets the application instance, and
     * starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. Both the Book
     * and its id are packed; loadBook prefers the Book's own id when it has one.
     */
    public static Intent createReadIntent(Context context, Book book) {
        Intent intent;
        if (context != null) {
            intent = new Intent(context, BookReadingActivityNew.class);
        } else {
            // 没有可用的Context时从Application启动，需要新任务栈
            intent = new Intent(SupperApplication.getInstance(), BookReadingActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setAction(normalAction);
        Bundle bundle = new Bundle();
        bundle.putSerializable("book", book);
        if (book != null) {
            // getBookID() returns a String, so loadBook can read this back with getStringExtra
            // even though it is stored with putSerializable.
            bundle.putSerializable("book_id", book.getBookID());
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Like the normal intent but with openInAction and no "book_id" extra, so loadBook takes the
     * id from the Book itself.
     */
    public static Intent createOpenInIntent(Context context, Book book) {
        Intent intent = new Intent(context, BookReadingActivityNew.class);
        intent.setAction(openInAction);
        Bundle bundle = new Bundle();
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Carries only the id. onCreate then finds no "book" extra and passes null to loadBook, and
     * BookLoadTask fetches the book by id.
     */
    public static Intent createReadIntent(Context context, String bookId) {
        Intent intent = new Intent(context, BookReadingActivityNew.class);
        intent.setAction(normalAction);
        Bundle bundle = new Bundle();
        bundle.putSerializable("book_id", bookId);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Chapter search adapter; onDestroy destroys it and drops the reference.
     */
    SearchResultAdapter chapterAdapter = null;

    private volatile int currentMode = 0;

    /**
     * Same value that executeMessage tests as the literal -13 to hide navigation again. The
     * pre-KitKat visibility listener in onCreate sends it 600 ms after the bars reappear.
     */
    private final int msgHideNav = -13;

    private final String buyBookLabel = "\u8d2d\u4e70\u672c\u4e66";

    /**
     * Time of the last night toggle or background theme change. handleException's single-purchase
     * path returns early while less than 5000 ms have passed since this time.
     */
    private final AtomicLong lastAutoDownloadTime = new AtomicLong(0L);

    /**
     * True while reading aloud should carry on across chapter loads. openRecord's success resumes
     * speech when it is set, the speech-menu chapter buttons set it, and logNeedBuyTips speaks its
     * notice only when it is set. releaseTts and exitSpeechMode clear it.
     */
    private AtomicBoolean autoPlayFlag = new AtomicBoolean(false);

    /**
     * Display page that gotoSingleBuy remembers between calls, used to decide whether to wait for
     * a full page before opening the purchase screen. onDestroy may recycle its bitmap.
     */
    private volatile PageInfo curPageInfo = null;

    private long refreshInterval = 120000L;

    private ReadRecord readRecord = null;

    private boolean selectionActive = false;

    private int retryCount = 0;

    /**
     * Installed on readerView by setPageBuilder the first time a page builder arrives.
     */
    private MyTouchListener touchListener = new ReaderTouchListener();

    private final int updateTimeWhat = 10;

    private final int hideMenuWhat = 11;

    private final int showMenuWhat = 12;

    private final int saveRecordWhat = 13;

    private final int ttsStartWhat = 110;

    private final int ttsNextWhat = 111;

    private final int ttsStopWhat = 112;

    private final int ttsTimerWhat = 114;

    /**
     * Same ShareHelper object as readerController; onCreate assigns both from one instance with
     * share source 5.
     */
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

    /**
     * Speech engine wrapper, null whenever reading aloud is off. initSpeech creates it.
     * releaseTts, exitSpeechMode, exitReader, a failed init, the final notice and network loss set
     * it to null, so every use checks for null first.
     */
    private volatile TTSHelper ttsHelper = null;

    private TtsSynthesizerListener synthesizerListener = null;

    /**
     * Page that speech loaded ahead in the background from handleSpeechError while the activity
     * was paused. onResume moves the view to it when its record differs from the one saved in
     * onPause, then clears it.
     */
    private volatile PageInfo ttsPageInfo = null;

    private volatile BookDBStatus db = BookDBStatus.unknow;

    /**
     * Chapters cached by checkDbStatus's task; downloadChapters queues a download task for each of
     * them.
     */
    private volatile List<OnLineChapterInfo> onlineChapters = null;

    ScheduledExecutorService timerExecutor = null;

    ScheduledFuture timerFuture = null;

    private volatile AtomicLong ttsRemainTime = new AtomicLong(0L);

    /**
     * Maps view id to the three speaker TextViews. loadSpeakerList walks it by position with
     * valueAt, and SparseArray orders entries by ascending key. Slot order therefore follows the
     * view ids, not the order used in bindSpeakerViews.
     */
    SparseArray<TextView> speakerViews = new SparseArray<TextView>();

    private volatile String currentSpeaker = null;

    private volatile boolean ttsInitialized = false;

    /**
     * Id of the chapter whose view statistic was last recorded; updateChapterTitle skips a repeat
     * report for the same online chapter.
     */
    private String lastChapterId = null;

    private final AtomicBoolean shareLoading = new AtomicBoolean(false);

    String titleIconUrl = null;

    private Bitmap titleIconBitmap = null;

    private String titleIconLink = null;

    private final AtomicBoolean discountLoaded = new AtomicBoolean(false);

    private final AtomicReference<RecDiscount> recDiscount = new AtomicReference<RecDiscount>();

    /**
     * Keys of view statistics already recorded by this activity; showDiscountEntry records its
     * view once per activity however often it is called.
     */
    private final Map<String, String> extraParams = new HashMap<String, String>();

    static final int actionCode = 34;

    @Override
    protected int getContentView() {
        return R.layout.act_book_reading;
    }

    /**
     * On Lollipop and later the status bar takes the dark night color in night mode and black
     * otherwise. The night toggle calls this again after switching themes.
     */
    @Override
    protected void setFilterStatusBarColor() {
        if (PlatformUtil.isAtLeastLollipop()) {
            boolean night = isNightMode();
            PlatformUtil.setStatusBarColor(getWindow(), night ? getResources().getColor(R.color.col_101418) : Color.BLACK);
        }
    }

    /**
     * Views are wired and the window set to fullscreen before the intent is read. loadBook's task
     * ends in setupReader and openRecord, and those use the bars, menus and readerView set up
     * here.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        hideStatusBar();
        MyAppWidgetProviderNew.handleIntent(this.getIntent());
        // Checked once here; onStart hides navigation again on every start only when a navigation
        // bar was found.
        navigationBarPresent = hasNavigationBar(this);
        // A new activity starts with unknown shelf status; checkDbStatus sets the real value after
        // the first saved-record load.
        this.resetDbStatus();
        // The buy history is static, so purchases recorded for a previously read book are dropped
        // before this one loads.
        clearBuyHistory();
        ThemeInitTask.initThemes();
        this.updateBackground();
        // Gives the renderer the selection handles and canvas, and registers this activity for
        // text selection and user actions.
        readerView.setSelectView(this.selStartImage, this.selectionEndImage,
                this.selectionView);
        readerView.setOnTextSelectedListener(this);
        readerView.setUserActionListener(this, this);
        readerController = shareHelper = new ShareHelper(this);
        shareHelper.setShareSource(5);
        styleRootView.setOnClickListener(this);
        fontSizeReduceText.setOnClickListener(this);
        fontSizePlusText.setOnClickListener(this);
        moreSettingView.setOnClickListener(this);
        styleContentGroup.setOnClickListener(this);
        // The stored lightness is the overlay alpha. The seek bar position is recovered by
        // inverting alpha = 0.5 - 0.005 * progress: a stored 0.3 gives (0.5 - 0.3) / 0.005 = 40.
        float lightness = AppPreferences.getReaderPageLightness();
        int progress = (int) ((0.5f - lightness) / 0.005f);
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
        // The receiver is kept in a field so onDestroy can unregister the same instance.
        IntentFilter batteryFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, batteryFilter);
        // KitKat and later get immersive fullscreen with hidden navigation. Jelly Bean up to
        // KitKat get a fullscreen layout with hidden navigation. Older versions can only hide
        // navigation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int flag = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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
        // so a later instance is returned only after earlier ones are destroyed or cleared.
        addReaderListener(this);
        // One stored speed drives both the day and the night speech bar.
        int ttsSpeed = AppPreferences.getTtsSpeedNum();
        this.yuyinSeekBarDay.setProgress(ttsSpeed);
        this.speechNightSeekBar.setProgress(ttsSpeed);
        this.shareBottomLayout.setOnClickListener(this);
        try {
            // Before KitKat there is no immersive mode. When the system bars come back, this
            // listener posts msgHideNav after 600 ms to hide navigation again and shows the status
            // bar meanwhile.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && hasNavigationBar(this)) {
                this.hideNavigation();
                getGlobalView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (visibility == View.VISIBLE) {
                            sendEmptyMessageDelayed(msgHideNav, 600L);
                            showStatusBar();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applies the current day or night theme to the whole window before the night icon state
        // is set.
        ThemeManager.getInstance().applyTheme(getGlobalView());
        this.nightImageView.setSelected(isNightMode());
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only the normal and open-in actions load a book; any other action loads nothing here.
        if (normalAction.equalsIgnoreCase(action)
                || openInAction.equalsIgnoreCase(action)) {
            Bundle bundle = intent.getExtras();
            // Missing extras show an error dialog, and the activity finishes when it is dismissed.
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
                // is null there. setCurBook then keeps the current book, and loadBook receives
                // null.
                Book book = (Book) bundle.getSerializable("book");
                setCurBook(book, "onCreate()");
                loadBook(book, 1);
            }
        }
        // The advertisement icon loads independently of the book.
        this.loadTitleIcon();
    }

    boolean navigationBarPresent = false;

    /**
     * Night mode here comes from ReaderStyle.isNight(); the night button in onClick reads
     * ThemeManager's theme name instead.
     */
    private boolean isNightMode() {
        return ReaderStyle.isNight();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (navigationBarPresent) {
            this.hideNavigation();
        }
    }

    /**
     * KitKat and later use sticky immersive flags, and Jelly Bean to KitKat use fullscreen plus
     * hidden navigation. Below Jelly Bean newUiOptions stays 0, which clears all flags. Exceptions
     * are only printed.
     */
    @Override
    protected void hideNavigation() {
        try {
            int newUiOptions = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                newUiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
            }
            this.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Intent handling for onNewIntent. Passing 2 makes loadBook ignore an intent for the book
     * already open and reset state only when the id differs.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (normalAction.equalsIgnoreCase(action)
                || openInAction.equalsIgnoreCase(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Book book = (Book) bundle.getSerializable("book");
                // The 2 tells loadBook the call came from onNewIntent, while onCreate passes 1.
                // Unlike onCreate, this path does not call setCurBook or clearBuyHistory.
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
            if (AppContast.isDebugModel()) {
                ToastUtil.show(this, "参数异常,Action=" + action);
            }
        }
    }

    /**
     * setIntent comes first because loadBook reads the id from getIntent(); without it the old
     * intent's "book_id" would be used.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Cached on the first onResume; 0 means not yet measured.
     */
    private int statusBarHeight = 0;

    /**
     * Used as a one-shot flag. EpubNeedBuyException sets it to 1 when it shows the purchase
     * dialog. A click on buyDialogView brings it back to 0 and, if the current page has no
     * content, reopens the book at chapter 0.
     */
    private final AtomicLong pendingChapterIndex = new AtomicLong();

    /**
     * Idle delay in ms for the -2 message. onResume derives it from the style's screen time,
     * clamped to 2..10 minutes, with 120000 as the fallback.
     */
    private long screenOffTimeout;

    /**
     * Clone of the current record taken in onPause; onResume compares it with where background
     * speech reached.
     */
    private ReadRecord lastReadRecord;

    /**
     * True between onResume and onPause. It gates the clock tick. In handleSpeechError it chooses
     * a simulated page turn while in front over loading pages in the background while paused.
     */
    private boolean clockEnabled;

    /**
     * Pages loaded by speech in the background since the last resume; loading the first one also
     * restores the position. onResume resets it to 0.
     */
    private volatile int idleCount;

    @InjectView(R.id.layout_reader_yuyin_speaker_more)
    View more_speaks;

    ScheduledExecutorService scheduledExecutor;

    /**
     * Handler that appends search results to an adapter held through a weak reference, so a queued
     * message does not keep a finished screen's adapter alive. Messages that arrive after the
     * adapter is gone, or that carry another what code, are ignored.
     */
    public static class SearchResultCallback extends Handler {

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
                // Only this what code carries a ReglexUtil.SearchResult in obj; each result is
                // appended and the list refreshed at once.
                if(msg.what== 1380095568){
                    ReglexUtil.SearchResult searchResult=(ReglexUtil.SearchResult) msg.obj;
                    adapter.addItem(searchResult,null);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Runs once the book is known. It normalizes the title, settles the buy button by book type,
     * and opens the saved record with the last-record lookup on. If an engine is already
     * auto-playing, it then applies default speech parameters.
     */
    private void setupReader(final ReadRecord readRecord){
        final Book book=getCurBook();
        // The + "" turns a null title into the text "null" instead of throwing, and line breaks
        // are removed so the title fits one line.
        String title = book.getBookTitle() + "";
        title = title.trim().replace("\r", "").replace("\n", "");
        this.bottomMenuTitle.setText(title);
        book.setBookTitle(title);
        // Online books: those flagged notBatchBuy hide the button and all others show it.
        // updateBuyIcon then picks buy or download, and loadBuyHistory fetches what was bought.
        if(book.getBookType()==Book.BookType.ONLINE){
            if(book.notBatchBuy()){
                setBuyButtonVisible(false,"book.hasFree()||book.hasDiscount()");
            }else {
                setBuyButtonVisible(true,"ABCD");
            }
            updateBuyIcon();
            loadBuyHistory();
        }else if(book.getBookType() == Book.BookType.EPUB&&book.getBookScore()>0){
            VipInfo info= AppPreferences.getVipInfo();
            if(book.isVip()&&info!=null&&info.getVipFreeTime()>0){
                setBuyButtonVisible(false,"vipUser read vipBook");
            }else {
                checkIsBought(book.getBookID());
            }
        }else if(book.getBookType() != Book.BookType.ONLINE&&book.getBookScore()==0){
            setBuyButtonVisible(false,"book.getBookScore() == 0");
        }
        // The comments entry is shown only for downloaded books.
        if (book.isDownloadBook()) {
            commentsView.setVisibility(View.VISIBLE);
        } else {
            commentsView.setVisibility(View.GONE);
        }
        // Imported books hide the button after the type checks above.
        if(book!=null&&book.isImportedBook()){
            setBuyButtonVisible(false,"book.isImportedBook2()");
        }
        // openRecord only starts the load. pauseSpeaking runs before the page arrives and affects
        // only an engine already in auto-play.
        openRecord(readRecord,true);
        pauseSpeaking();
    }

    /**
     * ErrorFilter hook: an error counts as ignorable when handleException dealt with it, here with
     * request code 0.
     */
    @Override
    public boolean isIgnorable(Throwable e) {
        return handleException(e,0);
    }

    /**
     * Returns true when the error was dealt with here and the caller should stay quiet, false when
     * the caller should show its own error. The checks run from the most specific types down to
     * the generic network test, so for example NotCanAutoDownloadException never reaches the
     * network branch.
     */
    private boolean handleException(Throwable e, final int requestCode) {
        // A null error counts as handled.
        if (e == null) {
            return true;
        }
        final Book book = getCurBook();
        LogUtil.e(tag, "procressException:", e);
        // A paid EPUB chapter opens the whole-book dialog on the UI thread and arms
        // pendingChapterIndex. A later click on buyDialogView uses that flag to reload from
        // chapter 0.
        if (e instanceof EpubNeedBuyException) {
            Bundle bundle=new Bundle();
            bundle.putInt("chapter_index",((EpubNeedBuyException)e).getChapterIndex());
            postRunOnUi(new UITask(this,bundle) {
                @Override
                public void run() {
                    loadUserAndShowDialog(book);
                    pendingChapterIndex.set(1);
                }
            });
            return true;
        }
        String cName = e.getClass().getSimpleName();
        e.printStackTrace();
        // Network-on-main-thread errors, matched by type or by simple class name, are retried by
        // reopening the current record without the last-record lookup.
        if (e instanceof MyNetworkOnMainThreadException || "NetworkOnMainThreadException".equalsIgnoreCase(cName)) {
            this.openRecord(readerView.getCurrentReaderRecord(), false);
            return true;
        }
        // Chapter load errors with CODE_001 are retried the same way.
        if (e instanceof LoadChapterException && ((LoadChapterException) e).getErrCode() == ErrorCode.CODE_001) {
            this.openRecord(readerView.getCurrentReaderRecord(), false);
            return true;
        }
        // A missing local file for a downloaded non-online book sends the user to the book details
        // page and closes the reader.
        if (e instanceof BookFileNotFoundException && book != null && book.isDownloadBook() && book.getBookType() != Book.BookType.ONLINE) {
            postRunOnUi(new UITask(this) {
                @Override
                public void run() {
                    BookReadingActivityNew.this.startActivity(BookDetailsActivity.newIntentById(SupperApplication.getInstance(), book.getBookID(), book.getBookTitle(), BookReadingActivityNew.class.getSimpleName()));
                    BookReadingActivityNew.this.finish();
                }
            });
            return true;
        }
        // Chapter must be bought. Whole-book sales open the whole-book dialog; otherwise the
        // single-chapter page opens with this request code, 0 from isIgnorable and 1 from the
        // loaders.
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
                    // Within 5000 ms of a night or theme switch the purchase page is not opened.
                    // For example, a switch at t and an error at t + 3000 ms is dropped.
                    if (lastAutoDownloadTime.get() > 0 && (System.currentTimeMillis() - lastAutoDownloadTime.get()) <= 5000) {
                        return;
                    }
                    OnLineChapterInfo onLineChapterInfo = (OnLineChapterInfo) getData();
                    BookReadingActivityNew.this.gotoSingleBuy(getContext(), onLineChapterInfo, requestCode,true,BookReadingActivityNew.class.getName());
                }
            });
            return true;
        }
        // With the network up and an error that is none of the listed connection types, debug mode
        // shows the stack trace and reports the error handled. Outside debug mode it falls through
        // to false, so the caller reports it.
        if (NetworkUtil.isAvailable(SupperApplication.getInstance()) && !(e instanceof UnknownHostException) && !(e instanceof SocketTimeoutException) && !(e instanceof ConnectException) && !(e instanceof ConnectTimeoutException)&&!(e instanceof NetworkInvalableException)) {
            LogUtil.e(tag, "Exception:", e);
            if (AppContast.isDebugModel()) {
                postRunOnUi(new UITask(this, e) {
                    @Override
                    public void run() {
                        if (!BookReadingActivityNew.this.isFinishing() && !BookReadingActivityNew.this.destoryed) {
                            SupperActivity.showConfirmDialog(BookReadingActivityNew.this, "error", ExceptionUtil.getStackTrace((Exception) getData()), "ok", null, null);
                        }
                    }

                });
                return true;
            }
        } else {
            // No network, or a connection error: handled quietly, with a toast asking to turn the
            // network on only in debug mode.
            if (AppContast.isDebugModel()) {
                ToastUtil.show(SupperApplication.getInstance(), "请打开网络");
            }
            return true;
        }
        return false;
    }

    /**
     * Lets gotoSingleBuy open the purchase page again.
     */
    private static void resetPendingRequestCode(){
        noChapterIndex=-100;
    }

    /**
     * Stops speech, forgets the engine, clears the highlighted sentence and ends auto-play; the
     * next toggleTts then builds a new engine.
     */
    private void releaseTts(){
        if(ttsHelper!=null){
            ttsHelper.stop();
            ttsHelper=null;
        }
        if(readerView != null){
            readerView.resetSelectView();
        }
        autoPlayFlag.set(false);
    }

    /**
     * Opens the single-chapter purchase page at most once until onActivityResult resets
     * noChapterIndex. A whole-book sale with a priced chapter goes to the whole-book dialog
     * instead. When check is true the menus close first.
     */
    public void gotoSingleBuy(Context context, OnLineChapterInfo onLineChapterInfo, int source, boolean check,String from) {
        Book book = getCurBook();
        if(book.isNeedBuyAll()&&onLineChapterInfo!=null&&onLineChapterInfo.getCoin()> 0){
            loadUserAndShowDialog(book);
            return;
        }
        if(check) {
            hideMenus();
        }
        // 12: the single-buy page has already been opened
        if(noChapterIndex == 12) return;
        // isWaitFull defers opening unless the call came from openChapter (source 1), the record
        // sits at the very start of a chapter, or the page remembered last time was not full. For
        // example, a first call from isIgnorable mid-chapter finds curPageInfo null, remembers the
        // page and returns. A later call opens the page only if that remembered page is not full.
        PageInfo pi = readerView.getDisplayPageInfo();
        boolean isWaitFull;
        if (pi != null) {
            ReadRecord r = readerView.getHelper().getRecord();
            isWaitFull = source != 1 &&
                    (r == null || !(r.getShowableIndex() == 0 && r.getIndexOfShowable() == 0)) &&
                    (curPageInfo == null || curPageInfo.isFull());
            curPageInfo = pi;
            if (isWaitFull) return;
        } else {
            LogUtil.e(tag, "pi is null");
        }
        // Request code 12 routes the result to the purchase branch of onActivityResult, and
        // curPageInfo is cleared so the next deferral starts fresh.
        Intent intent = SignleBuyActivity.createIntent(context,book,onLineChapterInfo);
        intent.putExtra("from_class", from);
        startActivityForResult(intent, 12);
        curPageInfo = null;
        noChapterIndex = 12;
        logNeedBuyTips("gotoSignleBuyActivity()");
    }

    /**
     * Builds a statistic for this reading page with parent page and JSON page params; actionParams
     * is serialized with Gson only when given.
     */
    private StatRecord buildStatRecord(StatActionType actionType, Object actionParams, String target) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(StatPageType.yu_du.name());
        statRecord.setParentPage(this.getParentPage());
        statRecord.setPageParams(this.getPageParams());
        statRecord.setAction(actionType.name());
        if (actionParams != null) {
            statRecord.setActionParams(GsonUtil.getGson().toJson(actionParams));
        }
        statRecord.setTarget(target);
        return statRecord;
    }

    /**
     * Imported books have no server id, so their title is reported under book_id together with
     * import=1.
     */
    private String getPageParams() {
        Map<String, String> map = new HashMap<>();
        final Book book = getCurBook();
        if (book != null) {
            String bookId = book.getBookID();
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

    /**
     * Resolves which book to load, then loads it through BookLoadTask behind a progress dialog.
     * The activity finishes if no book is known when the task ends.
     */
    private void loadBook(final Book book, int requestCode) {
        final Intent intent = getIntent();
        String bookId = intent.getStringExtra("book_id");
        // The Book's own id wins over the intent's. Intent "A" with a Book "B1" gives "B1", an
        // empty intent id with "B1" gives "B1", and intent "A" with no Book gives "A".
        if (StringUtil.isEmpty(bookId) && book != null) {
            bookId = book.getBookID();
        }

        if(book!=null&&StringUtil.isNotEmpty(book.getBookID())){
            bookId = book.getBookID();
        }
        // With no id at all, nothing is loaded and the screen stays as it is.
        if (StringUtil.isEmpty(bookId)) {
            return;
        }

        // From onNewIntent, the same id does nothing. A different id resets shelf status and buy
        // history and tells readerView to drop the old book before the new Book is stored.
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
                setCurBook(book,"checkBookIsValid()");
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

            // Runs the task's own onSuccess first, then stores the loaded book; a null result
            // keeps the current one.
            protected void onLoaded(Book book) throws Exception {
                super.onSuccess(book);
                if(book!=null) {
                    setCurBook(book,"LoadBookByIdTask()");
                }
            }

            // Runs after success or failure. If neither the intent nor the task produced a book,
            // the screen closes instead of opening an empty reader.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                if(BookReadingActivityNew.this.getCurBook()!=null){
                    applyBookShelfState();
                }else{
                    BookReadingActivityNew.this.finish();
                }
            }
        }.execute();
    }

    /**
     * Records a read action and a page view, then refreshes what the shelf reports stale before
     * setupReader. With neither check stale, the reader opens at once. With both stale, the book
     * is refreshed, then the chapter list, whose onFinally opens the reader. With only chapters
     * stale, the list is refreshed; with only book info stale, the book is refreshed and then the
     * reader opens.
     */
    private void applyBookShelfState() {
        final Book book =getCurBook();
        if(book!=null) {
            AddDGTask.submit(book.getBookID(), ACTION_TYPE.Read, book.getRequestId());
            SFHelper.addToDB(buildStatRecord(StatActionType.view,null,StatPageType.page_self.name()));
            // Imported books skip the update checks.
            if(book.isImportedBook()){
                setupReader(null);
                return;
            }
            boolean has = BookShelfFragment.hasUpdate(book);
            boolean hasUpdate = BookShelfFragment.hasUpdateByDate(book);
            if (!has && !hasUpdate) {
                setupReader(null);
            } else if (has && hasUpdate) {
                new SingleBookTask(this, book.getBookID()) {
                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        // Reads the current book again when the refresh ends; the chapter list
                        // update then runs setupReader in its own onFinally.
                        long lastCt = BookShelfFragment.getChapterUpdateTime(BookReadingActivityNew.this.getCurBook().getBookID());
                        updateChapterList(lastCt);
                    }
                }.execute();
            } else {
                if (has) {
                    long lastCt = BookShelfFragment.getChapterUpdateTime(book.getBookID());
                    updateChapterList(lastCt);
                }

                if (hasUpdate) {
                    new SingleBookTask(this, book.getBookID()) {
                        @Override
                        protected void onFinally() throws RuntimeException {
                            super.onFinally();
                            setupReader(null);
                            BookShelfFragment.sendRefreshEvent();
                        }
                    }.execute();
                }
            }
        }
    }

    /**
     * When speech is auto-playing, speaks a notice that the chapter must be bought and releases
     * the engine once it completes, so reading aloud stops at a paid chapter. from only labels the
     * log line.
     */
    private void logNeedBuyTips(String from){
        LogUtil.e(tag,"readCurChapterNeedBuyTips(),from="+from+",ab.get()="+autoPlayFlag.get()+",ttsHelper is null = "+(ttsHelper==null) );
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

    /**
     * Fetches chapters changed since lastUpdateTs behind the loading overlay. setupReader runs in
     * onFinally, so the book opens whether or not the update succeeded.
     */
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
                BookShelfFragment.sendRefreshEvent();
            }
        }.execute();

    }

    /**
     * Replaces any pending -2 message with one after min(screenOffTimeout, 120000) ms, so a
     * 5-minute setting (300000 ms) still fires after 120000 ms. Page turns and onResume restart
     * it.
     */
    private void restartIdleTimer() {
        removeMessage(-2);
        sendEmptyMessageDelayed(-2, Math.min(screenOffTimeout, 120000L));
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBuyIcon();
        loadDiscountConfig();
        // Speaker names are reloaded only while the speech menu is open; SDK errors are printed
        // and ignored.
        if(yuyinMenuRoot != null && yuyinMenuRoot.getVisibility()== View.VISIBLE){
            try {
                loadSpeakerList();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        removeMessage(-2);
        readerView.onResume();
        // The clock tick and the foreground page-turn path of speech rely on this flag.
        clockEnabled = true;
        idleCount = 0;

        if (statusBarHeight <= 0) {
            statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        }
        sendEmptyMessage(SettingService.WHAT_REFRESH);

        // Back from the background while speech kept paging. If the page speech reached differs
        // from where the user left, its position is restored, the view redrawn, and speech
        // continues from there.
        if(ttsPageInfo != null&&lastReadRecord!=null&&readerView!= null && readerView.getHelper() != null){
            String lastReadRecordStr = lastReadRecord.toStr();
            ReadRecord readRecord = ttsPageInfo.getCurReadRecord();
            if (readRecord != null && !readRecord.toStr().equals(lastReadRecordStr)) {
                PageInfoPositionRecord pageInfoPositionRecord = ttsPageInfo.getCurPPR();
                if(pageInfoPositionRecord!= null){
                    readerView.getHelper().restorePosition(pageInfoPositionRecord);
                }
                readerView.loadCurPageInfoByFirst();
                updateChapterTitle();
                speakCurrentPage();
            }
            ttsPageInfo = null;
        }

        // The style's screen time is clamped to 2..10 minutes: 15 becomes 10 (600000 ms) and 1
        // becomes 2 (120000 ms).
        if (readerStyle != null) {
            int timeoutMinutes = readerStyle.getScreenOpenTime();
            int maxMinutes = 10;
            if (timeoutMinutes > maxMinutes) {
                timeoutMinutes = maxMinutes;
            } else if (timeoutMinutes < 2) {
                timeoutMinutes = 2;
            }
            screenOffTimeout = timeoutMinutes * 60 * 1000;
        } else {
            screenOffTimeout = 0;
        }
        // Without a style, the timeout falls back to 120000 ms.
        if (screenOffTimeout == 0) {
            screenOffTimeout = 120000L;
        }
        try {
            restartIdleTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A signed-in user's info is refreshed unless the book is imported.
        final User user = AppPreferences.getUser();
        if (user != null) {
            final Book book = getCurBook();
            if (book == null || !book.isImportedBook()) {
                refreshUserInfo(user.getUserID());
            }
        }
    }

    /**
     * Takes a clone of the current record for onResume's comparison, then saves the record and the
     * style to disk.
     */
    @Override
    protected void onPause() {
        super.onPause();
        readerView.onPause();
        clockEnabled = false;
        if (readerView.getHelper() != null) {
            PageInfo pi = readerView.getCurPageInfo();
            if (pi != null && pi.getCurReadRecord() != null) {
                this.lastReadRecord = pi.getCurReadRecord().clone();
            }
        }

        saveReadRecord(true);
        saveReaderStyle(true);
    }

    /**
     * Puts the current record in ReadRecordLoadTask's cache, writes it through bookDao and tells
     * the shelf with the intent's book_index (-1 when absent). Errors are only printed, so a
     * failed save does not stop the pause.
     */
    private void saveReadRecord(boolean saveToDisk) {
        if (this.readerView.getHelper() != null) {
            try {
                Book book = getCurBook();
                if (readerView.getCurrentReaderRecord() != null) {
                    ReadRecord readRecord = readerView.getCurrentReaderRecord();
                    ReadRecordLoadTask.putReadRecord(book.getBookID(),readRecord);

                    this.bookDao.saveReadRecord(readRecord);
                    int bookIndex=this.getIntent().getIntExtra("book_index",-1);
                    BookShelfFragment.sendReadRecordEvent(book.getBookID(), bookIndex, this);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * true writes the style to the database; false broadcasts it through SettingService instead.
     */
    private void saveReaderStyle(boolean saveToDisk) {
        if (readerStyle != null) {
            if (saveToDisk) {
                try {
                    this.readerStyleDao.saveReaderStyle(readerStyle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                SettingService.sendReaderStyleEvent(readerStyle, this);
            }
        }
    }

    @InjectView(R.id.layout_reader_yuyin_menu_root)
    View voiceMenuRoot;

    /**
     * Screenshot of the share card taken by shareExcerpt; recycled before the next capture and in
     * onDestroy.
     */
    private Bitmap backgroundBitmap;

    /**
     * 阅读样式顶层View
     * (阅读样式根容器,直接父类)
     */
    @InjectView(R.id.layout_reader_style_root)
    ViewGroup styleRoot;

    /**
     * 字体缩小
     */
    @InjectView(R.id.layout_reader_style_font_size_reduce)
    TextView fontSizeReduceView;

    /**
     * 字体增大
     */
    @InjectView(R.id.layout_reader_style_font_size_plus)
    TextView fontSizePlusView;

    @InjectView(R.id.layout_reader_bottom_menu_dir)
    View bottomMenuDirView;

    // 0: 尚未通知书架, 1: 已通知
    private volatile int pendingAction = 0;

    boolean stateFlag;

    /**
     * Re-entry guard for openRecord. It is set when a load starts and cleared in the loader's
     * onFinally, so another openRecord during a load is dropped silently.
     */
    private boolean flagReading;

    /**
     * Award user count from the last saved-record load, passed along with each chapter's comment
     * count.
     */
    private int awardUserTotal;

    /**
     * Time of the last page open or read-time flush, and the lock for accumulateReadTime. It stays
     * 0 until openRecord succeeds, so no reading time is counted before a page shows.
     */
    private final AtomicLong lastOpenTime = new AtomicLong();

    /**
     * Colors the loading overlay: translucent dark in night mode, otherwise the theme's background
     * resource, or its color when the resource id is not positive. In day mode nothing changes
     * while no style is set.
     */
    private void updateBackground() {
        try {
            boolean nightMode = isNightMode();
            if(nightMode){
                // 夜间模式半透明背景
                loadingView.setBackgroundColor(0x800F0F0F);
            }else {
                try {
                    if (this.readerStyle != null) {
                        FontTheme theme = FontThemeManager.getTheme(this.getReaderStyle().getThemeId());
                        if (theme.getBgRes() > 0) {
                            loadingView.setBackgroundResource(theme.getBgRes());
                        } else {
                            loadingView.setBackgroundColor(theme.getBgColor());
                        }
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Flushes read time first, while the current book is still set. It then frees bitmaps, unhooks
     * the theme and the listener list, stops speech and releases the renderer. The static style
     * and chapter list are cleared near the end.
     */
    @Override
    protected void onDestroy() {
        // force 1 saves whatever seconds have piled up, even below the usual 120-second threshold.
        accumulateReadTime(1);
        if (backgroundBitmap!=null&&!backgroundBitmap.isRecycled()){
            backgroundBitmap.recycle();
        }
        if (backgroundImage!=null){
            backgroundImage.setImageDrawable(null);
        }
        if (shareBitmap!=null&&!shareBitmap.isRecycled()){
            shareBitmap.recycle();
        }
        ThemeManager.getInstance().unregisterView(getGlobalView());
        // Removes this instance only; other readers stay registered.
        synchronized (listLock) {
            readerListeners.remove(this);
        }
        releaseTts();
        // Everything in this block shares one try, so an exception stops the later steps in it,
        // releaseAndReset() included.
        try{
            BookPageBuilder.clearHighlightRecords();

            if(batteryReceiver!=null) unregisterReceiver(batteryReceiver);
            if(chapterAdapter!=null){
                chapterAdapter.destory();
                chapterAdapter=null;
            }
            readerController.releaseAndReset();
        }catch (Exception e){
            e.printStackTrace();
        }

        ChapterListTask.flushRecord();
        clearBuyHistory();
        if (this.readerView != null) {
            this.readerView.destory();
        }

        try {
            // The remembered display page's bitmap is recycled only while that page is still held.
            if (curPageInfo!=null&&curPageInfo.getBitmap()!=null&&!curPageInfo.getBitmap().isRecycled()){
                curPageInfo.getBitmap().recycle();
                curPageInfo=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

        // When the reader was opened with the open-in action and SupperApplication.isEnabled() is
        // false, GuideActivity is started as the reader closes.
        if("ACTION_OPEN_IN".equalsIgnoreCase(getIntent().getAction())){
            if(!SupperApplication.isEnabled()){
                Intent mainIntent = GuideActivity.createIntent(getApplicationContext());
                startActivity(mainIntent);
            }
        }

        if(chapterList!=null)
            chapterList.clear();

        // Direct assignment, because setReaderStyle ignores null.
        BookReadingActivityNew.readerStyle=null;
        resetSleepTimer(true);
        // Persists the dimming alpha as the page lightness for the next visit.
        if (topPanel!=null)
        AppPreferences.setReaderPageLightness(topPanel.getAlpha());
    }

    /**
     * Routes results by request code: 41394 VIP, 114 (the search screen started with 0x72), 112
     * brightness, and 12 single purchase. With RESULT_OK it also handles 10 directory, 11 (0x0b,
     * note screen), 110 settings permission and 111 overlay permission. UMShareAPI sees every
     * result first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Book book = getCurBook();

        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (requestCode==41394&&resultCode==RESULT_OK){
            //开通vip的回调
            try{
                String reourceId="2";
                // The source id is "2" by default, "3" after a whole-book purchase or for a book
                // sold whole, and the book's own source when that is "65". reloadChapters then
                // rechecks the user and the buy icon.
                if(lastBuyType == LastBuyType.zenben_buy || (null != book && book.isNeedBuyAll())){
                    reourceId = "3";
                }
                Book bookMy=getBook();
                if (bookMy!=null&&"65".equals(bookMy.getFromSource())){
                    reourceId=bookMy.getFromSource();
                }
                ToastUtil.show(this,"VIP开通成功！");
                SFHelper.submit(TempUserSourceParam.createByVip(getBook().getBookID(), reourceId));
            }catch (Exception e){
                e.printStackTrace();
            }

            reloadChapters();
        }else{
            // Global search: reopens the book at the result's chapter and start position. A result
            // without the extra does nothing.
            if(requestCode==114&&data!=null){
                ReglexUtil.SearchResult sr= (ReglexUtil.SearchResult) data.getSerializableExtra("search_result");
                if(sr==null) return;
                new BookReaderLoader(this,book,readerStyle,sr.getChapterIndex(),sr.getStart()){

                    @Override
                    protected void onSuccess(final BookPageBuilder builder) throws Exception {
                        BookReadingActivityNew.this.setPageBuilder(builder);
                    }

                    @Override
                    protected void onPreExecute() throws Exception {
                        BookReadingActivityNew.this.setLoadingVisible(true,"onActivityResult_GLOBAL_SEARCH");
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        BookReadingActivityNew.this.setLoadingVisible(false,"onActivityResult_GLOBAL_SEARCH");
                    }

                    @Override
                    protected void onException(Exception e) throws
                            RuntimeException {
                        if(!BookReadingActivityNew.this.handleException(e,1)){
                            super.onException(e);
                        }
                    }
                }.execute();
            }
            // Every result except a successful VIP callback clears the purchase-page guard, so
            // gotoSingleBuy may open the page again.
            resetPendingRequestCode();

            if(requestCode==112){
                if (styleDaySeekBar!=null&&styleDaySeekBar.getVisibility()==View.VISIBLE){
                    // Applies the visible style bar's progress as screen brightness, never below
                    // 5.
                    setScreenBrightness(Math.max(styleDaySeekBar.getProgress(),5));
                }
                if (styleNightSeekBar!=null&&styleNightSeekBar.getVisibility()==View.VISIBLE){
                    setScreenBrightness(Math.max(styleNightSeekBar.getProgress(),5));
                }
            }else if(requestCode==12){

                // Result of the single purchase page. On success the bought chapter opens at its
                // end when it lies before the current one, or at its start when it lies after.
                // Nothing happens when it is the current one. If no current record is known, it
                // opens without those adjustments.
                if(resultCode==RESULT_OK){
                    int chapterIndex=data.getIntExtra("start_chapter_id_index",0);
                    int cur_ci=-1;
                    PageInfo pageInfo=null;
                    ReadRecord curReadRecord;
                    if (readerView!=null&&(pageInfo=readerView.getCurPageInfo())!=null&&pageInfo.getCurReadRecord()!=null&&(curReadRecord=pageInfo.getCurReadRecord())!=null){
                        cur_ci=curReadRecord.getChapterIndex();
                    }
                    ReadRecord rr=new ReadRecord();
                    rr.setChapterIndex(chapterIndex);
                    rr.setBookID(book.getBookID());
                    if(cur_ci!=-1){
                        // Same chapter: the page already shows it.
                        if(chapterIndex==cur_ci) return;
                        if(cur_ci>chapterIndex){
                            rr.setSkinToLast(true);
                        }else if(cur_ci<chapterIndex){
                            rr.setShowableIndex(0);
                            rr.setIndexOfShowable(0);
                        }
                    }

                    openRecord(rr,false);
                    hideMenus();
                }else{
                    // On cancel, the reader closes when there are no pages at all, or when the
                    // book is sold whole and its next chapter is priced.
                    if(readerView!=null&&readerView.getHelper()!=null){
                        if (book!=null&&book.isNeedBuyAll()){
                            try {
                                ReadRecord curRecord =readerView.getCurrentReaderRecord();
                                // curIndex + 1 <= size - 1 means a next chapter exists; with 6
                                // chapters and index 4, chapter 5 is checked.
                                if (curRecord!=null&&chapterList!=null&&curRecord.getChapterIndex()+1<=chapterList.size()-1){
                                    if (chapterList.get(curRecord.getChapterIndex()+1).getOnLineChapterInfo().getCoin()>0){
                                        finish();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else {
                        finish();
                    }
                }
            }else if(!(requestCode==13)&&
                    resultCode==RESULT_OK){

                // Results for request 13 are left alone; the other codes need RESULT_OK.
                if(requestCode==10){

                    // The directory picks a chapter by index; a negative index only shows an error
                    // toast.
                    if ("ACTION_BOOK_DIR".equals(data.getAction())) {
                        int chapterIndex = data.getIntExtra("index", -1);
                        if (chapterIndex >= 0) {
                            openChapter(chapterIndex);
                        } else {
                            ToastUtil.show(BookReadingActivityNew.this, "参数错误,请重试!chapterIndex=" + chapterIndex);
                        }
                    } else if ("ACTION_BOOK_MARK".equals(data.getAction())) {
                        // A bookmark is opened with its own loader rather than through openRecord
                        // and its guard.
                        Bookmark bookmark = (Bookmark) data.getSerializableExtra("data");
                        if (bookmark != null) {
                            new BookReaderLoader(getApplicationContext(), book, readerStyle, bookmark) {

                                @Override
                                protected void onSuccess(final BookPageBuilder builder) throws Exception {
                                    BookReadingActivityNew.this.setPageBuilder(builder);
                                }

                                @Override
                                protected void onPreExecute() throws Exception {
                                    BookReadingActivityNew.this.setLoadingVisible(true, "ACTION_BOOK_MARK");
                                }

                                @Override
                                protected void onFinally() throws RuntimeException {
                                    BookReadingActivityNew.this.setLoadingVisible(false, "ACTION_BOOK_MARK");
                                }

                            }.execute();
                        }

                    } else if ("ACTION_BOOK_NOTE".equals(data.getAction())) {

                        // A note jumps to the start of the noted page. It reuses the current
                        // record, or a new one for this book, with the note's chapter and page
                        // start.
                        PageInfoPositionRecord positionRecord = (PageInfoPositionRecord) data.getSerializableExtra("data");
                        if (positionRecord != null) {
                            ReadRecord readRecord = readerView.getCurrentReaderRecord();
                            if (readRecord == null) {
                                readRecord = new ReadRecord();
                                readRecord.setBookID(book.getBookID());
                            }
                            readRecord.setChapterIndex(positionRecord.getChapterIndex());
                            readRecord.setShowableIndex(positionRecord.getPageStartShowableIndex());
                            readRecord.setIndexOfShowable(positionRecord.getPageStartIndexOfShowable());

                            openRecord(readRecord, false);
                        }
                    }
                }else if(requestCode==11){
                    // A note saved on BookNoteAddActivity becomes a highlight and the page is
                    // redrawn.
                    PageInfoPositionRecord record= (PageInfoPositionRecord) data.getSerializableExtra("data");
                    BookPageBuilder.addHighlightRecord(record);
                    reloadCurrentPage(false);
                }else if(requestCode==110){
                    // Write-settings permission: when granted, speech starts again through
                    // toggleTts. Below Android M this branch does nothing.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        if (Settings.System.canWrite(this)) {
                            toggleTts();
                        } else {
                            ToastUtil.show(this,"未获取到权限，导致初始化失败！");
                        }
                    }

                }else if (requestCode==111){
                    // Overlay permission for the eye-care window; when granted, the window shows
                    // and the use is counted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(SupperApplication.getInstance())) {
                            AppPreferences.setTipsForEye(true);
                            GlobalBgWindow.show(this);
                            Map<String,String> map=new HashMap<>();
                            map.put("version_code",""+SettingService.getVersionCode());
                            MobclickAgent.onEventValue(SupperApplication.getInstance(),"EYE_COUNT_BY_OPEN",map,1);
                        } else {
                            ToastUtil.show(this, "未获取到“允许在其它应用的上层显示”权限，护眼模式将不能正常使用");
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens chapterIndex at its first character unless it must be bought first. It opens directly
     * for non-online books, free books or a global free period, and an active VIP period on a VIP
     * book. It also opens directly for free chapters, chapter files already cached, and chapters
     * DownloadOnLineFreeBookTask reports STATE_OK. Otherwise the purchase page opens with source
     * 1, which gotoSingleBuy never defers. An empty list or an index past its end does nothing.
     */
    private void openChapter(int chapetrIndex) {
        if (chapetrIndex<0) return;
        Book book=getCurBook();
        ReadRecord readRecord=new ReadRecord();
        readRecord.setBookID(book.getBookID());
        readRecord.setChapterIndex(chapetrIndex);
        readRecord.setShowableIndex(0);
        readRecord.setIndexOfShowable(0);
        if(chapterList==null||chapterList.size()==0){
            return;
        }
        if (chapetrIndex<chapterList.size()){
            if(book.getBookType()==Book.BookType.ONLINE){
                if (book.hasFree()||User.hasGlobalFree()){
                    openRecord(readRecord,false);
                }else {

                    if (book.isVip()){
                        VipInfo vipInfo=AppPreferences.getVipInfo();
                        if (vipInfo!=null&&vipInfo.getVipFreeTime()>0){//vip免费还在有效期中
                            openRecord(readRecord,false);
                            return;
                        }
                    }


                    if (chapterList==null&&readerView.getHelper()!=null){
                        chapterList=readerView.getHelper().getChapters();
                    }

                    OnLineChapterInfo onLineChapterInfo=null;

                    boolean needBuy=false;
                    if (chapterList!=null){
                        if(chapterList.size()>0&&chapetrIndex<chapterList.size()){
                            onLineChapterInfo=chapterList.get(chapetrIndex).getOnLineChapterInfo();
                            if (onLineChapterInfo!=null&&onLineChapterInfo.getCoin()>0){//排除免费章节点击时,产生跳转到购买对话框错误
                                if (isChapterCached(onLineChapterInfo)){
                                    needBuy=false;
                                }else {
                                    // The chapter's state depends on the pay count from
                                    // R2aActivity.getChapterPayInfo for the chapter's coin price.
                                    int state= DownloadOnLineFreeBookTask.getChapterState(onLineChapterInfo, book, R2aActivity.getChapterPayInfo(onLineChapterInfo, onLineChapterInfo.getCoin(), book).getPayNum());
                                    if (state!=DownloadOnLineFreeBookTask.STATE_OK){
                                        needBuy=true;
                                    }
                                }
                            }
                        }
                    }
                    if (needBuy){
                        gotoSingleBuy(this,onLineChapterInfo,1,true,BookReadingActivityNew.class.getName());
                    }else {
                        openRecord(readRecord,false);
                    }
                }
            }else {
                openRecord(readRecord,false);
            }
        }
    }

    /**
     * @param findLastRecord 是否直接发送 匹配最后阅读记录请求
     */
    private void openRecord(ReadRecord readRecord,boolean findLastRecord){
        // Drops the call while another load runs; flagReading is cleared in the loader's
        // onFinally.
        if(flagReading) return;
        final Book book=getCurBook();
        flagReading=true;

        attachSfInfo(book);

        // findLastRecord goes to the loader; the loader's isUseSavedRecord() then decides the
        // extra work below.
        new BookReaderLoader(this,book,readerStyle,readRecord,findLastRecord){
            @Override
            protected void onSuccess(BookPageBuilder builder) throws Exception {
                // Only for a saved-record load: adopt the loader's book, which replaces the one
                // passed in, and keep the award count.
                if(isUseSavedRecord()){
                    Book bookNew=getBook();
                    setCurBook(bookNew,"BookOpenInitTask()");
                    AwardInfo awardInfo=getAwardInfo();
                    if (awardInfo!=null){
                        awardUserTotal=awardInfo.getAwardUserTotal();
                    }
                }
                ReadRecord readRecord=getReadRecord();
                // A record at the chapter start puts both progress bars at 0.
                if (readRecord!=null&&readRecord.getShowableIndex()==0&&readRecord.getIndexOfShowable()==0){
                    daySeekBar.setProgress(0);
                    nightProgressSeekBar.setProgress(0);
                }
                if(isUseSavedRecord()) {
                    showFreeToast();
                }
                BookReadingActivityNew.this.setPageBuilder(builder);

                // Speech that was running continues on the new page.
                if (autoPlayFlag.get()){
                    resumeSpeaking();
                }

                Book book=getCurBook();
                // EPUB books tell the shelf once per activity to update the cover; setting
                // pendingAction to 1 stops repeats.
                if(pendingAction==0&&book!=null&&book.getBookType()==Book.BookType.EPUB){
                    int itemIndex=getIntent().getIntExtra("book_index",-1);
                    BookShelfFragment.sendCoverChangedEvent(book.getBookID(),BookReadingActivityNew.this,itemIndex);
                    pendingAction=1;
                }
                // Read time starts counting from now.
                lastOpenTime.set(System.currentTimeMillis());

            }

            @Override
            protected void onPreExecute() throws Exception {
                BookReadingActivityNew.this.setLoadingVisible(true,"startBookOpenInitTask");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {

                // For a saved-record load of an online book, no network or a connection error
                // closes the reader with a network message. Every other error goes to
                // handleException first. A dialog that closes the reader shows only when
                // handleException returns false.
                Book book=getCurBook();
                if(isUseSavedRecord()&&book.getBookType()==Book.BookType.ONLINE){

                    if((!NetworkUtil.isAvailable(SupperApplication.getInstance()))||e instanceof UnknownHostException||e instanceof SocketTimeoutException||e instanceof ConnectException||e instanceof ConnectTimeoutException||e instanceof NetworkInvalableException){
                        SupperActivity.showConfirmDialog(BookReadingActivityNew.this,"错误提示","网络不好,请检查网络设置\n重新获取","关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                            @Override
                            public void onDismiss(Context context, Bundle bundle) {
                                BookReadingActivityNew.this.finish();
                            }
                        },null);
                    }else {
                        if(!BookReadingActivityNew.this.handleException(e, 1)){
                            SupperActivity.showConfirmDialog(BookReadingActivityNew.this,"错误提示",getErrorMessage(e),"关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                                @Override
                                public void onDismiss(Context context, Bundle bundle) {
                                    BookReadingActivityNew.this.finish();
                                }
                            },null);
                        }
                    }
                }else {
                    if(!BookReadingActivityNew.this.handleException(e, 1)){
                        SupperActivity.showConfirmDialog(BookReadingActivityNew.this,"错误提示",getErrorMessage(e),"关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                            @Override
                            public void onDismiss(Context context, Bundle bundle) {
                                BookReadingActivityNew.this.finish();
                            }
                        },null);
                    }
                }


            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Lets openRecord run again.
                flagReading=false;
                if(isUseSavedRecord()){
                    checkDbStatus(getCurBook());
                }
                // The directory's chapter list is filled once, from the shared list or else from
                // the loader's reader.
                if (BookReadingActivityNew.this.chapterInfos == null || BookReadingActivityNew.this.chapterInfos.size() == 0) {
                    if (chapterList != null && chapterList.size() > 0) {
                        BookReadingActivityNew.this.setChapterInfos(chapterList);
                    } else{
                        if (getReader()!=null&&getReader().getChapters()!=null){
                            BookReadingActivityNew.this.setChapterInfos(getReader().getChapters());
                        }
                    }
                }
                // For saved-record loads that report isFinished(), the overlay stays and
                // MSG_LOAD_TIMEOUT is scheduled after 5 * 10000 = 50000 ms. Otherwise the overlay
                // hides.
                if(isUseSavedRecord()){
                    if(!isFinished()){
                        BookReadingActivityNew.this.setLoadingVisible(false,"startBookOpenInitTask");
                    }else{
                        BookReadingActivityNew.this.sendEmptyMessageDelayed(SettingService.MSG_LOAD_TIMEOUT, 5*10000);
                    }
                }else{
                    BookReadingActivityNew.this.setLoadingVisible(false,"startBookOpenInitTask");
                }
                applyStyleIfChanged(false);
                // Refreshes bar visibility, the comment badge and the discount entrance for the
                // new page.
                updateProgressSeekBars();
                updateCommentsCount(true);
                loadDiscountConfig();
            }
        }.execute();
    }

    public static final String START_CHAPTER_ID_INDEX="start_chapter_id_index";

    ImageView shareImageView;

    SharePreTextView sharePreTextView;

    @InjectView(R.id.layout_reader_share_top_scroll_view)
    ScrollView shareTopScrollView;

    @InjectView(R.id.layout_reader_yuyin_seek_bar_night)
    SeekBar yuyinSeekBarNight;

    @InjectView(R.id.layout_reader_yuyin_speaker_1)
    TextView speaker1View;

    boolean pendingFlag;

    /**
     * Shows the overlay with the progress bar for the current day or night mode and a background
     * matching the theme (theme "1" when no style is set), or hides it. Visibility is set only
     * when it differs, and text only names the caller.
     */
    private void setLoadingVisible(boolean b,String text){
        if(b){

            if(isNightMode()){
                if(progressBar.getVisibility()!=View.GONE){
                    progressBar.setVisibility(View.GONE);
                }
                if(progressBarNight.getVisibility()!=View.VISIBLE){
                    progressBarNight.setVisibility(View.VISIBLE);
                }
                loadingView.setBackgroundColor(0x800F0F0F);
            }else{
                if(progressBar.getVisibility()!=View.VISIBLE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                if(progressBarNight.getVisibility()!=View.GONE){
                    progressBarNight.setVisibility(View.GONE);
                }


                try{
                    String themeId="1";
                    if(getReaderStyle()!=null){
                        themeId=getReaderStyle().getThemeId();
                    }
                    FontTheme fontTheme=FontThemeManager.getTheme(themeId);
                    if(fontTheme.getBgRes()>0){
                        loadingView.setBackgroundResource(fontTheme.getBgRes());
                    }else{
                        loadingView.setBackgroundColor(fontTheme.getBgColor());
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


            }

            if(loadingView.getVisibility()!= View.VISIBLE){
                loadingView.setVisibility(View.VISIBLE);
            }
        }else{
            if(loadingView.getVisibility()!= View.GONE){
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Installs a newly loaded builder. It adopts the builder's style, rebuilds the theme row and
     * publishes its chapters, then shows the first page and feeds it to speech. A null builder
     * changes nothing.
     */
    private void setPageBuilder(BookPageBuilder pageBuilder){
        if(pageBuilder!=null){
            Book book=getCurBook();

            ReaderStyle readerStyle=pageBuilder.getStyle();

            setReaderStyle(readerStyle);
            // the 设置 panel's background themes, the book's theme marked
            setupFontThemeGrid();

            // Replaces the shared chapterList. pendingText becomes this book's id so that
            // updateChapterCache accepts later lists for it.
            chapterList=pageBuilder.getChapters();

            setChapterInfos(chapterList);
            if(book!=null){
                pendingText = book.getBookID();
            }

            // The renderer must have the builder before loadCurPageInfoByFirst. Errors while
            // loading the first page are printed, and the title is still refreshed.
            readerView.setHelper(pageBuilder);
            try{
                readerView.loadCurPageInfoByFirst();
                speakCurrentPage();
            }catch (Exception e){
                e.printStackTrace();
            }

            updateChapterTitle();


            // The touch listener is attached only once.
            if(readerView!=null&&readerView.getMyTouchListener()==null){
                readerView.setMyTouchListener(touchListener);
            }
        }
    }

    /**
     * Lets other code refresh the shared chapter list. A non-empty list with an id replaces it
     * when the id matches pendingText (ignoring case), or fills it when none is held. For example,
     * with pendingText "B1" a list for "b1" replaces the held list, while a list for "B2" only
     * fills an empty one.
     */
    public static void updateChapterCache(String pendingText, List<ChapterInfo> chapterList) {
        if (chapterList != null && chapterList.size() != 0 && !StringUtil.isEmpty(pendingText)) {
            if (StringUtil.isNotEmpty(BookReadingActivityNew.pendingText) && BookReadingActivityNew.pendingText.equalsIgnoreCase(pendingText)) {
                BookReadingActivityNew.chapterList = chapterList;
            } else if (BookReadingActivityNew.chapterList == null || BookReadingActivityNew.chapterList.size() == 0) {
                BookReadingActivityNew.chapterList = chapterList;
            }
        }
    }

    /**
     * Callers must have a non-null ttsHelper. Shows the play icon while paused and the pause icon
     * otherwise, tinted for day or night.
     */
    private void updatePlayIcon(){
        if(ttsHelper.isPaused()){
            playPauseButton.setImageResource(R.drawable.yunyin_play);
        }else{
            playPauseButton.setImageResource(R.drawable.yunyin_pause);
        }
        if(ReaderStyle.isNight()){
            playPauseButton.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
        }else{
            playPauseButton.setColorFilter(getResources().getColor(R.color.col_353C46));
        }
    }

    /**
     * Single click handler for every view wired in this class, matched by identity or by id; popup
     * menu items close the popup before acting.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        final Book book=getCurBook();

        // Records the click and follows the advertisement's landing target; nothing happens before
        // jxTitle loads.
        if(v==advertIcon){
            if(jxTitle!=null){
                SFHelper.addToDB(buildStatRecord(StatActionType.click,jxTitle,"阅读页广告_item"));
                LandUtil.handLand(this, jxTitle.getLand());
            }
        }else if(v==audioEntranceGroup){
            // The chapter id is "null" when no page is shown; the tap opens the discount page.
            String chapterId="null";
            try{
                chapterId=readerView.getCurPageInfo().getChapterId();
            }catch (Exception e){
                e.printStackTrace();
            }
            SFHelper.addToDB(buildStatRecord(StatActionType.click,null,"幸运折扣_button").addParamForAction("chapter_id",chapterId));
            startActivity(R1Activity.createIntent(this,"阅读界面-折扣入口"));
        }else if(v==readCloseView){
            // Hides the entrance and stamps today, which keeps showDiscountEntry hiding it until
            // the date changes.
            String chapterId="null";
            try{
                chapterId=readerView.getCurPageInfo().getChapterId();
            }catch (Exception e){
                e.printStackTrace();
            }
            SFHelper.addToDB(buildStatRecord(StatActionType.click,null,"关闭幸运折扣_button").addParamForAction("chapter_id",chapterId));
            audioEntranceGroup.setVisibility(View.GONE);
            AppPreferences.updateNewUserRechargeDiscountDate();
        }else if(v==shareBottomLayout){

        }else if(v==buyDialogView){
            // Consumes the flag set by EpubNeedBuyException. After the first click it is 0, so
            // later clicks do nothing. An empty page then reloads from chapter 0.
            if(pendingChapterIndex.get()==1){
                pendingChapterIndex.decrementAndGet();
                PageInfo curPageInfo=readerView.getCurPageInfo();
                if(curPageInfo==null
                        ||curPageInfo.getContentList()==null
                        ||curPageInfo.getContentList().size()<=0){

                    ReadRecord record=createEmptyRecord();
                    openRecord(record,false);

                }
            }
        } else if(v.getId()==R.id.popup_book_reading_menu_book_detail){
            // Opens book details with a source string made of class name, title, type and origin.
            PlatformUtil.onEventWithParam("Read_Nav_Click","书籍详情");
            closePopupWindow();
            startActivity(BookDetailsActivity.newIntentFromSource(this, book, BookReadingActivityNew.class.getSimpleName() + "_" + book.getBookTitle() + "_" + book.getBookType().name()+"_"+book.getBookFrom()));
        } else if(v==speaker1View||v==speaker2View
                ||v==speaker3View){
            // Selecting a speaker applies the voice and restarts the sentence.
            selectSpeakerView((TextView)v,true);
        }else if(v==playPauseButton){
            // Pauses while playing. When paused or idle it resumes the same text, or stops and
            // plays again when the text changed. The highlight then follows the engine's current
            // sentence.
            if(ttsHelper!=null){
                if(ttsHelper.isPlaying()){
                    ttsHelper.pause();
                    PlatformUtil.onEventWithParam("Speaking_Operation","暂停");
                }else if(ttsHelper.isPaused()||ttsHelper.getPlayStatus()== TTSHelper.PlayStatus.none){
                    if(ttsHelper.isSameText()){
                        ttsHelper.play();
                    }else{
                        ttsHelper.stop();
                        ttsHelper.play();
                    }
                    PlatformUtil.onEventWithParam("Speaking_Operation","播放");
                }
                readerView.reDraw(ttsHelper.getCurrentRecord());
                updatePlayIcon();
            }
        }else if(v==pagePreButton){
            // Speech-menu chapter buttons set auto-play, so the chapter opened next continues
            // aloud once openRecord's success calls resumeSpeaking.
            autoPlayFlag.set(true);
            if(ReaderStyle.isNight()){
                playPauseButton.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            }else{
                playPauseButton.setColorFilter(getResources().getColor(R.color.col_353C46));
            }
            if(readerView!=null&&readerView.getHelper()!=null){
                if(isFirstChapter()){
                    ToastUtil.show(this,"当前已是第一章");
                }else{
                    ReadRecord record = readerView.getCurrentReaderRecord();
                    if(record!=null){
                        openChapter(record.getChapterIndex() - 1);
                        PlatformUtil.onEventWithParam("Speaking_Operation","上一章");
                    }
                }
            }
        }else if(v==pageNextButton){
            // Same as the previous-chapter button; the statistic is counted even when no record
            // exists.
            autoPlayFlag.set(true);
            if(ReaderStyle.isNight()){
                playPauseButton.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            }else{
                playPauseButton.setColorFilter(getResources().getColor(R.color.col_353C46));
            }
            if(readerView!=null&&readerView.getHelper()!=null){
                if(isLastChapter()){
                    ToastUtil.show(this,"当前已是最后一章");
                }else{
                    ReadRecord record = readerView.getCurrentReaderRecord();
                    if(record!=null){
                        openChapter(record.getChapterIndex() + 1);
                    }
                    PlatformUtil.onEventWithParam("Speaking_Operation","下一章");
                }
            }
        }else if(v==shareTopCloseView){
            clearShareView();
        } else if(v==shareButton){
            // Shares the current card image.
            shareExcerpt();
        }  else if(v==speakerMoreView){
            // The engine is paused before its settings screen opens; SDK errors are printed.
            try{
                if(ttsHelper!=null){
                    ttsHelper.pause();
                }
                SpeechUtility.getUtility().openEngineSettings("tts");
            }catch(Exception e){
                e.printStackTrace();
            }

        }else if(v==bottomMenuMoreIv){
            // Rotates the more icon and opens the popup menu; dismissing the popup rotates it
            // back.
            PlatformUtil.onEventWithParam("Read_Nav_Click","更多");
            animateMenuForward();
            showReadingMenu();
        }else if(v.getId()==R.id.popup_book_reading_menu_market_tv){
            // Adds a bookmark at the current page.
            PlatformUtil.onEventWithParam("Read_Nav_Click","添加书签");
            closePopupWindow();
            addComment();
        }else if(v.getId()==R.id.popup_book_reading_menu_share){
            // The share helper is reset before it is given this book and shown.
            PlatformUtil.onEventWithParam("Read_Nav_Click","分享本书");
            closePopupWindow();
            readerController.reset();
            readerController.setBook(book);
            readerController.show();
        }else if(v.getId()==R.id.popup_book_reading_menu_search_tv){
            // Request code 0x72 is 114, the search branch of onActivityResult.
            PlatformUtil.onEventWithParam("Read_Nav_Click","全文搜索");
            closePopupWindow();
            hideMenus();
            startActivityForResult(BookReadSearchActivity.newIntent(this,book),0x72);
        }  else if(v==fontSizeReduceView){
            // Font size buttons step by ReaderStyle.FONT_SIZE_STEP between 30 and FONT_SIZE_MAX.
            decreaseFontSize();
        }else if(v==fontSizePlusView){
            increaseFontSize();
        }else if(v==bottomMenuDir){
            // Without a record only a toast shows. Request 10 brings back the chosen chapter.
            PlatformUtil.onEventWithParam("Read_Tabbar_Click","目录");
            ReadRecord record = readerView.getCurrentReaderRecord();
            if(record ==null){//阅读记录为空，则弹出Toast
                ToastUtil.show(this,"helper 未初始化成功！");
            }else{
                hideMenus();
                startActivityForResult(BookDirNewActivity.createIntent(this,book,record.getChapterIndex()),10);
            }
        }else if(v==optionsView){
            // Logs the page text, then swaps the bottom menu for the style panel.
            PlatformUtil.onEventWithParam("Read_Tabbar_Click","设置");
            PageInfo pageInfo = readerView.getCurPageInfo();
            CurlView.logPageInfoText(tag, pageInfo);
            hideMenus();
            toggleStylePanel();
        }else if(v==yuyinView){
            // Starts or resumes reading aloud and opens the speech menu.
            PlatformUtil.onEventWithParam("Read_Tabbar_Click","朗读");
            toggleTts();
            PlatformUtil.onEvent(this,"Speaking_PV");
        }else if(v==commentsView){
            // Online books open comments for the current chapter, the listed file formats open the
            // community web page, and any other type opens the book club. The badge is hidden
            // afterwards.
            PlatformUtil.onEventWithParam("Read_Nav_Click","评论");
            Book.BookType bookType=book.getBookType();
            if(bookType== Book.BookType.ONLINE){
                ReadRecord record=readerView.getCurPageInfo().getCurReadRecord();
                String chapterId= readerView.getHelper().getChapterId(record.getChapterIndex());
                String chapterTitle= readerView.getHelper().getChapterTitle(record.getChapterIndex());
                PlatformUtil.onEventWithParam("Read_Nav_Click","章节评论");
                startActivity(BookReadChapterDiscussActivity.createIntent(this,chapterId,chapterTitle,book));
            }else if(bookType== Book.BookType.EPUB
                    ||bookType== Book.BookType.PDF
                    ||bookType == Book.BookType.TXT
                    ||bookType== Book.BookType.PDFV2
                    ||bookType== Book.BookType.EBK2
                    ||bookType== Book.BookType.UMD){
                String url= RespURLInfo.makeCheckTokenUrl("http://m.reader.example/client/community/home/",book.getBookID());
                startActivity(WebViewActivity.newIntent(this,book.getBookTitle(),url,false));
            }else{
                BookClub bookClub=new BookClub(book.getBookID(),book.getBookDesc(),book.getBookTitle(),book.getBookCoverURL(),0);
                bookClub.setCartoon(book.isCartoonBook());
                startActivity(BookClubSpecialActivity.createCommentIntent(this,bookClub,bookClub.isCartoon()));
            }
            commentsCountView.setVisibility(View.GONE);
        }else if(v==bottomMenuNightView){
            // Flips the theme by its current name and tells other screens. It mirrors the change
            // in the style, recolors the status bar, closes menus and redraws.
            // lastAutoDownloadTime is stamped, so a NotCanAutoDownloadException in the next 5 s
            // does not open the purchase page.
            boolean isNight="night".equals(ThemeManager.getInstance().getTheme());
            PlatformUtil.onEventWithParam("Read_Tabbar_Click",isNight?"白天":"黑夜");
            String targetTheme= isNight?"day":"night";
            ThemeManager.getInstance().setTheme(targetTheme);
            sendEvent(new BaseEvent(Location.any, SettingService.EVENT_THEME_CHANGED));
            if(readerStyle!=null){
                readerStyle.setNight(!isNight);
            }
            setFilterStatusBarColor();
            hideMenus();
            lastAutoDownloadTime.set(System.currentTimeMillis());
            reloadReaderStyle(true);


        } else if(v==bottomMenuRoot){
            // A tap on the menu's empty area closes it.
            hideMenus();
        }else if(v==styleRoot){
            toggleStylePanel();
        }else if(v==bottomMenuTopLeftLayout){
            // Same path as the back key when nothing is open.
            exitReader();

        } else if(v==moreSettingView){
            // Closes the style panel before opening the full settings screen with the current
            // style.
            toggleStylePanel();
            startActivity(BookReadSetting.createIntent(this,readerStyle,book));
        }else if(v==chapterNextView){
            // Chapter buttons of the progress panel; on the first and last chapters they only show
            // a toast.
            PlatformUtil.onEventWithParam("Read_Schedule_Click","下一章");
            if(readerView!=null&&readerView.getHelper()!=null){
                if(isLastChapter()){
                    ToastUtil.show(this,"当前已是最后一章");
                }else{
                    ReadRecord record = readerView.getCurrentReaderRecord();
                    if(record!=null){
                        openChapter(record.getChapterIndex() + 1);
                    }
                }
            }
        }else if(v==chapterPreView){
            PlatformUtil.onEventWithParam("Read_Schedule_Click","上一章");
            if(readerView!=null&&readerView.getHelper()!=null){
                if(isFirstChapter()){
                    ToastUtil.show(this,"当前已是第一章");
                }else{
                    ReadRecord record = readerView.getCurrentReaderRecord();
                    if(record!=null){
                        openChapter(record.getChapterIndex() - 1);
                    }
                }
            }
        } else if(v==yuyinExitView){
            // Leaves read-aloud mode entirely.
            exitSpeechMode();
        }   else if(v==yuyinMenuRoot){
            // A tap on the menu root toggles it (action 0), which here hides it.
            showYuyinMenu(false,0);
        } else if(v==buyButton){
            // Picks a purchase type: 1 for a free book, 2 or 3 for an active VIP period on a VIP
            // book (sold whole or by chapter), and 5 for an ordinary batch buy. An ordinary
            // whole-book sale opens its dialog and returns. Types 1 and 3 open the batch panel
            // only for online books, type 2 goes no further, and type 5 always opens it.
            if(readerView!=null&&readerView.getHelper()!=null){
                int type;

                VipInfo vipInfo= AppPreferences.getVipInfo();

                if(book.getBookScore()<=0){
                    PlatformUtil.onEventWithParam("Read_Nav_Click","批量下载");
                    type=1;
                }else if(book.isVip()&&(vipInfo!=null&&vipInfo.getVipFreeTime()>0)){
                    if(book.isNeedBuyAll()){
                        PlatformUtil.onEventWithParam("Read_Nav_Click","批量下载");
                        type=2;
                    }else{
                        PlatformUtil.onEventWithParam("Read_Nav_Click","批量下载");
                        type=3;
                    }
                }else{
                    if(book.isNeedBuyAll()){
                        PlatformUtil.onEventWithParam("Read_Nav_Click","整本购买");
                        loadUserAndShowDialog(book);
                        return;
                    }else{
                        PlatformUtil.onEventWithParam("Read_Nav_Click","批量购买");
                        type=5;
                    }
                }


                if(book!=null&&book.isImportedBook()){
                    setBuyButtonVisible(false,"book.isImportedBook()");
                }
                updateBuyIcon();

                //type-1 免费下载 ；type-2 会员且需整本购买
                //type-5,批量购买
                // type-3 会员批量购买

                if(type==1){//免费下载
                    if(book.getBookType()== Book.BookType.ONLINE){
                        applyBatchBuy();
                    }
                } else if(type==3||type==2){//会员批量下载
                    if(book.isNeedBuyAll()){

                    }else{
                        if(book.getBookType()== Book.BookType.ONLINE){
                            applyBatchBuy();
                        }
                    }
                } else if(type==5){//普通批量购买
                    applyBatchBuy();
                }
            }
        }
    }

    /**
     * Marks batch buying as the last purchase type so onRechargeSuccess can resume it with
     * buyFromIndex. It then opens the batch panel and closes the single purchase dialog and the
     * menus.
     */
    private void applyBatchBuy(){
        setLastBuyType(LastBuyType.batch_buy);
        openBuyPanel();

        if(buyDialogView.getVisibility()==View.VISIBLE){
            buyDialogView.setVisibility(View.GONE);
        }
        hideMenus();
    }

    /**
     * Record for the first character of chapter 0 in the current book.
     */
    private ReadRecord createEmptyRecord(){
        ReadRecord record=new ReadRecord();
        record.setBookID(getCurBook().getBookID());
        record.setChapterIndex(0);
        record.setShowableIndex(0);
        record.setIndexOfShowable(0);
        return record;
    }

    /**
     * Full speech shutdown. It stops and releases the engine, forgets the chosen voice, hides the
     * menu and clears the highlight. It detaches the timer listener before resetSleepTimer
     * unchecks its buttons, and shuts down the timer executor.
     */
    void exitSpeechMode(){
        autoPlayFlag.set(false);
        if(ttsHelper!=null){
            ttsHelper.stop();
            ttsHelper.release();
            ttsHelper=null;
        }
        lastBookId=null;
        showYuyinMenu(true,-1);
        if(readerView!=null){
            readerView.resetSelectView();
        }
        timerRadioGroup.setOnCheckedChangeListener(null);
        resetSleepTimer(true);
    }

    /**
     * Touches on the theme grid go to the activity's onTouchEvent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Marks exactly one theme selected and stores its id in the style. If night mode is active it
     * switches to day, then reloads the page with the new background.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent,view,position,id);
        if(parent==fontThemeGrid){
            String themeId=((FontTheme)fontThemeAdapter.getItem(position).getData()).getId();
            List<AdapterItem<FontTheme,FontThemeState>> items= fontThemeAdapter.getItems();
            for(AdapterItem<FontTheme,FontThemeState> item:items){
                boolean b=item.getData().getId().equals(themeId);
                item.getState().setSelected(b);
            }
            readerStyle.setThemeId(themeId);

            if (isNightMode()) {
                ThemeManager.getInstance().setTheme("day");
                sendEvent(new BaseEvent(Location.any, SettingService.EVENT_THEME_CHANGED));
                styleDaySeekBar.setVisibility(View.VISIBLE);
                styleNightSeekBar.setVisibility(View.GONE);
            }
            // Stamped like the night toggle, so a NotCanAutoDownloadException in the next 5 s does
            // not open the purchase page.
            lastAutoDownloadTime.set(System.currentTimeMillis());
            reloadReaderStyle(true);
            fontThemeAdapter.notifyDataSetChanged();
            PlatformUtil.onEventWithParam("Read_Setting_Used","背景_"+((FontTheme)fontThemeAdapter.getItem(position).getData()).getName());
        }

    }

	 

	/**
	 * Percent picked on the chapter bar while dragging (0..99), or -1 when none.
	 * onStopTrackingTouch jumps there. updateReadingProgress shows it once in place of the
	 * computed value and then resets it to -1.
	 */
	private final AtomicInteger lastChapterIndex = new AtomicInteger(-1);

	/**
	 * Running total fed by accumulateReadTime on each call.
	 */
	private final AtomicLong readTimeTotal = new AtomicLong();

	/**
	 * Seconds of reading accumulated by accumulateReadTime and not yet written to ReadLog.
	 */
	private volatile int fontSizeState;

	boolean resultPending;

    /**
     * Share helper for whole-book and excerpt sharing; the same object as shareHelper, released in
     * onDestroy.
     */
    ShareHelper readerController;

    int pageTurnCount;

    /**
     * Whether the online book is on the shelf. exitReader prompts to add it only when this is
     * unexists. showHelpDialog and imported books set it to exists.
     */
    private volatile BookDBStatus bookDBStatus;

	/**
	 * The style bars dim the page live with alpha = 0.5 - 0.005 * p (p 60 gives 0.2), and each bar
	 * mirrors the other. The chapter bars only record the percent and update the label; the jump
	 * waits for onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == styleDaySeekBar || seekBar == styleNightSeekBar) {
			if (fromUser) {
				float p = Math.max(seekBar.getProgress(), 0);
				topPanel.setAlpha(0.5f - 0.005f * p);
				if (seekBar == styleNightSeekBar) {
					styleDaySeekBar.setProgress((int) p);
				} else if (seekBar == styleDaySeekBar) {
					styleNightSeekBar.setProgress((int) p);
				}
			}
		} else if (seekBar == daySeekBar || seekBar == nightProgressSeekBar) {
			if (fromUser) {
				int p = seekBar.getProgress();
				// Capped at 99, so a drag to the very end records 99.
				p = Math.min(99, p);
				lastChapterIndex.set(p);
				showIndexView.setText(p + "%");
				if (chapterLayout.getVisibility() != View.VISIBLE) {
					chapterLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Writes the system brightness and reads it back. When the value lies in 1..255, value / 255
	 * is applied to this window; 128 gives about 0.502. Writing system settings needs the
	 * WRITE_SETTINGS permission.
	 */
	private void setScreenBrightness(int v){
		Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,v);
		int t=Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
		WindowManager.LayoutParams lp=getWindow().getAttributes();
		if(t>0&&t<=255){
			float tmp = Float.valueOf(t)/255f;
			lp.screenBrightness =tmp;
			getWindow().setAttributes(lp);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Chapter bars: -1 means no drag happened. Otherwise the percent becomes a position in the
		// current chapter, which is applied, redrawn and spoken from.
		if (seekBar == daySeekBar || seekBar == nightProgressSeekBar) {
			if (lastChapterIndex.get() == -1) {

			} else {
				ReadRecord readRecord = getRecordAtProgress(lastChapterIndex.get(), readerView.getHelper());
				if (readRecord != null) {
					try {
						readerView.getHelper().applyReadRecord(readRecord);
						readRecord.print(tag);
						readerView.loadCurPageInfoByFirst();
						speakCurrentPage();
						updateChapterTitle();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				chapterLayout.setVisibility(View.VISIBLE);
			}
		} else if(seekBar == yuyinSeekBarDay || seekBar==speechNightSeekBar){
			// Speech bars: the new speed is stored, and the current sentence restarts at that
			// speed.
			PlatformUtil.onEventWithParam("Read_Schedule_Click","拖动");
			int p=seekBar.getProgress();
			AppPreferences.setTtsSpeedNum(p);
			if(ttsHelper!=null){
				ttsHelper.setSpeed(p);
                restartSpeaking();
			}
		} else if (seekBar == styleDaySeekBar || seekBar == styleNightSeekBar) {
            // Style bars: the final alpha is stored as the page lightness.
            float pp=topPanel.getAlpha();
            AppPreferences.setReaderPageLightness(pp);
		}
	}

    /** 按百分比定位到当前章节文字中的阅读位置 */
    public static ReadRecord getRecordAtProgress(float p, BookPageBuilder b) {
        // Maps a percent to a position in the current chapter by character count. The target is p
        // / 100 * total path length, and the first item whose running sum reaches the target gives
        // showableIndex and the offset inside it. With lengths 100, 50, 50 and p 60, total is 200
        // and target 120. The sum reaches 150 at item 1, so the offset is 50 - (150 - 120) = 20. A
        // null builder gives null.
        if (p > 100) {
            p = 100;
        }
        ReadRecord record = null;
        if (b == null) {
            return record;
        }
        ArrayList<ShowableItem> items = b.getCurrentPages();
        record = b.getRecord();
        // With no record yet, chapter 0 of the builder's book is used.
        if (record == null) {
            record = new ReadRecord();
            record.setChapterIndex(0);
            record.setBookID(b.getBook().getBookID());
        }

        if (items != null && items.size() != 0) {
            int total = 0;
            for (ShowableItem showableItem : items) {
                total += showableItem.getPath().length();
            }
            int showableItems = (int) (p / 100 * total);
            int showableIndex = 0;
            int total2 = 0;
            for (ShowableItem showableItem : items) {
                total2 += showableItem.getPath().length();
                if (total2 >= showableItems) {
                    record.setShowableIndex(showableIndex);
                    record.setIndexOfShowable(showableItem.getPath().length() - (total2 - showableItems));
                    break;
                }
                showableIndex++;
            }
        }
        return record;
    }

	/**
	 * Called after a page turn. When checkRunOnUI or the updates throw, the title and speech
	 * updates are posted to the UI thread instead. The finally block always posts the reward
	 * statistic, the read-time flush, the idle timer restart and the comment count.
	 */
	@Override
	public void onPageTurn() {
        try {
            checkRunOnUI();
            updateChapterTitle();
            speakCurrentPage();
        }catch(Exception e){
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        updateChapterTitle();
                        speakCurrentPage();
                    }catch(Exception e){e.printStackTrace();}
                }
            });
        }finally{
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        PageInfo pageInfo=readerView.getCurPageInfo();
                        if(pageInfo!=null && pageInfo.hasGrantAndComments()){
                            PlatformUtil.onEventWithParam("Read_Reward_PV",getCurBook().getBookTitle());
                        }
                    }catch(Exception e){e.printStackTrace();}
                    flushReadTime();
                    restartIdleTimer();
                    updateCommentsCount(false);
                }
            });
        }
	}

    /**
     * Periodic flush: seconds are saved only once 120 have piled up.
     */
    private void flushReadTime(){
        accumulateReadTime(0);
    }

    /**
     * Adds the time since lastOpenTime, at most 120 s per call, to fontSizeState. It writes a
     * ReadTimeItem once 120 s have built up, or on every call when force is 1. Turns 40 s apart
     * add 40 each, so the third reaches 120 and is saved; a 10-minute pause counts as 120.
     * Math.abs keeps a clock set backwards from subtracting time.
     */
    private void accumulateReadTime(int force){
        synchronized (lastOpenTime){
            long last = lastOpenTime.get();
            if(last>0) {
                long now = System.currentTimeMillis();
                long v = Math.abs(now - last);
                fontSizeState += Math.min((int) (v / 1000L), 120);
                readTimeTotal.addAndGet(Math.min(v, 120L));
                String tm = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                if (fontSizeState >= (force == 1 ? 0 : 120)) {
                    ReadLog.saveReadLog(new ReadTimeItem(getCurBook().getBookID(), fontSizeState, tm), true);
                    fontSizeState = 0;
                }
                lastOpenTime.set(now);
            }
        }
    }

	/**
	 * -1 hides the overlay one second later and 2 hides it at once; other values leave it.
	 */
	@Override
	public void onDelay(long delay) {
        LogUtil.i(tag,"onLoadFinished("+delay+")");
        if(delay==-1L){
            if(loadingView.getVisibility()==View.VISIBLE){
                sendEmptyMessageDelayed(SettingService.MSG_HIDE_LOADING,1000L);
            }
        }else if(delay==2) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                this.sendEmptyMessage(SettingService.MSG_HIDE_LOADING);
            }
        }
	}

	/**
	 * Volume keys reach the activity through the renderer here; isMin true turns to the next page.
	 */
	@Override
	public void onSoundChanged(boolean isMin) {
		turnPageByVolumeKey(isMin);
	}

    /**
     * Same thread fallback as onPageTurn, for menu toggles.
     */
    @Override
    public void onToggleMenu() {
        try {
            checkRunOnUI();
            toggleBottomMenu();
        }catch (Exception e){
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    toggleBottomMenu();
                }
            });
        }
    }

    /**
     * Same as onPageTurn, without the reward statistic and the idle timer.
     */
    @Override
	public void onPageRefreshed() {
        try {
            checkRunOnUI();
            updateChapterTitle();
            speakCurrentPage();
        }catch(Exception e){
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        updateChapterTitle();
                        speakCurrentPage();
                    }catch(Exception e){e.printStackTrace();}
                }
            });
        }finally {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    flushReadTime();
                    updateCommentsCount(false);
                }
            });
        }
    }

	/**
	 * Pause requests pause the engine on the task handler thread. Recharge success refreshes the
	 * buy state and submits the purchase source with the gold and money from the event extras.
	 * Style changes are stored, saved and reapplied on the UI thread, and user changes refresh the
	 * user.
	 */
	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);
		if (event.getWhat() == SettingService.eventPausePlayback) {
			AsyncTask.getTaskHandler().post(new Runnable() {

				@Override
				public void run() {
					if (ttsHelper != null) {
						ttsHelper.pause();
					}
				}
			});
		} else if (event.getWhat() == SettingService.EVENT_RECHARGE_SUCCESS) {
            postRunOnUi(new UITask(this,event) {
                @Override
                public void run() {
                    try {
                        if (lastBuyType != null) {
                            try {
                                refreshBuyState(new String[]{"1"});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BaseEvent be = (BaseEvent) getData();
                            if (be != null) {
                                Book book = getCurBook();
                                Map<?, ?> extData = be.getExtra();
                                if (extData != null) {
                                    String fromSource = null;
                                    // Source "4" after a whole-book purchase, "2" after a batch
                                    // buy, or the book's own source when that is "65"; nothing is
                                    // submitted when none applies.
                                    if (lastBuyType == LastBuyType.zenben_buy) {
                                        fromSource = "4";
                                    } else if (lastBuyType == LastBuyType.batch_buy) {
                                        fromSource = "2";
                                    }
                                    if (book != null && "65".equals(book.getFromSource())) {
                                        fromSource = book.getFromSource();
                                    }
                                    if (fromSource != null && book != null) {
                                        TempUserSourceParam up = TempUserSourceParam.createByRecharge(book.getBookID(), fromSource);
                                        // Integer.parseInt and Float.parseFloat throw on a missing
                                        // or non-numeric extra; the outer catch prints it and
                                        // nothing is submitted.
                                        up.setGold(Integer.parseInt((String) extData.get("_gold_")));
                                        up.setMoney(Float.parseFloat((String) extData.get("_money_")));
											SFHelper.submit(up);
                                    }
                                }
                            }
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
		} else if (event.getWhat() == SettingService.EVENT_READER_STYLE_CHANGED) {
			// A null style is logged and dropped, so the saved style stays.
			ReaderStyle style = (ReaderStyle) event.getData();
			if (style == null) {
				LogUtil.w(tag, "executeEvent(),style is null");
				return;
			}
			setReaderStyle(style);
			try {
				readerStyleDao.saveReaderStyle(readerStyle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Nothing is redrawn before a builder exists, though the style was still
						// saved above.
						if (readerView.getHelper() != null) {
							if (readerStyle != null) {
								ThemeManager.getInstance().applyTo(getGlobalView());
								ThemeManager.getInstance().refreshViews(getGlobalView());
								readerView.updateReaderStyle(readerStyle.clone(), true);
							}
							pauseSpeaking();
							speakCurrentPage();
							updateChapterTitle();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		} else if(event.getWhat()==SettingService.EVENT_USER_CHANGED){
            User user=AppPreferences.getUser();
            if(user!=null){
                String userID = user.getUserID();
                if(!StringUtil.isEmpty(userID)){
                    refreshUserInfo(userID);
                }
            }
        }
	}

	/**
	 * Lays all themes in one row, marking the style's theme selected. Column width is (screen
	 * width - 25dp) / 4 - 5dp, and the grid is t columns plus 25dp wide. At 1080 px and 3x
	 * density, a = 75 and column = (1080 - 75) / 4 - 15 = 236, so six themes give 6 * 236 + 75 =
	 * 1491 px.
	 */
	private void setupFontThemeGrid() {
		String id = readerStyle.getThemeId();
		fontThemeAdapter = new FontThemeAdapter(this);
		for (FontTheme ft : FontThemeManager.getThemeList()) {
			FontThemeState fontThemeState = new FontThemeState(ft.getId().equals(id));
			fontThemeAdapter.addItem(ft, fontThemeState);
		}
		fontThemeGrid.setAdapter(fontThemeAdapter);
		fontThemeGrid.setOnItemClickListener(this);
		fontThemeGrid.setOnTouchListener(this);

		int t = fontThemeAdapter.getCount();
		int a = ScreenUtil.dip2px(this, 25);
		int newWidth = (SupperApplication.getScreenWidth() - a) / 4 - (a / 5);
		int gridWidth = t * newWidth + a;

		// This cast assumes the grid's parent is a LinearLayout.
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) fontThemeGrid.getLayoutParams();
		if (params == null) {
			params = new android.widget.LinearLayout.LayoutParams(gridWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			params.width = gridWidth;
		}
		fontThemeGrid.setLayoutParams(params);

		fontThemeGrid.setColumnWidth(newWidth);
		fontThemeGrid.setHorizontalSpacing(0);
		fontThemeGrid.setStretchMode(GridView.NO_STRETCH);
		fontThemeGrid.setNumColumns(t);
	}

    /**
     * Flips the bottom menu, then adjusts the buy button, the progress label and the system bars.
     * With a global free period or a free book, the button is hidden and the method returns right
     * after the flip.
     */
    private void toggleBottomMenu() {
        int state = bottomMenuRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        bottomMenuRoot.setVisibility(state);
        Book book = getCurBook();
        if(book!=null&&book.getBookType()!= Book.BookType.ONLINE&&book.getBookScore()==0){
            setBuyButtonVisible(false, "toggleForBottomMenuLayout()");
        }else{
            if(User.hasGlobalFree()||(book!=null&&book.hasFree())){
                buyButton.setVisibility(View.GONE);
                LogUtil.e(tag, "setBuyButtonVisible(false),from=toggleForBottomMenuLayout(),User.hasGlobalFree(2) or book.hasFree(2)");
                return;
            }
        }
        // While pageTurnCount is 0, opening the menu shows the bar's percent (capped at 100) and
        // schedules MSG_UPDATE_PROGRESS_CHAPTER after 300 ms. Until then the chapter panel is laid
        // out but invisible.
        if (pageTurnCount == 0) {
            if (state == View.VISIBLE) {
                int p = ReaderStyle.isNight() ? nightProgressSeekBar.getProgress() : daySeekBar.getProgress();
                p=p>=100?100:p;
                showIndexView.setText(p+"%");
                if(chapterLayout.getVisibility()!=View.VISIBLE) {
                    chapterLayout.setVisibility(View.INVISIBLE);
                }
                sendEmptyMessageDelayed(SettingService.MSG_UPDATE_PROGRESS_CHAPTER, 300);
            }
        }
        updateProgressSeekBars();
        // show is true when the menu has just been hidden: the system bars hide and the margin
        // drops to 0. When the menu has just opened, the status bar returns and the menu shifts
        // down by pendingCount.
        boolean show = bottomMenuRoot.getVisibility() != View.VISIBLE;
        try{
			if(show){
				hideStatusBar();
				hideNavigation();
				applyBottomMenuMargin(0);
			}else{
				showStatusBar();
				applyBottomMenuMargin(pendingCount);
			}
		}catch (Exception e){e.printStackTrace();}
        // Counts one advertisement view each time the menu opens.
        if(state==View.VISIBLE&&jxTitle!=null){
            SFHelper.addToDB(buildStatRecord(StatActionType.view,jxTitle,"阅读页广告_item"));
        }
    }

    /**
     * Hides the bottom menu if it is showing, through the same toggle that restores full screen.
     */
    private void hideMenus() {
        if (bottomMenuRoot.getVisibility() == View.VISIBLE) {
            toggleBottomMenu();
        }
    }

    /**
     * Whether the chapter being read is the book's first one (or the last one, below); the chapter
     * buttons say so instead of opening a chapter that does not exist.
     */
    private boolean isFirstChapter() {
        ReadRecord record = readerView.getCurrentReaderRecord();
        return record == null || record.getChapterIndex() <= 0;
    }

    /**
     * With 10 chapters, index 9 counts as last. A null record also counts as last, so the button
     * only shows the toast.
     */
    private boolean isLastChapter() {
        BookPageBuilder helper = readerView.getHelper();
        ReadRecord record = readerView.getCurrentReaderRecord();
        return record == null || record.getChapterIndex() >= helper.getChapterCount() - 1;
    }

    private void toggleStylePanel() {
        // Toggles the style panel and shows its day or night brightness bar.
        int tpv = styleRoot.getVisibility();
        int styleShow = tpv == View.VISIBLE ? View.GONE : View.VISIBLE;
        styleRoot.setVisibility(styleShow);
        updateStyleSeekBars();
    }

    /**
     * action 0 toggles, 1 shows, and -1 or any other value hides. Opening loads speakers and sets
     * icons, colors and the timer listener. toggle only matters on hiding, where the speaker list
     * is reloaded.
     */
    private void showYuyinMenu(boolean toggle, int action) {
        int tpv = yuyinMenuRoot.getVisibility();
        if (action == 0) {
            tpv = tpv == View.VISIBLE ? View.GONE : View.VISIBLE;
        } else if (action == -1) {
            tpv = View.GONE;
        } else if (action == 1) {
            tpv = View.VISIBLE;
        } else {
            tpv = View.GONE;
        }
        yuyinMenuRoot.setVisibility(tpv);
        if (tpv == View.VISIBLE) {
            loadSpeakerList();
            if(ttsHelper!=null&&ttsHelper.isPlaying()){
                playPauseButton.setImageResource(R.drawable.yunyin_pause);
            }else{
                playPauseButton.setImageResource(R.drawable.yunyin_play);
            }
            int c= getResources().getColor(R.color.col_353C46);
            if(ReaderStyle.isNight()){
                c=getResources().getColor(R.color.ls_b_r_img_col_night);
            }
            playPauseButton.setColorFilter(c);
			pagePreButton.setColorFilter(c);
			pageNextButton.setColorFilter(c);
			// Reattached because exitSpeechMode detaches it.
			timerRadioGroup.setOnCheckedChangeListener(this);
        }
        updateYuyinSeekBars();
        if(tpv!=View.VISIBLE&& toggle) {
            loadSpeakerList();
        }
    }

	/**
	 * Sets RESULT_OK and drops speech. An online book known not to be on the shelf is added
	 * directly if anything in it was bought. Otherwise the user is asked, with view and click
	 * statistics. Every other case finishes at once.
	 */
	private void exitReader() {
		setResult(RESULT_OK); // 设置结果
		if (ttsHelper != null) {
			ttsHelper.release();
			ttsHelper = null;
		}
		Book book = getCurBook();
		if (book!=null&&book.getBookType() == Book.BookType.ONLINE&& bookDBStatus == BookDBStatus.unexists) {// 检验书籍是否加入书架
			Map<String, String> pmap = getBuyHistory();
			// getBuyHistory never returns null, so an empty map means nothing was bought.
			if (pmap.size() > 0) {
				addToCart(true);
			} else {
				SupperActivity.showChoiceDialog(this, "提示", "喜欢本书就放入书架吧！", null, new ProxyOnClickListener.DialogCallBack() {
					@Override
					public void onOK(Bundle bundle) {
                        StatRecord r = buildStatRecord(StatActionType.click,null,"加入书架_button");
                        try {
                            r.addParamForAction("chapter_id", readerView.getCurPageInfo().getChapterId());
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        SFHelper.addToDB(r);
						addToCart(true);
					}

					@Override
					public void onCancel(Bundle bundle) {
						finish();
					}
				});
                StatRecord r = buildStatRecord(StatActionType.view,null,"加入书架_button");
                try {
                    r.addParamForAction("chapter_id",readerView.getCurPageInfo().getChapterId());
                }catch(Exception e){
                    e.printStackTrace();
                }
                SFHelper.addToDB(r);
            }
		} else {
			finish();
		}
	}

	/**
	 * 更新进度条
	 */
	private void updateProgressSeekBars() {
		// The night icon follows the same night test as the bar choice.
		boolean isNight = isNightMode();
		nightImageView.setSelected(isNight);
		if (isNight) {
			daySeekBar.setVisibility(View.GONE);
			nightProgressSeekBar.setVisibility(View.VISIBLE);
		} else {
			daySeekBar.setVisibility(View.VISIBLE);
			nightProgressSeekBar.setVisibility(View.GONE);
		}
	}

	private void updateStyleSeekBars() {
		boolean isNight = isNightMode();
		if (isNight) {
			styleDaySeekBar.setVisibility(View.GONE);
			styleNightSeekBar.setVisibility(View.VISIBLE);
		} else {
			styleDaySeekBar.setVisibility(View.VISIBLE);
			styleNightSeekBar.setVisibility(View.GONE);
		}
	}

	private void updateYuyinSeekBars() {
		boolean isNight = isNightMode();
		if (isNight) {
			yuyinSeekBarDay.setVisibility(View.GONE);
			speechNightSeekBar.setVisibility(View.VISIBLE);
		} else {
			yuyinSeekBarDay.setVisibility(View.VISIBLE);
			speechNightSeekBar.setVisibility(View.GONE);
		}
	}

    public static final Location LOCATION = new Location(
            BookReadingActivityNew.class.getName());

    @InjectView(R.id.act_book_reading_progress_layout_child_pro_night)
    ProgressBar nightProgressBar;

    TextView headerTextView;

    /**
     * Chapter index seen by the previous updateReadingProgress call, kept for its log line.
     */
    private volatile int lastChapterIndex2;

    private TtsListener ttsListener;

    /**
     * 设置底部菜单的上边距
     */
    private void applyBottomMenuMargin(int margin) {
        // Negative margins become 0, and margins over half the screen height become 50; height
        // 1920 with margin 1000 gives 50. The cast requires bottomMenuRoot to sit in a
        // RelativeLayout.
        margin = margin < 0 ? 0 : margin;

        int sh = SupperApplication.getScreenHeight();
        if (sh > 0 && margin > (sh / 2)) {
            margin = 50;
        }
        //底部menu的margin
        View vgRoot = bottomMenuRoot;
        if (vgRoot != null) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) vgRoot
                    .getLayoutParams();
            if (p != null) {
                p.setMargins(0, margin, 0, 0);
                vgRoot.setLayoutParams(p);
            }
        }
    }

    /**
     * 缩小字体
     */
    private void decreaseFontSize() {
        // Floor of 30: a step that would go below 30 lands on 30. At 30 the reduce button is
        // disabled with a toast, and any reduction re-enables the plus button.
        int fs = readerStyle.getFontSize();
        if (fs <= 30) {
            ToastUtil.show(this, "已经是最小字体");
            fontSizeReduceView.setEnabled(false);
        } else {
            fontSizePlusView.setEnabled(true);
            fs = fs - ReaderStyle.FONT_SIZE_STEP;
            fs = (fs >= 30) ? fs : 30;
            readerStyle.setFontSize(fs);
            reloadReaderStyle(true);
        }
    }

    /**
     * 放大字体
     */
    private void increaseFontSize() {
        // Ceiling of FONT_SIZE_MAX, clamped the same way; at the ceiling the plus button is
        // disabled with a toast.
        int fs = readerStyle.getFontSize();
        if (fs >= ReaderStyle.FONT_SIZE_MAX) {
            ToastUtil.show(this, "已经是最大字体");
            fontSizePlusView.setEnabled(false);
        } else {
            fontSizeReduceView.setEnabled(true);
            fs = fs + ReaderStyle.FONT_SIZE_STEP;
            fs = (fs > ReaderStyle.FONT_SIZE_MAX) ? ReaderStyle.FONT_SIZE_MAX : fs;
            readerStyle.setFontSize(fs);
            reloadReaderStyle(true);
        }
    }

    private void applyStyleIfChanged(boolean force) {
        if (force) {
            reloadReaderStyle(true);
        }
    }

    /**
     * Font buttons are disabled while the style goes to the builder and the page reloads. They are
     * re-enabled in finally even when loading throws, and ignoreError is passed on to
     * loadCurPageInfo.
     */
    private void reloadReaderStyle(boolean ignoreError) {

        setFontButtonsEnabled(false);

        try {
            readerView.getHelper().setStyle(readerStyle);
            updateBackground();
            updateChapterTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            readerView.loadCurPageInfo(ignoreError);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setFontButtonsEnabled(true);
        }
    }

    /**
     * Clickable and enabled change together for both buttons.
     */
    private void setFontButtonsEnabled(boolean enabled) {
        fontSizeReduceView.setClickable(enabled);
        fontSizePlusView.setClickable(enabled);
        fontSizeReduceView.setEnabled(enabled);
        fontSizePlusView.setEnabled(enabled);
    }

    /**
     * -3 refreshes progress once the page has a position record, -13 hides navigation, and -2 is
     * the idle timeout, which only removes itself. The clockEnabled test comes before the clock
     * tick and the TTS start check, so while paused both are skipped and pending ticks removed.
     */
    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);

        if (msg.what == -3) {
            PageInfo pi = readerView.getCurPageInfo();
            if (pi != null && pi.getCurPPR() != null) {
                updateReadingProgress(pi, "2");
            }
        } else if (msg.what == -13) {
            hideNavigation();
        } else if (msg.what == -2) {
            removeMessage(msg.what);
        } else if (msg.what == SettingService.MSG_HIDE_LOADING) {
            setLoadingVisible(false, "MSG_HIDE_LOADING");
        } else if (msg.what == SettingService.WHAT_SHOW_CHAPTER_LAYOUT) {
            ViewAnimations.fadeInAnimation(chapterLayout,
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            chapterLayout.setVisibility(View.VISIBLE);
                            sendEmptyMessageDelayed(SettingService.WHAT_HIDE_CHAPTER_LAYOUT, 1500);
                        }
                    }, 1000);
        } else if (msg.what == SettingService.WHAT_HIDE_CHAPTER_LAYOUT) {
            ViewAnimations.fadeOutAnimation(chapterLayout,
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            chapterLayout.setVisibility(View.GONE);
                        }
                    }, 1000);
        } else if (msg.what == SettingService.WHAT_TIMER_TICK) {
            // arg1 is the chosen minutes and obj the mm:ss text built by SleepTimerTask.
            RadioButton rb = getMinuteRadio(msg.arg1);
            if (rb != null) {
                rb.setText(msg.obj.toString());
            }
        } else if (msg.what == SettingService.WHAT_TIMER_FINISH) {
            // The timer ran out: the label is restored and, if speech is on, read-aloud mode ends.
            RadioButton rb = getMinuteRadio(msg.arg1);
            if (rb != null) {
                rb.setText(msg.arg1 + "分钟");
            }
            if (ttsHelper != null) {
                exitSpeechMode();
            }
        } else if (msg.what == SettingService.WHAT_CLOSE_DIALOG) {
            setBuyButtonVisible(false, "WHAT_CLOSE_DIALOG");
        } else if (!clockEnabled) {
            removeMessage(SettingService.WHAT_CLOCK_TICK);
        } else if (msg.what == SettingService.WHAT_CLOCK_TICK) {
            // Only one tick stays queued; the next comes 45 s later.
            String sts = DateUtil.formatDate(System.currentTimeMillis(), "HH:mm");
            curTimeTv.setText(sts);
            removeMessage(SettingService.WHAT_CLOCK_TICK);
            sendEmptyMessageDelayed(SettingService.WHAT_CLOCK_TICK, 45 * 1000);
        } else if (msg.what == SettingService.WHAT_CHECK_TTS_START) {
            // Sent 3 s after initSpeech. An engine still not in auto-play means the init listener
            // did not report success, so the user is told to open the speech app.
            if (ttsHelper != null && !ttsHelper.isAutoPlay()) {
                ToastUtil.show(this, "讯飞语音服务启动失败！请手动打开讯飞语音App", 1);
            }
        }
    }

    /**
     * Shows the current chapter's title and records a chapter view when the online chapter id
     * changes. It also restarts the clock and refreshes progress. Without a record it only records
     * chapter 0's view.
     */
    private void updateChapterTitle() {

        Book book = getCurBook();
        ReadRecord ri = readerView.getCurrentReaderRecord();

        if (ri == null) {
            try {
                String lastChapterId = readerView.getHelper().getChapterId(0);
                reportChapterView(lastChapterId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                int cid = ri.getChapterIndex();
                // A negative chapter index is clamped to 0 and written back into the record.
                cid = cid < 0 ? 0 : cid;
                if (ri.getChapterIndex() < 0) {
                    ri.setChapterIndex(0);
                }
                // chapterList is indexed directly; an index past its end throws and is printed,
                // leaving the old title.
                String title = chapterList.get(ri.getChapterIndex()).getTitle();
                if (title != null && title.trim().length() > 0) {
                    title = title.trim().replace("\r", "").replace("\n", "");
                }

                chapterTitleView.setText(title);
                if (book.getBookType() == Book.BookType.ONLINE) {
                    String lastChapterId = readerView.getHelper().getChapterId(cid);
                    if (!StringUtil.isEmpty(lastChapterId)) {
                        if (!lastChapterId.equals(this.lastChapterId))
                            reportChapterView(lastChapterId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each title update queues another clock tick in 45 s.
            sendEmptyMessageDelayed(SettingService.WHAT_CLOCK_TICK, 45 * 1000);
            updateReadingProgress(null, "1");
            onChapterChanged();
        }
    }

    private void reportChapterView(String chapterId) {
        StatRecord statRecord = buildStatRecord(
                StatActionType.view, null, "章节_content");
        try {
            statRecord.addParamForAction("chapter_id", chapterId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SFHelper.addToDB(statRecord);
        lastChapterId = chapterId;
    }

    /**
     * 更新阅读进度
     */
    private void updateReadingProgress(PageInfo pi, String from) {
        // Book-wide percent = chapter share + share of this chapter read. Each chapter weighs 100
        // / count. The part read is the text length of items up to the page's last showable over
        // the chapter's total. With 10 chapters, chapter index 3 and 600 of 2000 characters read,
        // that is 30 + 10 * 0.3 = 33.0% and a chapter bar of 30.
        ReadRecord ri = readerView.getCurrentReaderRecord();
        if (ri == null) return;
        try {
            if (pi == null) {
                pi = readerView.getCurPageInfo();
            }
            int allChapterCount = chapterList.size();
            int curChapterIndex = ri.getChapterIndex();
            if (pi != null && pi.getCurPPR() != null) {
                curChapterIndex = pi.getCurPPR().getChapterIndex();
            }
            double weightOfChapter = curChapterIndex * 100.0 / allChapterCount;
            double weightOfChapter2 = (curChapterIndex + 1) * 100.0
                    / allChapterCount;
            double _weightOfChapter = weightOfChapter2 - weightOfChapter;
            List<ShowableItem> chapterContent = readerView.getHelper().getPagesOfChapter(curChapterIndex);
            int totalPage = 0;
            int curPage = 0;
            int tmpEndShowableIndex = 0;
            tmpEndShowableIndex = Math.max(readerView.getHelper().getEndShowable(), 0);
            // The end showable comes from the page's position record, else from the builder, else
            // from the record. Without a page record and when called with "1", a -3 message
            // retries after 500 ms.
            if (pi != null && pi.getCurPPR() != null) {
                tmpEndShowableIndex = Math.max(pi.getCurPPR().getEndShowableIndex(), 0);
                LogUtil.e(tag, "proStr=" + ",tmpEndShowableIndex(1)=" + tmpEndShowableIndex);
            } else {
                if (tmpEndShowableIndex == 0) {
                    tmpEndShowableIndex = readerView.getHelper().getRecord().getShowableIndex();
                }
                LogUtil.e(tag, "proStr=" + ",tmpEndShowableIndex(2)=" + tmpEndShowableIndex);
                if ("1".equals(from)) {
                    sendEmptyMessageDelayed(-3, 500);
                }
            }


            int showableIndex = 0;
            for (ShowableItem si : chapterContent) {
                int len = si.getText().length();
                totalPage += len;
                curPage = (showableIndex <= tmpEndShowableIndex) ? (curPage + len)
                        : curPage;
                showableIndex++;
            }

            // If the items up to tmpEndShowableIndex hold no text, curPage falls back to totalPage,
            // which shows the chapter as 100%.
            if (curPage == 0) {
                curPage = totalPage;
            }

            //一章中的占比转全站进度（总进度）
            double weightOfPage = _weightOfChapter * curPage / totalPage;

            double textProgress = weightOfChapter + weightOfPage;
            //直接显示当前页占比
            int progressOfChapter = (int) (curPage
                    * 100.0f / totalPage);
            progressOfChapter = Math.min(progressOfChapter, 100);
            // A dragged percent overrides the computed one for this call only.
            if (lastChapterIndex.get() != -1) {
                progressOfChapter = lastChapterIndex.get();
            } else if (lastChapterIndex2 == curChapterIndex || lastChapterIndex2 == -1) {

            } else if (curChapterIndex > lastChapterIndex2) {

            }

            daySeekBar.setProgress(progressOfChapter);
            nightProgressSeekBar
                    .setProgress(progressOfChapter);

            showIndexView.setText(progressOfChapter + "%");
            lastChapterIndex.set(-1);
            Float proAll = NumberUtil.formatNumber((float) Math.min(textProgress, 100));
            String proStr = proAll.toString();
            LogUtil.e(tag, "proStr=" + proStr + ",pb=" + daySeekBar.getProgress() +
                    ",curProgressOfChapter=" + progressOfChapter +
                    ",oldChapterIndex=" + lastChapterIndex2 + ",newChapterIndex=" +
                    curChapterIndex + ",curPage=" + curPage + ",totalPage=" + totalPage);
            lastChapterIndex2 = curChapterIndex;
            // Without a page, the book-wide text comes from the cached record when one exists.
            if (pi != null) {
                globalProgressView.setText(trimProgressText(proStr) + "%");
                ri.setProgressOfAll(proAll);
                ri.setProgressOfChapter(progressOfChapter);
            } else {
                ReadRecord ri2 = ReadRecordLoadTask.getReadRecord(getCurBook().getBookID());
                if (ri2 != null) {
                    globalProgressView.setText(trimProgressText(ri2.getProgressOfAll() + "") + "%");
                } else {
                    globalProgressView.setText(trimProgressText(proStr) + "%");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 缩小progress文本位数
     */
    private static String trimProgressText(String text) {
        // Cuts decimals to two without rounding: "33.4567" becomes "33.45". Text without a dot is
        // returned unchanged.
        if (StringUtil.isNotEmpty(text)) {
            String[] sp = text.split("[.]");
            if (sp.length > 1) {
                String decimals = sp[1];
                if (StringUtil.isNotEmpty(decimals) && decimals.length() > 2) {
                    decimals = decimals.substring(0, 2);
                }
                text = sp[0] + "." + decimals;
            }
        }
        return text;
    }

    private void onChapterChanged() {

    }

    /**
     * Adds a bookmark at the current record with the chapter title and the page text, image tags
     * included. Errors are only printed.
     */
    private void addComment() {
        try {
            ReadRecord ri = readerView.getCurrentReaderRecord();
            if (ri != null) {

                String contentSnapshot = "";
                try {
                    contentSnapshot = readerView.getCurPageInfo()
                            .getContentTextContainsImgTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int chapterId = ri.getChapterIndex();
                String title = chapterList.get(chapterId)
                        .getTitle();
                new AddBookmarkTask(this, ri, getCurBook()
                        .getBookID(), title, contentSnapshot) {

                    @Override
                    protected void onSuccess(Boolean result) throws Exception {
                        ToastUtil.show(
                                BookReadingActivityNew.this.getApplicationContext(),
                                "添加成功");
                    }
                }.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only with an auto-playing engine. The page's sentence queue is spoken; for a page holding
     * only chapter comments, startSpeaking(null) hands over to handleSpeechError, which moves on.
     */
    private void speakCurrentPage() {
        if (ttsHelper == null || !ttsHelper.isAutoPlay()) {
            return;
        }
        PageInfo pi = readerView.getCurPageInfo();
        Queue<PageInfoPositionRecord> queueText = pi.getQueueText();
        if (queueText != null && queueText.size() > 0) {
            speakQueue(queueText);
        } else {
            if (pi.hasOnlyChapterComments()) {
                startSpeaking(null, true);
            }
        }
    }

    /**
     * Keeps the current playing state: while speech is paused the queue is only loaded, not
     * played.
     */
    private void speakQueue(Queue<PageInfoPositionRecord> queue) {
        if (ttsHelper == null || !ttsHelper.isAutoPlay()) {
            return;
        }
        boolean isPlaying = ttsHelper.isPlaying();
        startSpeaking(queue, isPlaying);
    }

    /**
     * Sends the pause-playback event to AudioPlayService's location when speech starts or resumes.
     */
    private void notifyAudioService() {
        sendEvent(new BaseEvent(findLocation(AudioPlayService.class), SettingService.eventPausePlayback));
    }

    /**
     * Stops speech and restarts it from the current page's queue; an empty queue leaves speech
     * stopped.
     */
    private void resumeSpeaking() {

        if (ttsHelper == null || !ttsHelper.isAutoPlay()) {
            return;
        }
        ttsHelper.stop();

        PageInfo pi = readerView.getCurPageInfo();
        Queue<PageInfoPositionRecord> queueText = pi.getQueueText();
        if (queueText != null && queueText.size() > 0) {
            startSpeaking(pi.getQueueText(), true);
        }
    }

    /**
     * An empty queue hands over to handleSpeechError(null), which plays the next record or pages
     * on. Otherwise auto-play is set and the queue loaded. With autoPlay, the first sentence plays
     * with its highlight: a failure shows a toast, and success pauses other audio.
     */
    private void startSpeaking(Queue<PageInfoPositionRecord> queue,
                               boolean autoPlay) {

        if (ttsHelper == null || !ttsHelper.isAutoPlay()) {
            return;
        }
        if (queue == null || queue.size() == 0) {
            handleSpeechError(null, this);
            return;
        }
        autoPlayFlag.set(true);
        ttsHelper.setRecordQueue(queue);
        if (autoPlay) {
            this.readerView.reDraw(ttsHelper.getCurrentRecord());
            int r = ttsHelper.play();
            if (r != 0) {
                if (r == 21001) {
                    //未安装则跳转到提示安装页面
                    TTSHelper.showDownloadDialog(this);
                } else {
                    ToastUtil.show(this, "语音合成失败,错误码: " + r);
                }
            } else {
                notifyAudioService();
            }
        }

        // 通知界面更新
        updatePlayIcon();
    }

    /**
     * Below Android M no permission is checked. On M and later without WRITE_SETTINGS, the
     * permission screen is requested with code 110, whose result calls toggleTts again. The engine
     * is ready only once TtsInitListener.onInit runs, and a check follows 3 s later.
     */
    private void initSpeech(LinkedBlockingQueue<PageInfoPositionRecord> queue) {

        if (ttsHelper != null) {
            ttsHelper.release();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkGrantedPermission("android.permission.WRITE_SETTINGS") && !Settings.System.canWrite
                    (this)) {
                showRequestPermDialogByWRITE_SETTINGS(110);
                return;
            }
        }

        if (ttsListener == null) {
            ttsListener = new TtsListener(this);
        }
        ttsHelper = new TTSHelper(getApplicationContext(), ttsListener, new TtsInitListener(queue, this));
        sendEmptyMessageDelayed(SettingService.WHAT_CHECK_TTS_START, 3000);
    }

    /**
     * Reapplies the engine's default parameters, only while auto-playing.
     */
    private void pauseSpeaking() {
        if (ttsHelper == null || !ttsHelper.isAutoPlay()) {
            return;
        }
        ttsHelper.applyDefaultParams();
    }

    /**
     * 判断是否安装了讯飞
     */
    private boolean isSpeechServiceInstalled() {
        // False when the check throws, which makes toggleTts show the download dialog.
        boolean installed = false;
        try {
            installed = getSpeechUtility().checkServiceInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Creates the SDK utility on first use and returns the shared one after that.
     */
    public static SpeechUtility getSpeechUtility() {
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(SupperApplication.getInstance(),
                    "appid=YOUR_APP_ID");
        }
        return SpeechUtility.getUtility();
    }

    /**
     * 音量键翻页
     */
    private void turnPageByVolumeKey(boolean next) {
        // Turns pages by faking a tap on readerView: forward taps at (width - 1, height - 1),
        // backward at (1, 1), and the renderer's own tap zones turn the page. While speaking,
        // ReaderTouchListener lets exactly that corner tap through.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final long uptimeMillis = SystemClock.uptimeMillis();

                int x, y;

                x = y = 1;

                if (next) {
                    y = SupperApplication.getScreenWidth() - 1;
                    x = SupperApplication.getScreenHeight() - 1;
                }

                final MotionEvent down = MotionEvent.obtain(uptimeMillis,
                        uptimeMillis, MotionEvent.ACTION_DOWN, y, x, 0);

                final MotionEvent up = MotionEvent.obtain(uptimeMillis,
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, y, x,
                        0);

                readerView.onTouchEvent(down);
                readerView.onTouchEvent(up);

                down.recycle();
                up.recycle();
            }
        });
    }

    /**
     * Fakes a tap at the screen center.
     */
    private void tapScreenCenter() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    final long uptimeMillis = SystemClock.uptimeMillis();
                    int x, y;

                    x = SupperApplication.getScreenWidth() / 2;
                    y = SupperApplication.getScreenHeight() / 2;

                    final MotionEvent downCenter = MotionEvent.obtain(
                            uptimeMillis, uptimeMillis,
                            MotionEvent.ACTION_DOWN, x, y, 0);

                    final MotionEvent upCenter = MotionEvent.obtain(
                            uptimeMillis, SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, x, y, 0);

                    readerView.onTouchEvent(downCenter);
                    readerView.onTouchEvent(upCenter);

                    downCenter.recycle();
                    upCenter.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Volume keys change volume while speech is active; with sound control on they turn pages
     * (down is next), and otherwise they behave as usual. Back closes the topmost panel in this
     * order: style, purchase panel, menu, speech menu, purchase dialog, share card. With nothing
     * open, it exits.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleBottomMenu();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (ttsHelper != null && ttsHelper.isAutoPlay()
                    && ttsHelper.isActive()) {

                res = super.onKeyDown(keyCode, event);
            } else if (readerStyle != null
                    && readerStyle.getUseSoundControl() == 1) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    turnPageByVolumeKey(true);
                } else {
                    turnPageByVolumeKey(false);
                }
            } else {
                res = super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (styleRoot.getVisibility() == View.VISIBLE) {
                styleRoot.setVisibility(View.GONE);
            } else if (buyIncludeView.getVisibility() == View.VISIBLE) {
                closePayPanel(new String[0]);
            } else if (bottomMenuRoot.getVisibility() == View.VISIBLE) {
                toggleBottomMenu();
            } else if (yuyinMenuRoot.getVisibility() == View.VISIBLE) {
                yuyinMenuRoot.setVisibility(View.GONE);
            } else if (buyDialogView.getVisibility() == View.VISIBLE) {
                hideBuyDialog();
            } else if (shareScrollView.getChildCount() > 0) {
                clearShareView();
            } else {
                exitReader();
            }
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With sound control on, volume key-ups are consumed, even while speech is active.
        boolean res = true;
        if (readerStyle != null && readerStyle.getUseSoundControl() == 1) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return true;
            }
        }
        res = super.onKeyUp(keyCode, event);
        return res;
    }

    @Override
    public void onRecordRemoved(String text) {
        // Reached after text is copied; it only shows a toast.
        ToastUtil.show(this, "文本复制成功", 1);
    }

    boolean needRefresh;

    ScheduledExecutorService scheduler;

    ScheduledFuture scheduledFuture;

    String excerptText;

    private String excerptSource;

    /**
     * A new note gets action type 1 and goes to BookNoteAddActivity with code 0x0b (11), whose
     * result adds the highlight.
     */
    @Override
    public void onBookRecordAdded(String text, PageInfoPositionRecord pageInfoPositionRecord) {
        pageInfoPositionRecord.setActionType(1);
        pageInfoPositionRecord.setCreateTime(System.currentTimeMillis());
        pageInfoPositionRecord.setBookId(getCurBook().getBookID());
        fillBookInfo(pageInfoPositionRecord);
        startActivityForResult(BookNoteAddActivity.newIntent(this, pageInfoPositionRecord), 0x0b);
    }

    /**
     * bookFrom 0 or 1 maps to "1", any other value to "0".
     */
    private void fillBookInfo(PageInfoPositionRecord pageInfoPositionRecord) {
        Book book = getCurBook();
        if (pageInfoPositionRecord != null && book != null) {
            pageInfoPositionRecord.setBookTitle(book.getBookTitle());
            pageInfoPositionRecord.setBookAuthor(book.getBookAuthor());
            pageInfoPositionRecord.setBookCoverUrl(book.getBookCoverURL());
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

    /**
     * An edited note gets action type 2 and is saved and highlighted at once, without the note
     * screen.
     */
    @Override
    public void onBookRecordUpdated(String text, PageInfoPositionRecord pageInfoPositionRecord) {
        pageInfoPositionRecord.setActionType(2);
        pageInfoPositionRecord.setCreateTime(System.currentTimeMillis());
        pageInfoPositionRecord.setBookId(getCurBook().getBookID());
        fillBookInfo(pageInfoPositionRecord);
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

    /**
     * Empty text is ignored; without network a dialog shows instead of the translation screen.
     */
    @Override
    public void onBookOpened(String text) {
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
     * Reloads the current page; a failure shows a toast.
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
     * Excerpt sharing: the first time, prepareShare fetches the book's share URL; later the card
     * shows at once with the fetched value.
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
     * Closes the share card, dropping its QR image and recycling the bitmap.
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

    /**
     * Added highlights get op state 2 and are saved before the page is redrawn.
     */
    @Override
    public void onRecordAdded(PageInfoPositionRecord pageInfoPositionRecord) {
        if (pageInfoPositionRecordDao != null) {
            try {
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
     * On network loss during playback, the engine is stopped, released and restarted on the
     * current page's queue; ttsHelper ends up null either way.
     */
    @Override
    protected void onNetworkStateChanged(NetWorkEvent event) {
        if (event.isAvailable()) {
            LogUtil.d(tag, "当前网络可用,类型:" + event.getNetWorkType().name());
        } else {
            if (ttsHelper != null && ttsHelper.isPlaying()) {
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

    /**
     * The popup is 23 * 5dp = 115dp wide and right-aligned under the top layout with an x offset
     * of screen width - w. The book layout shows only for downloaded books. A background drawable
     * is set so outside touches can dismiss the popup, and dismissing rotates the more icon back.
     */
    private void showReadingMenu() {
        loadInflater();
        View popMenu = inflater.inflate(R.layout.popup_book_reading_menu, null);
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
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int xOffset = SupperApplication.getScreenWidth() - w;
        mPopupWindow.showAsDropDown(bottomMenuTopLayout, xOffset, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateMenuBackward();
            }
        });
        ThemeManager.getInstance().applyTheme(popMenu);
    }

    /**
     * Only for paid online books, and only when no history is held yet. Once fetched, a book sold
     * whole with any purchase hides the buy button.
     */
    private void loadBuyHistory() {
        final Book book = getCurBook();
        if (book == null || book.getBookType() != Book.BookType.ONLINE) return;
        if (book.getBookScore() <= 0.0) return;
        if (getBuyHistory() == null || getBuyHistory().size() <= 0) {
            new BuyedListTask(this, book.getBookID(), Request_Type_For_Buyed_List.load_by_auto) {
                @Override
                protected void onSuccess(HashMap<String, String> o) throws Exception {
                    handleBuyedList((HashMap<String, String>) o);
                }

                @Override
                protected void handleBuyedList(HashMap<String, String> h2) throws Exception {
                    super.handleBuyedList(h2);
                    if (getBuyHistory() != null && getBuyHistory().size() > 0) {
                        if (book.isNeedBuyAll()) {
                            setBuyButtonVisible(false, "loadBuyHistoryByBookId()");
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
     * Null is ignored; the given map becomes the history as is.
     */
    public static void setBuyHistory(HashMap<String, String> map) {
        if (map != null) {
            synchronized (buyHistoryLock) {
                buyHistoryMap = map;
            }
        }
    }

    /**
     * Never returns null: a missing map is created empty under the lock.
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
     * Keys are the ids recorded by addToBuyHistory and the fetched lists; buyFromIndex passes
     * chapter ids here.
     */
    public static boolean isInBuyHistory(String bookId) {
        return StringUtil.isNotEmpty(bookId) && getBuyHistory() != null && getBuyHistory().containsKey(bookId);
    }

    public static void addToBuyHistory(String chapterId) {
        getBuyHistory().put(chapterId, "");
    }

    /**
     * Clears the map, then drops it; the next getBuyHistory makes a new empty one.
     */
    public static void clearBuyHistory() {
        if (getBuyHistory() != null)
            getBuyHistory().clear();
        buyHistoryMap = null;
    }

    /**
     * The names the other screens and tasks use for the purchase history above.
     */
    public static boolean isChapterBought(String chapterId) {
        return isInBuyHistory(chapterId);
    }

    public static boolean isChapterBuyed(String chapterId) {
        return isInBuyHistory(chapterId);
    }

    public static boolean isChapterPurchased(String chapterId) {
        return isInBuyHistory(chapterId);
    }

    public static void addBuyedChapter(String chapterId) {
        addToBuyHistory(chapterId);
    }

    public static void addBuyedChapterId(String chapterId) {
        addToBuyHistory(chapterId);
    }

    public static void markChapterBought(String chapterId) {
        addToBuyHistory(chapterId);
    }

    public static void setBuyedChapters(HashMap<String, String> map) {
        setBuyHistory(map);
    }

    /**
     * Merges ids into the current map; null is ignored.
     */
    public static void addBoughtIds(HashMap<String, String> map) {
        if (map != null) {
            getBuyHistory().putAll(map);
        }
    }

    public void setDbStatus(BookDBStatus bookDBStatus) {
        this.bookDBStatus = bookDBStatus;
    }

    private void resetDbStatus() {
        this.bookDBStatus = BookDBStatus.unknow;
    }

    /**
     * Imported books count as on the shelf; other non-online books stay unknown, and curBook must
     * be non-null here. For online books, the task sets the status from checkBookAvailable before
     * caching chapters and again from the caching result. It then queues downloads of the cached
     * chapters.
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

            protected void onResult(Boolean result) throws Exception {
                super.onSuccess(result);
                setDbStatus(result ? BookDBStatus.exists : BookDBStatus.unexists);
                onlineChapters = getCachedChapters();
                downloadChapters();
            }
        }.execute();
    }

    /**
     * Queues one ChapterDownloadTask per cached chapter, with user id "" when signed out.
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

    /**
     * Buys the book's chapters from startIndex. If the user already owns some, from the stored ids
     * or fetched from BookApi and merged, the start index goes back to 0. On success every chapter
     * is queued for download, the purchase is tracked and the book is added to the shelf. The
     * current record reopens when downloadOldBook is -1 or the book is sold whole.
     */
    @Override
    protected void buyChapters(String chapterId, final int startIndex, final int downloadOldBook) {
        final Book book = getCurBook();
        if (book == null) {
            return;
        }
        if (chapterList == null || chapterList.size() == 0) {
            ToastUtil.show(this, "章节列表为空");
            return;
        }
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
            protected void onSuccess(Boolean o) throws Exception {
                onResult(o);
            }

            @Override
            public Boolean run(Account account) throws Exception {
                return buyChapters(account);
            }

            @Override
            protected void onPreExecute() throws Exception {
                // The button stays disabled until onFinally, so a second tap cannot start another
                // purchase.
                buyButton.setEnabled(false);
            }

            @Override
            public Boolean buyChapters(Account account) throws Exception {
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
                addToCart(false);
                if (downloadOldBook == -1 || (book != null && book.isNeedBuyAll())) {
                    ReadRecord currentRecord = null;
                    try {
                        if ((currentRecord = readerView.getCurrentReaderRecord()) == null && readerView.getHelper() != null) {
                            currentRecord = readerView.getHelper().getRecord();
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
                notifyBuySuccess(userId);
                ToastUtil.show(SupperApplication.getInstance(), "购买成功!");
                setBuyButtonVisible(false, "BatchDownloadAllTask()");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Too few coins opens the recharge dialog; other errors show a stack trace when
                // error display is on.
                if (e instanceof GoldCoinTooLittleException) {
                    showRechargeDialog();
                } else {
                    if (AppContast.isShowErrMsg()) {
                        SupperActivity.showConfirmDialog(BookReadingActivityNew.this, "error", ExceptionUtil.getStackTrace(e), "ok", null, null);
                    } else {
                        super.onException(e);
                    }
                }
            }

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
     * A file longer than 10 bytes counts as cached.
     */
    private boolean isChapterCached(OnLineChapterInfo onLineChapterInfo) {
        String fileName = PathUtil.getOnlineBookFile(getCurBook().getBookID(), onLineChapterInfo.getId());
        File file = new File(fileName);
        return file.exists() && file.isFile() && file.length() > 10;
    }

    /**
     * Buys the whole book through BuyBookTask. On success it reports the purchase, reopens the
     * current record (or the one loadPayTypes gives) and hides the buy button. A cancelled account
     * prompt stays silent.
     */
    @Override
    protected void showTopLayout(int from) {
        Book book = getCurBook();
        if (book == null) return;
        new BuyBookTask(this, book, from) {
            @Override
            protected void onSuccess(Boolean o) throws Exception {
                onResult(o);
            }

            protected void onResult(Boolean result) throws Exception {
                if (!result) {
                    ToastUtil.show(getContext(), "购买失败");
                } else {

                    String userId = getUser().getUserID();
                    BookDetailsActivity.reportBuySuccess(BookReadingActivityNew.this.getApplicationContext(), userId, getPrice(), getBook().getBookScore(), getBookID());
                    ReadRecord readRecord = readerView != null ? readerView.getCurrentReaderRecord() : null;
                    if (readRecord == null) {
                        readRecord = loadPayTypes();
                    }
                    notifyBuySuccess(userId);
                    openRecord(readRecord, false);
                    setBuyButtonVisible(false, "procressBuyBookForOld()");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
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

    /**
     * Asks BookBoughtCheckTask whether the book is bought. An active VIP period on a VIP book
     * hides the button whatever the answer, and a null answer shows it.
     */
    private void checkIsBought(String userId) {
        new BookBoughtCheckTask(this, userId) {

            @Override
            protected void onSuccess(Boolean o) throws Exception {
                onResult(o);
            }

            protected void onResult(Boolean result) throws Exception {
                Book book = getCurBook();
                if (book != null && book.isVip()) {
                    VipInfo vipInfo = AppPreferences.getVipInfo();
                    if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                        setBuyButtonVisible(false, "checkIsBuyedForOld()");
                        return;
                    }
                }
                if (result != null && result) {
                    setBuyButtonVisible(false, "checkIsBuyedForOld()");
                } else {
                    setBuyButtonVisible(true, "checkIsBuyedForOld()");
                }
            }

        }.execute();
    }

    /**
     * Without a speech service, the download dialog shows. Otherwise a missing or idle engine is
     * created, or an auto-playing engine that is not playing resumes; the speech menu then opens.
     */
    private void toggleTts() {
        if (!isSpeechServiceInstalled()) {
            TTSHelper.showDownloadDialog(this);
            return;
        }
        if (ttsHelper == null || !ttsHelper.isAutoPlay()) {
            initSpeech(null);
        } else {
            if (ttsHelper != null && !ttsHelper.isPlaying())
                resumeSpeaking();
        }
        showYuyinMenu(false, 1);
    }

    private volatile AtomicLong chapterCounter = new AtomicLong();

    private volatile String lastBookId;

    @Override
    public void finish() {
        // The fade transition is used only when getUmengConfig().getA4() is 1.
        super.finish();
        if (AppPreferences.getUmengConfig().getA4() == 1) {
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    /**
     * Null for any minute count other than 15, 30, 60 or 90.
     */
    private RadioButton getMinuteRadio(int minute) {
        RadioButton minuteRadio = null;
        if (minute == 15) {
            minuteRadio = timer15Button;
        } else if (minute == 30) {
            minuteRadio = timer30Button;
        } else if (minute == 60) {
            minuteRadio = timer60Button;
        } else if (minute == 90) {
            minuteRadio = yuyinTime90;
        }
        return minuteRadio;
    }

    /**
     * One thread is enough for the single countdown.
     */
    private void ensureScheduler() {
        if (scheduler == null) {
            scheduler = new ScheduledThreadPoolExecutor(1);
        }
    }

    /**
     * Cancels a running countdown but keeps the executor, then runs SleepTimerTask every second
     * from now.
     */
    private void startSleepTimer(final int minute) {
        resetSleepTimer(false);
        ensureScheduler();
        try {
            scheduledFuture = scheduler.scheduleAtFixedRate(new SleepTimerTask(minute), 0, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always cancels the tick, restores the labels and zeroes the counter. force also shuts down
     * the executor and unchecks all four buttons.
     */
    private void resetSleepTimer(boolean force) {
        if (scheduledFuture != null) {
            try {
                scheduledFuture.cancel(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (force) {
            if (scheduler != null) {
                try {
                    scheduler.shutdownNow();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            scheduler = null;
            timer15Button.setChecked(false);
            timer30Button.setChecked(false);
            timer60Button.setChecked(false);
            yuyinTime90.setChecked(false);
        }
        timer15Button.setText("15分钟");
        timer30Button.setText("30分钟");
        timer60Button.setText("60分钟");
        yuyinTime90.setText("90分钟");
        chapterCounter.set(0);
    }

    /**
     * Replays the current sentence from its start, for example after a speed or voice change;
     * nothing happens while the engine is inactive.
     */
    private void restartSpeaking() {
        if (ttsHelper != null && ttsHelper.isActive()) {
            ttsHelper.stop();
            PageInfoPositionRecord record = ttsHelper.getCurrentRecord();
            if (record != null) {
                ttsHelper.updateCurrentRecord(record);
                readerView.reDraw(record);
                ttsHelper.play();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A timer choice starts a countdown of that many minutes; the share groups recolor or
        // rebuild the card.
        if (group == timerRadioGroup) {
            int minute = 0;
            if (checkedId == R.id.layout_reader_yuyin_time_15) {
                minute = 15;
                timer15Button.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_30) {
                minute = 30;
                timer30Button.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_60) {
                minute = 60;
                timer60Button.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_90) {
                minute = 90;
                yuyinTime90.setChecked(true);
            }
            if (minute > 0) {
                startSleepTimer(minute);
                HashMap<String, String> map = new HashMap<>();
                map.put("Speaking_TimeInterval", minute + "");
                PlatformUtil.onEventWithMap(this, "Speaking_TimeInterval", map);
            }
        } else if (group == bgRadioGroup) {
            refreshShareCard();
        } else if (group == banShiRadioGroup) {
            showShareCard(checkedId);
        }
    }

    /**
     * Registers the three speaker slots by view id and wires the speech menu buttons to onClick.
     */
    private void bindSpeakerViews() {
        speakerViews.put(yuyinSpeaker1.getId(), yuyinSpeaker1);
        speakerViews.put(speaker2View.getId(), speaker2View);
        speakerViews.put(speaker3View.getId(), speaker3View);
        speakerMoreView.setOnClickListener(this);
        yuyinSpeaker1.setOnClickListener(this);
        speaker2View.setOnClickListener(this);
        speaker3View.setOnClickListener(this);
        pageNextButton.setOnClickListener(this);
        pagePreButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
    }

    /**
     * in false does nothing. The voice name comes from the slot's tag set by loadSpeakerList, and
     * an empty tag (hidden slot) is ignored. The choice is stored in lastBookId and applied, and
     * the sentence restarts.
     */
    public void selectSpeakerView(TextView target, boolean in) {
        if (in) {
            TextView tv = speakerViews.get(target.getId());
            String speaker = (String) tv.getTag();
            if (!StringUtil.isEmpty(speaker)) {
                lastBookId = speaker;
                if (ttsHelper != null) {
                    ttsHelper.setVoice(speaker);
                }
                restartSpeaking();
                int size = speakerViews.size();
                for (int i = 0; i < size; i++) {
                    TextView curTv = speakerViews.valueAt(i);
                    if (curTv.getId() == target.getId()) {
                        curTv.setSelected(true);
                    } else {
                        curTv.setSelected(false);
                    }
                }
                HashMap<String, String> map = new HashMap();
                map.put("Speaking_VoiceName", speaker);
                PlatformUtil.onEventWithMap(this, "Speaking_VoiceName", map);
            }
        }
    }

    private void saveSpeakerName(String speaker) {
        AppPreferences.addSpeakerChoice(speaker);
    }

    /**
     * Reads the engine's voice list JSON and fills three slots: the default voice first, then
     * remembered choices topped up from the list to three. Slots without a voice are hidden. The
     * highlight goes to lastBookId while speaking, otherwise to the default.
     */
    private void loadSpeakerList() {
        SpeechUtility util = SpeechUtility.getUtility();
        if (util != null) {
            String speakersJson = util.getParameter("tts");
            if (!StringUtil.isEmpty(speakersJson)) {
                List<SpeakerModel> speakerList = null;
                SpeakerResultParent parent = null;
                try {
                    parent = GsonUtil.getGson().fromJson(speakersJson, new TypeToken<SpeakerResultParent>() {
                    }.getType());
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                    parent = null;
                }
                if (parent != null && parent.getResult() != null) {
                    speakerList = parent.getResult().getTts();
                }
                if (speakerList != null && speakerList.size() != 0) {
                    int size = speakerList.size();
                    String tmpName = null;
                    Map<String, SpeakerModel> speakerMap = new HashMap<>();
                    String defaultSpeaker = null;
                    StringBuilder speakerNameString = new StringBuilder();
                    // Walked backwards, so when several voices are marked selected, the first one
                    // in list order wins.
                    for (int i = size - 1; i >= 0; i--) {
                        SpeakerModel model = speakerList.get(i);
                        speakerMap.put(model.getName(), model);
                        if ("1".equals(model.getSelected())) {
                            defaultSpeaker = model.getName();
                        }
                        speakerNameString.append(model.getNickname() + ",");
                    }
                    LogUtil.e(tag, "speakerList.size()=" + size + ",speakerList=" + speakerNameString.toString());
                    // Without a selected voice a fixed default name is used; a changed default is
                    // stored and remembered.
                    if (defaultSpeaker == null) {
                        defaultSpeaker = "xiaojing";
                    }
                    if (!defaultSpeaker.equals(AppPreferences.getTtsSpeakerName())) {
                        AppPreferences.setTtsSpeakerName(defaultSpeaker);
                        saveSpeakerName(defaultSpeaker);
                    }
                    if (StringUtil.isEmpty(lastBookId)) {
                        lastBookId = defaultSpeaker;
                    }
                    if (ttsHelper != null) {
                        ttsHelper.setVoice(lastBookId);
                    }
                    List<String> speakerStringList = AppPreferences.getLastSpeakerChoices();
                    if (speakerStringList.size() == 0) {
                        saveSpeakerName(defaultSpeaker);
                    }
                    Map<String, String> stringMap = AppPreferences.toStringMap(speakerStringList);
                    if (speakerStringList.size() < 3) {
                        //需要从speakerList中获取几个保存
                        for (int i = 0; i < size; i++) {
                            String name = speakerList.get(i).getName();
                            if (speakerStringList.size() < 3 && !stringMap.containsKey(name)) {
                                speakerStringList.add(name);
                                stringMap.put(name, name);
                            }
                            if (speakerStringList.size() >= 3) {
                                break;
                            }
                        }
                    }
                    // The default moves to the front: choices [a, d, b] with default d become [d,
                    // a, b].
                    if (stringMap.containsKey(defaultSpeaker)) {
                        speakerStringList.remove(defaultSpeaker);
                    }
                    speakerStringList.add(0, defaultSpeaker);
                    stringMap.put(defaultSpeaker, defaultSpeaker);
                    boolean isRunning = ttsHelper != null && ttsHelper.isActive();
                    LogUtil.e(tag, "defaultSpeaker=" + defaultSpeaker + ",curTmpSpeaker=" + lastBookId + ",isRunning=" + isRunning);
                    // Assumes exactly three speaker views; an empty slot clears its tag so
                    // selectSpeakerView ignores it.
                    for (int i = 0; i < 3; i++) {
                        TextView tv = speakerViews.valueAt(i);
                        SpeakerModel model = null;
                        if (i < speakerStringList.size()) {
                            model = speakerMap.get(speakerStringList.get(i));
                        }
                        if (model == null) {
                            tv.setVisibility(View.INVISIBLE);
                            tv.setText("");
                            tv.setTag("");
                        } else {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(model.getNickname());
                            tv.setTag(model.getName());
                        }
                        if (isRunning && StringUtil.isNotEmpty(lastBookId)) {
                            tmpName = lastBookId;
                        } else {
                            tmpName = defaultSpeaker;
                        }
                        if (model != null && tmpName.equalsIgnoreCase(model.getName())) {
                            tv.setSelected(true);
                        } else {
                            tv.setSelected(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the chosen voice across recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        if (StringUtil.isNotEmpty(lastBookId)) {
            outState.putString("cur_tmp_speaker", lastBookId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A voice already chosen in this instance wins over the saved one.
        if (savedInstanceState != null && StringUtil.isEmpty(lastBookId)) {
            lastBookId = savedInstanceState.getString("cur_tmp_speaker");
        }
    }

    /**
     * Uses the current book's value when a book is loaded, otherwise the inherited one.
     */
    @Override
    protected SF getCurrentSF() {
        Book book = getCurBook();
        return (book != null ? book.getBookSF() : super.getCurrentSF());
    }

    private void showProcessingDialog(String msg) {
        super.showProgressDialog(msg);
    }

    private void hideProgressDialog() {
        super.closeProgressDialog();
    }

    /**
     * start is the number of priced chapters to buy, counting from the current chapter. The loop
     * collects free or already bought chapters, plus unbought priced ones up to start. For free
     * books (score 0) it only queues downloads. Otherwise, with too little gold plus coupons and
     * no VIP, the prompt shows; else ChapterBuyTask buys the chapters. Returns the number of paid
     * chapters submitted, or 0.
     */
    @Override
    protected int buyFromIndex(int start) {
        int buyChapterSize = 0;
        Book book = getCurBook();
        BookPageBuilder currentHelper = readerView.getHelper();
        int size = currentHelper.getChapterCount();
        if (size == 0) {
            ToastUtil.show(this, "helper.getChapterSize() is 0");
        } else {
            if (start == 0) {
                ToastUtil.show(this, "请选择章节");
            } else {
                if (NetworkUtil.isAvailable(this)) {
                    attachSfInfo(book);
                    List<OnLineChapterInfo> chapterInfos = new ArrayList<OnLineChapterInfo>();
                    List<OnLineChapterInfo> chapterInfosFree = new ArrayList<OnLineChapterInfo>();
                    int curIndex = 0;
                    try {
                        curIndex = readerView.getCurPageInfo().getCurReadRecord().getChapterIndex();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    int coins = 0;
                    for (int i = curIndex; i < size; i++) {
                        ChapterInfo chapterInfo = (ChapterInfo) currentHelper.getChapters().get(i);
                        OnLineChapterInfo tmpChapterInfo = chapterInfo.getOnLineChapterInfo();
                        if (tmpChapterInfo.getCoin() <= 0) {
                            chapterInfosFree.add(tmpChapterInfo);
                        } else {
                            if (isInBuyHistory(tmpChapterInfo.getId())) {
                                chapterInfosFree.add(tmpChapterInfo);
                            } else {
                                chapterInfos.add(tmpChapterInfo);
                                coins += tmpChapterInfo.getCoin();
                                // With start 3 the loop stops at the third unbought priced
                                // chapter; bought or free ones in between do not count.
                                if (chapterInfos.size() >= start) {
                                    break;
                                }
                            }
                        }
                    }
                    if (getBook().getBookScore() == 0) {
                        if (chapterInfosFree.size() > 0) {
                            User usr = AppPreferences.getUser();
                            String userId = usr != null ? usr.getUserID() : "";
                            for (OnLineChapterInfo chapter : chapterInfosFree) {
                                ChapterDownloadTask.createTask(this, null, chapter, userId, getBook());
                            }
                            ToastUtil.show(this, "已加入到下载列表!");
                            refreshBuyState();
                        }
                        return chapterInfosFree.size();
                    }
                    int paidSize = chapterInfos.size();
                    int mustCoins = computeBuyCost(chapterInfos, coins, getBook());
                    if (paidSize > 0) {
                        User loginUser = AppPreferences.getUser();
                        int uGoldNum = 0;
                        int uCouponNum = 0;
                        if (loginUser != null) {
                            uGoldNum = (int) loginUser.getAndroidGoldNum();
                            uCouponNum = loginUser.getCoupon();
                        }
                        VipInfo vipInfo = AppPreferences.getVipInfo();
                        boolean isVip = getBook().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0;
                        // A VIP with an active period may buy regardless of balance.
                        if (!isVip && uCouponNum + uGoldNum < mustCoins) {
                            showBuyPrompt(mustCoins, 2);
                            if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                                refreshBuyState();
                            }
                            buyChaptersByGold(chapterInfos, coins, getBook());
                        } else {
                            if (NetworkUtil.isAvailable(this)) {
                                final int startIndex = curIndex;
                                ChapterBuyTask buyTask = new ChapterBuyTask(this, book, chapterInfos, mustCoins) {
                                    @Override
                                    protected void onSuccess(Boolean res) throws Exception {
                                        handleBuyResult(res);
                                    }

                                    @Override
                                    protected void onPreExecute() throws Exception {
                                        super.onPreExecute();
                                        BookReadingActivityNew.this.showProcessingDialog("处理中...");
                                    }

                                    protected void handleBuyResult(Boolean res) throws Exception {
                                        super.onSuccess(res);
                                        if (res) {
                                            BookReadingActivityNew.this.onBatchLoaded(getBook(), getChapters());
                                            SFHelper.addToDB(BookReadingActivityNew.this.buildStatRecord(StatActionType.purchase, null, "金币消耗").addParamForAction("gold", getCoinsUsed()));
                                            PlatformUtil.onEventWithParam("Read_Batch_Purchase", getCoinsUsed() + "");
                                            User curUser = AppPreferences.getUser();
                                            String userId = curUser != null ? curUser.getUserID() : "";
                                            for (OnLineChapterInfo chapter : getChapters()) {
                                                ChapterDownloadTask.createTask(BaseApplication.getDefaultMessageSender(), null, chapter, userId, getBook());
                                            }
                                            // Reopens the chapter that was current when buying
                                            // started.
                                            int tmpStart = startIndex;
                                            ReadRecord lastRec = new ReadRecord();
                                            lastRec.setChapterIndex(tmpStart);
                                            lastRec.setBookID(BookReadingActivityNew.this.getCurBook().getBookID());
                                            BookReadingActivityNew.this.openRecord(lastRec, false);
                                            BookReadingActivityNew.this.addToCart(false);
                                            BookReadingActivityNew.this.afterBatchBuy();
                                            BookReadingActivityNew.this.refreshBuyState();
                                            BookReadingActivityNew.this.hideBuyDialog();
                                            BookReadingActivityNew.this.notifyBuySuccess(userId);
                                        }
                                    }

                                    @Override
                                    protected void onException(Exception e) throws RuntimeException {
                                        if (e instanceof GoldCoinTooLittleException) {
                                            BookReadingActivityNew.this.showRechargeDialog();
                                        } else {
                                            super.onException(e);
                                        }
                                    }

                                    @Override
                                    protected void onFinally() throws RuntimeException {
                                        super.onFinally();
                                        BookReadingActivityNew.this.hideProgressDialog();
                                    }
                                };
                                buyTask.execute();
                                buyChapterSize = paidSize;
                            } else {
                                showNetWorkDialog("提示", "网络已断开,请设置网络");
                            }
                        }
                    } else {
                        ToastUtil.show(this, "无需购买或已经购买");
                    }
                } else {
                    showNetWorkDialog("提示", "网络已断开,请设置网络");
                }
            }

        }
        return buyChapterSize;
    }

    /**
     * Index from the builder's record; 0 when there is no builder or the record is missing.
     */
    @Override
    public int getCurrentChapterIndex() {
        if (readerView != null && readerView.getHelper() != null) {
            BookPageBuilder helper = readerView.getHelper();
            int index = 0;
            try {
                index = helper.getRecord().getChapterIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return index;
        }
        return 0;
    }

    @Override
    public OnLineChapterInfo getChapterInfo(int index) {
        // Out-of-range indexes and a missing list give null.
        if (index >= 0 && chapterList != null && index < chapterList.size()) {
            return chapterList.get(index).getOnLineChapterInfo();
        }
        return null;
    }

    @Override
    public Book getBook() {
        return getCurBook();
    }

    @Override
    public int getChapterCount() {
        // Requires a builder.
        return readerView.getHelper().getChapterCount();
    }

    /**
     * Rechecks the user through UserIdCheckTask, then refreshes the buy icon.
     */
    private void reloadChapters() {
        UserIdCheckTask userIdCheckTask = new UserIdCheckTask(this) {
            @Override
            protected void onSuccess(Void res) throws Exception {
                handleCheckResult(res);
            }

            protected void handleCheckResult(Void ret) throws Exception {
                super.onSuccess(ret);
                BookReadingActivityNew.this.updateBuyIcon();
            }
        };
        userIdCheckTask.execute();
    }

    /**
     * A global free period or a free book always hides the button, whatever the caller asks.
     */
    private void setBuyButtonVisible(boolean visible, String from) {
        Book book = getCurBook();
        if (User.hasGlobalFree() || (book != null && book.hasFree())) {
            buyButton.setVisibility(View.GONE);
            LogUtil.e(tag, "setBuyButtonVisible(" + visible + "),from=" + from + ",User.hasGlobalFree(1) or book.hasFree(1)");
            return;
        }
        LogUtil.e(tag, "setBuyButtonVisible(" + visible + "),from=" + from);
        buyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void animateMenuForward() {
        if (forwardAnimator == null) {
            forwardAnimator = ObjectAnimator.ofFloat(bottomMenuMoreIv, "rotation", new float[]{0.0f, 90.0f});
            forwardAnimator.setDuration(200);
        }
        forwardAnimator.start();
    }

    private void animateMenuBackward() {
        if (backwardAnimator == null) {
            backwardAnimator = ObjectAnimator.ofFloat(bottomMenuMoreIv, "rotation", new float[]{90.0f, 0.0f});
            backwardAnimator.setDuration(200);
        }
        backwardAnimator.start();
    }

	private volatile boolean isLoadingComments;

	private String lastCommentTitle;

	private final AtomicBoolean isInitialized = new AtomicBoolean();

	/**
	 * Online books only. Pages with fewer than two items, or whose second item is on page index 2,
	 * are skipped. A cached count is used when known; otherwise it is fetched, one chapter at a
	 * time. Counts of 100 or more show "99+" and 0 shows "抢沙发". checkAlreadyDownload only decides
	 * whether a cached count is made visible.
	 */
	private void updateCommentsCount(boolean checkAlreadyDownload) {
		Book book = getCurBook();
		if (book.getBookType() != Book.BookType.ONLINE) {
			commentsCountView.setVisibility(View.GONE);
			return;
		}

        if (readerView == null)
            return;

		PageInfo tmpPageInfo = readerView.getCurPageInfo();

		if (tmpPageInfo != null) {
			if (tmpPageInfo.getContentList().size() < 2) {
				return;
			}
			ShowableItem si = (ShowableItem) tmpPageInfo.getContentList().get(1);
			if (si.getPageIndex() == 2) {
				return;
			}

		}

		ReadRecord readRecord = readerView.getCurrentReaderRecord();
		if (readRecord == null) {
			commentsCountView.setVisibility(View.GONE);
			return;
		}

		final int chapterIndex = readRecord.getChapterIndex();

		final BookPageBuilder helper = readerView.getHelper();

		if (helper != null) {

            String chapterId = helper.getChapterId(chapterIndex);

			if (StringUtil.isEmpty(chapterId))
				return;

			if (AppContast.isDebugModel()) {
				LogUtil.e(this.tag, "loadChapterComments(),curTitle=" + helper.getChapterTitle(chapterIndex));
			}

			int tmp = TempPageNumTask.getCachedPageNum(chapterId);

			if (tmp < 0) {
				// One request at a time, and none again for the chapter last fetched
				// (lastCommentTitle, from the task's getPageId).
				if (!isLoadingComments && !chapterId.equals(lastCommentTitle)) {
					isLoadingComments = true;
					List<String> list = new ArrayList<String>();
					list.add(chapterId);
					new TempPageNumTask(this, list, chapterId) {

						@Override
						protected void onSuccess(Object t) throws Exception {
							this.onCommentCount((String) t);
						};

						protected void onCommentCount(String tmp) throws Exception {
							super.onSuccess(tmp);
							// A non-numeric reply is printed and the badge keeps its old text.
							if (!StringUtil.isEmpty(tmp)) {
								try {
									int n = Integer.parseInt(tmp);
                                    readerView.getHelper()
											.updateChapterCommentsCount(chapterIndex, n, awardUserTotal);

									String strCount = (n >= 100 ? "99+" : n + "");
									if (n == 0) {
										strCount = "抢沙发";
									}
									commentsCountView.setText(strCount);
									commentsCountView.setVisibility(View.VISIBLE);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						// Errors stay silent here; onFinally still clears the loading flag.
						@Override
						protected void onException(Exception e) throws RuntimeException {
						}

						@Override
						protected void onFinally() throws RuntimeException {
							super.onFinally();
							isLoadingComments = false;
							lastCommentTitle = getPageId();
						};

					}.execute();
				}

			} else {
				try {
					helper.updateChapterCommentsCount(chapterIndex, tmp, awardUserTotal);
					String strCount = (tmp >= 100 ? "99+" : tmp + "");
					if (tmp == 0) {
						strCount = "抢沙发";
					}
					commentsCountView.setText(strCount);
					if (checkAlreadyDownload) {
						commentsCountView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(BookReadingActivityNew.class.getSimpleName(), "ERROR", e);
					if (AppContast.isDebugModel()) {
						postRunOnUi(new UITask(this, ExceptionUtil.getStackTrace(e)) {
							@Override
							public void run() {
								SupperActivity.showConfirmDialog(BookReadingActivityNew.this, "err", getData().toString(), "ok", null,
										null);
							}
						});

					}
				}
			}

		}

	}

	/**
	 * Called when a sentence ends (error null) or fails; a failure toasts the description. An end
	 * plays the next queued sentence. With the queue empty, a book with paging enabled speaks a
	 * final notice once. Otherwise the page is turned by a fake tap while in front, or, while
	 * paused, the next page loads in the background and its queue is spoken.
	 */
	private static void handleSpeechError(final SpeechError error, final BookReadingActivityNew owner) {
		if (owner == null || owner.isSelfDestoryed())
			return;

		if (error != null) {
			String msg = error.getPlainDescription(true);
			Bundle bundle = new Bundle();
			bundle.putString("err_msg", msg);
			owner.postRunOnUi(new UITask(SupperApplication.getInstance(), bundle) {
				@Override
				public void run() {
					String msg = getExtra().getString("err_msg");
					ToastUtil.show(SupperApplication.getInstance(), msg);
				}
			});
		} else {

			owner.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {
						BookReadingActivityNew activity = owner;
						// poll removes the sentence, so each one is spoken once.
						PageInfoPositionRecord curRecord = (PageInfoPositionRecord) activity.ttsHelper.getRecordQueue().poll();

						if (curRecord != null) {

							activity.ttsHelper.updateCurrentRecord(curRecord);

							activity.readerView.reDraw(curRecord);

							activity.ttsHelper.setCurrentRecord(curRecord);

							int errorCode = activity.ttsHelper.play();

							if (errorCode != 0) {
								if (errorCode == 21001) {// 未安装则跳转到提示安装页面
									TTSHelper.showDownloadDialog(activity);
								} else {
									ToastUtil.show(SupperApplication.getInstance(), "(b)语音合成失败,错误码: " + errorCode);
								}
							}
						} else {

							try {
								if (activity.readerView.getHelper().isPagingEnabled()) {
									if (activity.autoPlayFlag.get() && activity.ttsHelper != null) {// 最后一章
										// isInitialized marks the final notice, so
										// TtsListener.onCompleted releases the engine instead of
										// coming back here.
										activity.isInitialized.set(true);
										activity.ttsHelper.setText("已读完最后一章");
										activity.ttsHelper.play();
									}
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

							// In front, the page is turned with the same fake tap the volume keys
							// use.
							if (activity.clockEnabled) { // 翻页模式 自动下一页
								activity.turnPageByVolumeKey(true);
							} else {

								if (activity.idleCount == 0) { // 第二页 修正初始位置
									PageInfo targetPage = activity.readerView.getCurPageInfo();
									if (targetPage != null) {
										PageInfoPositionRecord posRecord = targetPage.getCurPPR();
										activity.readerView.getHelper().restorePosition(posRecord);
									}
								}

								activity.idleCount++;

								// While paused, the next page is loaded for speech only and
								// remembered in ttsPageInfo for onResume.
								activity.ttsPageInfo = activity.readerView.loadNextPageInfoByTTSHelper(activity.clockEnabled);

								if (activity.ttsPageInfo != null) {
									Queue<PageInfoPositionRecord> queue = activity.ttsPageInfo.getQueueText();
									if (queue != null && queue.size() > 0)
										activity.speakQueue(queue);
								}
								// Progress is saved and the shelf notified after each background
								// page.
								activity.saveReadRecord(false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

    /**
     * Redraws the QR code and recolors the card for the selected layout and background. The QR
     * side is 58, 48 or 50 dp by layout. On black it is drawn in a contrast color with a 1dp
     * border. Imported books encode the app share URL, others the fetched book URL.
     */
    private void refreshShareCard() {

        TMP_MODE tmpMode = getShareTheme();

        int cardId = banShiRadioGroup.getCheckedRadioButtonId();

        int qrSize = 0;

        if (cardId == R.id.layout_reader_share_ban_shi_1) {
            qrSize = ScreenUtil.dip2px(this, 58);
        } else if (cardId == R.id.layout_reader_share_ban_shi_2) {
            qrSize = ScreenUtil.dip2px(this, 48);
        } else if (cardId == R.id.layout_reader_share_ban_shi_3) {
            qrSize = ScreenUtil.dip2px(this, 50);
        }

        backgroundImage = (ImageView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_qr_code);
        backgroundImage.setImageDrawable(null);

        //重新绘制二维码
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        shareBitmap = null;

        try {

            int tmpColor = tmpMode.getBsSptv_TextColor();
            int borderColor = 0;
            boolean needPadding = false;

            if (bgRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_black) {

                if (cardId == R.id.layout_reader_share_ban_shi_1) {
                    tmpColor = tmpMode.getBsSptv_BgColor();
                    needPadding = true;
                    borderColor = tmpMode.getBsSptv_TextColor();
                } else if (cardId == R.id.layout_reader_share_ban_shi_2) {
                    tmpColor = Color.parseColor("#232323");
                    needPadding = true;
                    borderColor = Color.parseColor("#A98D5F");
                } else if (cardId == R.id.layout_reader_share_ban_shi_3) {
                    tmpColor = Color.parseColor("#232323");
                    needPadding = true;
                    borderColor = tmpMode.getBsSptv_TextColor();
                } else {
                    needPadding = true;
                }

            }

            String dl = excerptSource;
            if (getCurBook().isImportedBook()) {
                dl = ShareHelper.getAppShareUrl();
            }

            // A WriterException leaves the image empty; the colors below are still applied.
            shareBitmap = CaptureActivity.encodeQrCode(dl, qrSize, null, tmpColor);

            backgroundImage.setImageDrawable(new BitmapDrawable(getResources(), shareBitmap));

            if (needPadding) {
                int paddingV = ScreenUtil.dip2px(this, 1);
                backgroundImage.setBackgroundColor(borderColor);
                backgroundImage.setPadding(paddingV, paddingV, paddingV, paddingV);
            } else {
                backgroundImage.setBackgroundColor(Color.TRANSPARENT);
                backgroundImage.setPadding(0, 0, 0, 0);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }

        shareTextView.setBgColor(tmpMode.getBsSptv_BgColor(), tmpMode.getBsSptv_TextColor());
        shareTextView.setLineColor(tmpMode.getLineColor());
        shareTitleView.setTextColor(tmpMode.getBsSptv_TextColor());
        footerTextView.setTextColor(tmpMode.getBsSptv_TextColor());

        logoImageView.setImageResource(tmpMode.getBsLogoImageView_ResourceId());
        // A zero resource id keeps the scroll view's current background.
        if (tmpMode.getBsScrollView_BgResourceId() != 0) {
            ((View) shareTextView.getParent()).setBackgroundResource(tmpMode.getBsScrollView_BgResourceId());
        }
        if (cardId == R.id.layout_reader_share_ban_shi_1) {
            Book book = getCurBook();
            contentGroup.setBackgroundColor(tmpMode.getBsLayout_BgColor());
            ImageView shareBookImageView = (ImageView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_cover);
            ImageLoaderUtil.displayBookImage(book.getGenericBookCoverURL(), book, shareBookImageView);
        } else if (cardId == R.id.layout_reader_share_ban_shi_2) {
            contentGroup.setBackgroundColor(tmpMode.getBsLayout_BgColor());
            ImageView shareFrameImageView1 = (ImageView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView shareFrameImageView2 = (ImageView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);
            ImageView shareHeadImageView = (ImageView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_user_header_iv);
            TextView shareUserIdTv = (TextView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            shareUserIdTv.setTextColor(tmpMode.getBsSptv_TextColor());
            TextView shareDateTv = (TextView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            shareDateTv.setTextColor(tmpMode.getBsSptv_TextColor());
            User user = AppPreferences.getUser();
            if (user != null) {
                ImageLoaderUtil.displayUserAvatar(ApiClient.appendUrlForCDN(user.getUserIconURL()), user, shareHeadImageView);
                shareUserIdTv.setText(user.getTempNickNameBy());
            }
            shareDateTv.setText(DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd"));

            shareFrameImageView1.setColorFilter(tmpMode.getLineColor());
            shareFrameImageView2.setColorFilter(tmpMode.getLineColor());

            int bgCheckId = bgRadioGroup.getCheckedRadioButtonId();
            int col_353C46 = getResources().getColor(R.color.col_353C46);
            int textGrayColor = getResources().getColor(R.color.col_919191);

            if (bgCheckId == R.id.layout_reader_share_black) {
                shareUserIdTv.setTextColor(textGrayColor);
                shareDateTv.setTextColor(textGrayColor);
            } else {
                shareUserIdTv.setTextColor(col_353C46);
                shareDateTv.setTextColor(textGrayColor);
            }

        } else if (cardId == R.id.layout_reader_share_ban_shi_3) {

            ImageView shareFrameImageView1 = (ImageView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView shareFrameImageView2 = (ImageView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);
            TextView shareUserIdTv = (TextView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            shareUserIdTv.setTextColor(tmpMode.getBsSptv_TextColor());
            TextView shareDateTv = (TextView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            shareDateTv.setTextColor(tmpMode.getBsSptv_TextColor());
            User user = AppPreferences.getUser();
            if (user != null) {
                shareUserIdTv.setText(user.getTempNickNameBy());
            }
            shareDateTv.setText(DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd"));

            int bgCheckId = bgRadioGroup.getCheckedRadioButtonId();
            if (bgCheckId == R.id.layout_reader_share_white) {
                shareFrameImageView1.setImageResource(R.drawable.bs3_white_img_top);
                shareFrameImageView2.setImageResource(R.drawable.bs3_white_img_bottom);
                contentGroup.setBackgroundResource(R.drawable.bs3_bg_white);
            } else if (bgCheckId == R.id.layout_reader_share_black) {
                shareFrameImageView1.setImageResource(R.drawable.bs3_black_img_top);
                shareFrameImageView2.setImageResource(R.drawable.bs3_black_img_bottom);
                contentGroup.setBackgroundResource(R.drawable.bs3_bg_black);
            } else if (bgCheckId == R.id.layout_reader_share_pink) {
                shareFrameImageView1.setImageResource(R.drawable.bs3_pink_img_top);
                shareFrameImageView2.setImageResource(R.drawable.bs3_pink_img_bottom);
                contentGroup.setBackgroundResource(R.drawable.bs3_bg_pink);
            }

            TextView logoText = (TextView) contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_logo_tv);
            View logoLeftLine = contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_before);
            View logoRightLine = contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_after);
            logoText.setTextColor(tmpMode.getBsSptv_TextColor());
            logoLeftLine.setBackgroundColor(tmpMode.getBsSptv_TextColor());
            logoRightLine.setBackgroundColor(tmpMode.getBsSptv_TextColor());

        }

    }

    boolean shareReady;

    private final AtomicBoolean dataRecLoaded = new AtomicBoolean();

    private final AtomicReference<RecDiscount> cachedDiscount = new AtomicReference<RecDiscount>();

    /**
     * Inflates the chosen layout, fills title and chapter, and shows it. After layout (post) it
     * builds the excerpt view at the measured width and sizes the card, capped at screen height
     * minus 209dp. Layout 1 with 400 px of text at 3x density gives 400 + 34 + 462 = 896 px.
     */
    private void showShareCard(final int styleId) {
        try {
            if (shareScrollView.getChildCount() > 0) {
                shareScrollView.removeAllViews();
            }
            if (styleId == R.id.layout_reader_share_ban_shi_1) {
                contentGroup = (ViewGroup) LayoutInflater.from(this)
                        .inflate(R.layout.layout_share_ban_shi_1, shareScrollView, false);
            } else if (styleId == R.id.layout_reader_share_ban_shi_2) {
                contentGroup = (ViewGroup) LayoutInflater.from(this)
                        .inflate(R.layout.layout_share_ban_shi_2, shareScrollView, false);
            } else if (styleId == R.id.layout_reader_share_ban_shi_3) {
                contentGroup = (ViewGroup) LayoutInflater.from(this)
                        .inflate(R.layout.layout_share_ban_shi_3, shareScrollView, false);
            }
            final ViewGroup preContentLayout = contentGroup.findViewById(R.id.layout_reader_share_ban_shi_pre_content_layout);
            logoImageView = contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_logo);
            shareTitleView = contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_title_chapter);
            shareTitleView.setText("摘自 《" + getCurBook().getBookTitle() + "》");
            footerTextView = contentGroup.findViewById(R.id.layout_reader_share_ban_shi_book_chapter);
            footerTextView.setText(readerView.getHelper().getCurrentChapterTitle());
            shareTopCloseView.setOnClickListener(this);
            bgRadioGroup.setOnCheckedChangeListener(this);
            banShiRadioGroup.setOnCheckedChangeListener(this);
            shareButton.setOnClickListener(this);
            shareRootLayout.setOnClickListener(this);
            shareScrollView.addView(contentGroup);
            shareRootLayout.setVisibility(View.VISIBLE);
            shareRootLayout.post(new Runnable() {
                @Override
                public void run() {
                    TMP_MODE tmpMode = getShareTheme();
                    int textColor = tmpMode.getBsSptv_TextColor();
                    int bgColor = tmpMode.getBsSptv_BgColor();
                    int maxH = SupperApplication.getScreenHeight() - ScreenUtil.dip2px(SupperApplication.getInstance(), 209);
                    int padddingTB = ScreenUtil.dip2px(SupperApplication.getInstance(), 20);
                    int w = preContentLayout.getWidth();
                    int height = 0;
                    if (styleId == R.id.layout_reader_share_ban_shi_1) {
                        // Layout 1 takes 34 px off the width here and adds 34 px to the height
                        // below.
                        w = preContentLayout.getWidth() - 34;
                        shareTextView = new SharePreTextView(preContentLayout.getContext(), w, excerptText, bgColor, textColor);
                        int chHeight = shareTextView.getAllChildViewHeight();
                        int childH = chHeight + 34;
                        height = childH + ScreenUtil.dip2px(SupperApplication.getInstance(), 154);
                    } else if (styleId == R.id.layout_reader_share_ban_shi_2) {
                        shareTextView = new SharePreTextView(preContentLayout.getContext(), w, excerptText, bgColor, textColor);
                        shareTextView.setLineColor(tmpMode.getLineColor());
                        shareTextView.setPaddingBySelf(0, padddingTB, 0, padddingTB);
                        int chHeight = shareTextView.getAllChildViewHeight();
                        height = chHeight + ScreenUtil.dip2px(SupperApplication.getInstance(), 182);
                    } else if (styleId == R.id.layout_reader_share_ban_shi_3) {
                        shareTextView = new SharePreTextView(preContentLayout.getContext(), w, excerptText, bgColor, textColor);
                        shareTextView.setPaddingBySelf(0, padddingTB, 0, padddingTB);
                        int chHeight = shareTextView.getAllChildViewHeight();
                        height = chHeight + ScreenUtil.dip2px(SupperApplication.getInstance(), 207);
                    }
                    preContentLayout.addView(shareTextView, new ViewGroup.LayoutParams(w, shareTextView.getAllChildViewHeight()));
                    // Taller excerpts are cut at the cap.
                    height = Math.min(height, maxH);
                    ViewGroup.LayoutParams groupLP = contentGroup.getLayoutParams();
                    groupLP.height = height;
                    contentGroup.setLayoutParams(groupLP);
                    refreshShareCard();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no background is checked. On black and pink, the local textColor fills
     * both background slots and bgColor becomes the text color.
     */
    public TMP_MODE getShareTheme() {
        TMP_MODE res = null;
        int bgCheck = bgRadioGroup.getCheckedRadioButtonId();
        if (bgCheck == R.id.layout_reader_share_white) {
            int textColor = -1;
            int bgColor = -1;
            int shareLogoId = R.drawable.share_logo_yellow;
            int cardBordId = 0;
            textColor = Color.parseColor("#FFa3702d");
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                bgColor = Color.parseColor("#FFfaf6ed");
                cardBordId = R.drawable.border_yellow;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                bgColor = -1;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                textColor = Color.parseColor("#FF5F2A1A");
                bgColor = Color.TRANSPARENT;
            }
            res = new TMP_MODE(-1, bgColor, shareLogoId, cardBordId, textColor);
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                res.setLineColor(Color.parseColor("#FFEFD9AC"));
            }
        } else if (bgCheck == R.id.layout_reader_share_black) {
            int textColor = Color.TRANSPARENT;
            int bgColor = Color.TRANSPARENT;
            int shareLogoId = R.drawable.share_logo_black;
            int cardBordId = 0;
            textColor = Color.parseColor("#FF232323");
            bgColor = Color.parseColor("#FFA98D5F");
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                cardBordId = R.drawable.border_black;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {

            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                textColor = Color.TRANSPARENT;
            }
            res = new TMP_MODE(textColor, textColor, shareLogoId, cardBordId, bgColor);
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                res.setLineColor(Color.parseColor("#FF443829"));
            }
        } else if (bgCheck == R.id.layout_reader_share_pink) {
            int textColor = Color.TRANSPARENT;
            int bgColor = Color.TRANSPARENT;
            int shareLogoId = R.drawable.share_logo_pink;
            int cardBordId = 0;
            textColor = Color.parseColor("#FFF5DEDD");
            bgColor = Color.parseColor("#FF602B1A");
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                cardBordId = R.drawable.border_pink;
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {

            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                bgColor = Color.parseColor("#FF5F2A1A");
                textColor = Color.TRANSPARENT;
            }
            res = new TMP_MODE(textColor, textColor, shareLogoId, cardBordId, bgColor);
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                res.setLineColor(Color.parseColor("#FFA77B73"));
            }
        }
        return res;
    }

    /**
     * Records the chosen layout and background as a statistic once a share target is picked.
     */
    private static class TmpShareCallBack implements Serializable, Runnable, ShareCallback {
        private String shareDesc;

        public TmpShareCallBack(String shareDesc) {
            this.shareDesc = shareDesc;
        }

        @Override
        public void run() {
            PlatformUtil.onEventWithParam("Read_Excerpt_Share", shareDesc);
        }

        @Override
        public void prepare(ShareHelper shareHelper) {
        }

        /**
         * The share is reported once the user picks where it goes.
         */
        @Override
        public void prepareForMedia(SHARE_MEDIA shareMedia, ShareHelper shareHelper) {
            run();
        }
    }

    /**
     * Captures the share scroll view as a bitmap, hands it to readerController and starts sharing.
     * It attaches a callback that reports a label such as "出版+白色", then closes the card.
     */
    private void shareExcerpt() {
        try {
            if (backgroundBitmap != null
                    && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
            }
            backgroundBitmap = null;
            backgroundBitmap = BitmapUtil.captureView(shareScrollView);
            readerController.setShareContent("", "", backgroundBitmap);
            readerController.setBookId(getCurBook().getBookID());
            readerController.onShareClicked();
            StringBuilder desc = new StringBuilder();
            if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                desc.append("出版+");
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                desc.append("社交+");
            } else if (banShiRadioGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                desc.append("文艺+");
            }

            int bgId = bgRadioGroup.getCheckedRadioButtonId();
            if (bgId == R.id.layout_reader_share_white) {
                desc.append("白色");
            } else if (bgId == R.id.layout_reader_share_black) {
                desc.append("黑色");
            } else if (bgId == R.id.layout_reader_share_pink) {
                desc.append("粉色");
            }
            readerController.setCallback(new TmpShareCallBack(desc.toString()));
            clearShareView();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(tag, "handShareSelectText err:", e);
        }
        hideNavigation();
    }

    /**
     * Imported books use the app URL at once. Others load the book URL through StringLoadTask and
     * show the card in onFinally even after a failure, leaving excerptSource unchanged.
     */
    private void prepareShare() {
        final Book book = getCurBook();
        if (book != null) {
            if (book.isImportedBook()) {
                excerptSource = com.pelverix.activity.ShareHelper.getAppShareUrl();
                showShareCard(banShiRadioGroup.getCheckedRadioButtonId());
            } else {
                String bookUrl = "http://m.reader.example/main-android/detail/" + book.getBookID();
                StringLoadTask shareLoad = new StringLoadTask(this, bookUrl) {
                    @Override
                    protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                        showProgressDialog("");
                    }

                    @Override
                    protected void onSuccess(String s) throws Exception {
                        super.onSuccess(s);
                        if (StringUtil.isNotEmpty(s)) {
                            excerptSource = s;
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        closeProgressDialog();
                        showShareCard(banShiRadioGroup.getCheckedRadioButtonId());
                    }
                };
                shareLoad.execute();
            }
        }
    }

    /**
     * Speaks the purchase notice when reading aloud, then shows the inherited dialog.
     */
    @Override
    public void loadUserAndShowDialog(Book book) {
        logNeedBuyTips("updateBuyInfo()");
        attachSfInfo(book);
        super.loadUserAndShowDialog(book);

    }

    @Override
    protected void showHelpDialog() {
        // Marks the book read on the shelf and treats it as on the shelf.
        super.showHelpDialog();
        Book book = getCurBook();
        if (book!=null){
            BookShelfFragment.markBookRead(book.getBookID());
        }
        setDbStatus(BookDBStatus.exists);
    }

    /**
     * Needs a stored rec discount. After the first load finishes, even a failed one, the cached
     * discount is reused without asking again.
     */
    private void loadDiscountConfig() {
        Book curBook = getCurBook();
        if (curBook != null && readerView != null
                && AppPreferences.getRecDiscount() != null) {
            if (dataRecLoaded.get()) {
                showDiscountEntry(cachedDiscount.get());
                return;
            }
            LoadRecConfigTask task = new LoadRecConfigTask(this) {
                @Override
                protected void onSuccess(DataRecConfig o) throws Exception {
                    super.onSuccess(o);
                    DataRecConfig dataRecConfig = o;
                    if (dataRecConfig != null) {
                        cachedDiscount.set(dataRecConfig.getDiscount());
                        showDiscountEntry(dataRecConfig.getDiscount());
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    dataRecLoaded.set(true);
                }
            };
            task.execute();
        }
    }

    /**
     * Hidden for a missing or invalid discount, or when closed today. The view statistic is
     * recorded once per activity through extraParams.
     */
    private void showDiscountEntry(RecDiscount discount) {
        if (discount == null || !discount.isValid()) {
            audioEntranceGroup.setVisibility(View.GONE);
            return;
        }
        if (AppPreferences.isNewUserRechargeDiscountToday()) {
            audioEntranceGroup.setVisibility(View.GONE);
            return;
        }
        audioEntranceGroup.setVisibility(View.VISIBLE);
        // the view event is recorded only once per key
        String statId = StatActionType.view.name() + "_幸运折扣_button";
        if (!extraParams.containsKey(statId)) {
            String chapterId = "null";
            try {
                chapterId = readerView.getCurPageInfo().getChapterId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SFHelper.addToDB(buildStatRecord(StatActionType.view, null, "幸运折扣_button")
                    .addParamForAction("chapter_id", chapterId));
            extraParams.put(statId, "-");
        }
        audioEntranceGroup.setOnClickListener(this);
        readCloseView.setOnClickListener(this);
    }

    /**
     * Priority: a global free period first, then a redeemed free book with its remaining time,
     * then a cached promotion. A "限免" label reads as limited-time free, other labels as
     * limited-time discount, and an empty label as expired.
     */
    private void showFreeToast() {
        Book book = getCurBook();
        if (User.hasGlobalFree()) {
            View viewToast = LayoutInflater.from(this).inflate(R.layout.toast_book_reading, null);
            TextView tvToast = viewToast.findViewById(R.id.toast_book_reading_tv);
            tvToast.setText("全场免费\n" + User.getFreeTimeOnGlobalFree());
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(viewToast);
            toast.show();
        } else if (book != null && BookDuiHuanUtil.hasFree(book.getBookID())) {
            long expireTime = BookDuiHuanUtil.getExpireTime(book.getBookID());
            View viewToast = LayoutInflater.from(this).inflate(R.layout.toast_book_reading, null);
            TextView tvToast = viewToast.findViewById(R.id.toast_book_reading_tv);
            tvToast.setText("限时免费\n" + formatRemainingTime(expireTime));
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(viewToast);
            toast.show();
        } else if (book != null && PromotionTask.isCached(book.getBookID())) {
            View viewToast = LayoutInflater.from(this).inflate(R.layout.toast_book_reading, null);
            TextView tvToast = viewToast.findViewById(R.id.toast_book_reading_tv);
            String label = PromotionTask.getDiscountLabel(book.getBookID());
            if (StringUtil.isEmpty(label)) {
                tvToast.setText("已过期");
            } else {
                String prefix = label.equals("限免") ? "限时免费" : "限时优惠";
                tvToast.setText(prefix + "\n" + book.getFreeTimeOnCoupon());
            }
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(viewToast);
            toast.show();
        }
    }

    /**
     * Absolute difference to server time, split into days, hours and minutes; 90061000 ms gives
     * "还剩1天1时1分".
     */
    private static String formatRemainingTime(long expireTime) {
        long diff = Math.abs(expireTime - SettingService.getServerTime());
        long d = diff / (1000 * 60 * 60 * 24);
        long h = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long m = (diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60)) / (1000 * 60);
        return String.format(Locale.CHINA, "还剩%d天%d时%d分", d, h, m);
    }

    /**
     * 打赏动画
     */

    public void playRewardAnimation() {
        // Only sets the transition for the next activity change.
        overridePendingTransition(R.anim.slide_bottom_to_top_enter_reward, R.anim.slide_bottom_to_top_exit_reward);
    }

    /**
     * Download icon for free books and for VIP books during an active VIP period, where a book
     * sold whole also hides the button; buy icon otherwise.
     */
    private void updateBuyIcon() {
        final Book book = getCurBook();
        if (book != null && buyButton != null) {
            try {
                VipInfo vipInfo = AppPreferences.getVipInfo();
                if (book.getBookScore() <= 0) {
                    buyButton.setImageResource(R.drawable.ic_book_read_download);
                } else {
                    if (book.isVip()) {
                        if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                            if (book.isNeedBuyAll()) {
                                buyButton.setImageResource(R.drawable.ic_book_read_download);
                                setBuyButtonVisible(false, "updateBuyIcon-001");
                            } else {
                                buyButton.setImageResource(R.drawable.ic_book_read_download);
                            }
                        } else {
                            if (book.isNeedBuyAll()) {
                                buyButton.setImageResource(R.drawable.ic_book_read_buy);
                            } else {
                                buyButton.setImageResource(R.drawable.ic_book_read_buy);
                            }
                        }
                    } else {
                        if (book.isNeedBuyAll()) {
                            buyButton.setImageResource(R.drawable.ic_book_read_buy);
                        } else {
                            buyButton.setImageResource(R.drawable.ic_book_read_buy);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The advertisement loads once, and a destroyed activity ignores the result.
     */
    private void loadTitleIcon() {
        advertIcon.setOnClickListener(this);
        new JXTitleTask(this) {

            @Override
            protected void onSuccess(JXTitle2 o) throws Exception {
                super.onSuccess(o);
                JXTitle2 title = o;
                if (isSelfDestoryed()) {
                    return;
                }
                if (title != null) {
                    BookReadingActivityNew.this.jxTitle = title;
                    ImageLoaderUtil.displayCdnImage(title.getIcon(), advertIcon);
                }
            }
        }.execute();
    }

	/**
	 * Holds the activity weakly. Code 0 with an engine not yet in auto-play turns auto-play on and
	 * speaks the given queue or the current page. A non-zero code releases the engine, and 21001
	 * also asks the user to start the assistant. Code 0 with a missing or already auto-playing
	 * engine turns auto-play off and, if an engine exists, warns and releases it.
	 */
	private static class TtsInitListener implements InitListener {

		LinkedBlockingQueue<PageInfoPositionRecord> recordQueue;

		WeakReference<BookReadingActivityNew> activityRef;

		public TtsInitListener(LinkedBlockingQueue<PageInfoPositionRecord> recordQueue,
				BookReadingActivityNew activity) {
			super();
			this.recordQueue = recordQueue;
			this.activityRef = new WeakReference<BookReadingActivityNew>(
					activity);
		}

		@Override
		public void onInit(int code) {
			if (activityRef == null || activityRef.get() == null) {
				return;
			}
			BookReadingActivityNew activity = activityRef.get();
			if (activity == null) {
				return;
			}
			if (code != 0) {

				ToastUtil.show(SupperApplication.getInstance(), "初始化失败，ErrorCode="
						+ code);

				activity.ttsHelper.release();
				activity.ttsHelper = null;

				if (code == 21001) {
					SupperActivity.showConfirmDialog(activity, "提示",
							"请手动启动语记助手！", "确定", null, null);
				}

			} else if (activity.ttsHelper != null
					&& !activity.ttsHelper.isAutoPlay()) {

				activity.ttsHelper.setAutoPlay(true);

				activity.pauseSpeaking();

				if (recordQueue != null && recordQueue.size() > 0) {
					// peek leaves the first sentence in the queue, so startSpeaking speaks it.
					PageInfoPositionRecord nextRecord = recordQueue.peek();

					activity.ttsHelper.updateCurrentRecord(nextRecord);

					activity.startSpeaking(recordQueue, true);

				} else {
					activity.resumeSpeaking();
				}

			} else {

				if (activity.ttsHelper != null)
					activity.ttsHelper.setAutoPlay(false);

				if (activity.ttsHelper != null) {

					if (!activity.isSelfDestoryed()) {
						SupperActivity.showConfirmDialog(activity, "温馨提示",
								"讯飞语音服务已被系统停止，建议您先关闭掉一些其它程序再试试！", "确定",
								null, null);
					}

					if (activity.ttsHelper != null) {
						activity.ttsHelper.release();
						activity.ttsHelper = null;
					}

				}

			}
		}
	}

	/**
	 * Holds the activity weakly. Start and resume pause other audio. Completion either releases
	 * the engine after the final notice or hands over to handleSpeechError for the next sentence.
	 */
	private static class TtsListener implements SynthesizerListener {

		WeakReference<BookReadingActivityNew> activityRef;

		public TtsListener(BookReadingActivityNew activity) {

			activityRef = new WeakReference<BookReadingActivityNew>(activity);

		}

		@Override
		public void onBufferProgress(int progress, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakBegin() {
			BookReadingActivityNew activity = activityRef.get();
			if (activity != null) {
				activity.notifyAudioService();
			}
		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

			BookReadingActivityNew activity = activityRef.get();
			if (activity != null) {
				activity.notifyAudioService();
			}

		}

		@Override
		public void onSpeakProgress(int progress, int beginPos, int endPos) {

		}

		@Override
		public void onCompleted(SpeechError spErr) {

			if (activityRef.get() != null && activityRef.get().isInitialized
					.get()) {

				activityRef.get().isInitialized.set(false);

				if (activityRef.get().ttsHelper != null) {

					activityRef.get().ttsHelper.stop();
					activityRef.get().ttsHelper.release();
					activityRef.get().ttsHelper = null;

				}

			} else {

				handleSpeechError(spErr, activityRef.get());

			}

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

	}

	/**
	 * When the page's second item is a block (type 2), a short tap between its top and bottom
	 * reloads the chapter, network permitting. While speaking, the left and right thirds and the
	 * fake corner tap pass through. A short center tap toggles the speech menu, and other touches
	 * are consumed.
	 */
	private class ReaderTouchListener implements MyTouchListener {

		float downX = .0F, downY = .0F;

		@Override
		public boolean onMyTouch(MotionEvent event) {

			PageInfo pageInfo = null;

			try {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				}

				ArrayList<ShowableItem> items = null;

				if (readerView != null) {
					pageInfo = readerView.getCurPageInfo();

					if (pageInfo != null) {
						items = pageInfo.getContentList();
					}

				}

				if (items != null && items.size() > 1
						&& items.get(1).getType() == 2) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						// 点击了块区域

						ShowableItem blockItem = items.get(1);

						// Movement over 10 px in either direction counts as a drag.
						if (Math.abs(event.getX() - downX) > 10
								|| Math.abs(event.getY() - downY) > 10)
							return false;

						// 判断是否为块中

						LogUtil.e(tag, "startY=" + downY + ",rawStartY="
								+ blockItem.getHeight() + ",rawEndY=" + blockItem.getScale());

						// getHeight() and getScale() serve as the block's top and bottom y.
						if (downY > blockItem.getHeight() && downY < blockItem.getScale()) {

							if(!NetworkUtil.isAvailable(SupperApplication.getInstance())){
								
								ToastUtil.show(SupperApplication.getInstance(), "请把你的网络打开后再试！");
								
								return true;
							}
							try {
								int chapterIndex = pageInfo.getCurPPR()
										.getChapterIndex();

								ReadRecord readRecord = new ReadRecord();
								readRecord.setChapterIndex(chapterIndex);

								openRecord(readRecord, false);

							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
					}

				}

			} catch (Exception e2) {
				e2.printStackTrace();
			}

			if (ttsHelper != null && ttsHelper.isActive()) {

				float x = event.getX();
				float y = event.getY();

				// The fake tap from turnPageByVolumeKey must reach the renderer.
				if (x == SupperApplication.getScreenWidth() - 1
						&& y == SupperApplication.getScreenHeight() - 1)
					return false;

				if (x >= SupperApplication.getScreenWidth() * 0.66f) {

					return false;
				}

				if (x <= SupperApplication.getScreenWidth() * 0.33f) {

					return false;
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (Math.abs(event.getX() - downX) > 10
							|| Math.abs(event.getY() - downY) > 10)
						return false;

					showYuyinMenu(false, 0);
					return true;
				}

				return true;

			}

			return false;

		}
	}

	/**
	 * Closes the dialog, refreshes pay info and syncs coins. Afterwards it resumes the purchase
	 * that led to the recharge: the whole book through startReadBuy, or the batch through
	 * buyFromIndex(buyCount). Returns 1.
	 */
	@Override
	protected int onRechargeSuccess(String eventTarget) {

		try {

			hideBuyDialog();
			refreshPayInfo();

		} catch (Exception e) {
			e.printStackTrace();
		}

		User user = AppPreferences.getUser();

		if (user != null) {

			new UserCoinSyncTask(BookReadingActivityNew.this, user.getUserID()) {
				@Override
				protected void onPreExecute() throws Exception {
					super.onPreExecute();
					setBuyButtonVisible(true, "executeEvent->SyncUserGoldNumTask");
				}

				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					setBuyButtonVisible(false, "executeEvent->SyncUserGoldNumTask");
					Book curBook = getCurBook();
					if (lastBuyType == LastBuyType.zenben_buy) {
						startReadBuy(curBook, readerView
								.getCurrentReaderRecord());
					} else if (lastBuyType == LastBuyType.batch_buy) {
						buyFromIndex(buyCount);
					}
				}

			}.execute();

		}

		return 1;
	}

	// Counts the seconds spent speaking and stops speech once the chosen minutes have passed.
	public class SleepTimerTask implements Runnable {

		/**
		 * Counts only seconds during which speech plays, in chapterCounter; 15 minutes is 900
		 * ticks of speech, and paused time is not counted.
		 */
		long totalSeconds = 0;
		private int minutes;

		public SleepTimerTask(int minutes) {
			this.minutes = minutes;
			this.totalSeconds = minutes * 60;
		}

		@Override
		public void run() {

			if (BookReadingActivityNew.this.chapterCounter.get() >= totalSeconds) {

				// The UI thread restores the label and leaves read-aloud mode; the future is
				// cancelled here.
				sendEmptyMessage(SettingService.WHAT_TIMER_FINISH);

				resetSleepTimer(false);

			} else {

				if (ttsHelper != null && ttsHelper.isPlaying()) {
					
					BookReadingActivityNew.this.chapterCounter.addAndGet(1);

					long remainTime = totalSeconds
							- BookReadingActivityNew.this.chapterCounter.get();

					Message msg = new Message();
					msg.what = SettingService.WHAT_TIMER_TICK;
					msg.arg1 = minutes;

					// 125 seconds left shows "02:05".
					long showMinutes = remainTime / 60;

					long showSeconds = remainTime % 60;

					String minutesStr = showMinutes < 10 ? "0" + showMinutes
							: "" + showMinutes;
					String secondsStr = showSeconds < 10 ? "0" + showSeconds
							: "" + showSeconds;

					msg.obj = minutesStr + ":" + secondsStr;

					sendMessage(msg);

				}

			}

		}
	}

	/**
	 * Colors and resources for one share card look; lineColor stays 0 unless the second layout
	 * sets it.
	 */
	private static class TMP_MODE implements Serializable {
		private static final long serialVersionUID = 1L;
		private int bsLayout_BgColor;
		private int bsSptv_BgColor;
		private int bsLogoImageView_ResourceId;
		private int bsScrollView_BgResourceId;
		private int bsSptv_TextColor;
		private int lineColor = 0;

		public int getLineColor() {
			return lineColor;
		}

		public void setLineColor(int lineColor) {
			this.lineColor = lineColor;
		}

		public TMP_MODE(int bsLayout_BgColor, int bsSptv_BgColor,
				int bsLogoImageView_ResourceId, int bsScrollView_BgResourceId,
				int bsSptv_TextColor) {
			super();
			this.bsLayout_BgColor = bsLayout_BgColor;
			this.bsSptv_BgColor = bsSptv_BgColor;
			this.bsLogoImageView_ResourceId = bsLogoImageView_ResourceId;
			this.bsScrollView_BgResourceId = bsScrollView_BgResourceId;
			this.bsSptv_TextColor = bsSptv_TextColor;
		}

		public static long getSerialVersionUID() {
			return serialVersionUID;
		}

		public int getBsLayout_BgColor() {
			return bsLayout_BgColor;
		}

		public void setBsLayout_BgColor(int bsLayout_BgColor) {
			this.bsLayout_BgColor = bsLayout_BgColor;
		}

		public int getBsSptv_BgColor() {
			return bsSptv_BgColor;
		}

		public void setBsSptv_BgColor(int bsSptv_BgColor) {
			this.bsSptv_BgColor = bsSptv_BgColor;
		}

		public int getBsLogoImageView_ResourceId() {
			return bsLogoImageView_ResourceId;
		}

		public void setBsLogoImageView_ResourceId(int bsLogoImageView_ResourceId) {
			this.bsLogoImageView_ResourceId = bsLogoImageView_ResourceId;
		}

		public int getBsScrollView_BgResourceId() {
			return bsScrollView_BgResourceId;
		}

		public void setBsScrollView_BgResourceId(int bsScrollView_BgResourceId) {
			this.bsScrollView_BgResourceId = bsScrollView_BgResourceId;
		}

		public int getBsSptv_TextColor() {
			return bsSptv_TextColor;
		}

		public void setBsSptv_TextColor(int bsSptv_TextColor) {
			this.bsSptv_TextColor = bsSptv_TextColor;
		}

	}
}
