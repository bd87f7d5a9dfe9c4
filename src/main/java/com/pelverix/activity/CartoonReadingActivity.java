/*
 * Runs the comic reader screen: it turns a Book from the intent into a scrolling list of page
 * images and keeps its menus, status bar, brightness and progress in step with what is on screen.
 * Setup goes initFromIntent, then loadShelfState, then loadReadRecord; a CartoonReadTask then
 * yields a CartoonReadHelper, which fills cartoonAdapter with the pages of one chapter.
 * Scroll-idle events, the chapter buttons and the seek bar then call the load-next and
 * load-previous methods. These append or prepend pages through LoadMoreCallback, or add a bare
 * chapter-info item when content cannot be loaded. Buying, VIP, download counting and shelf
 * prompts reuse the same readHelper and adapter, and they reload the reader through loadReadRecord
 * after a purchase. The static mode flags are shared by every instance and persisted through
 * AppPreferences.
 */
package com.pelverix.activity;

import app.task.PrimaryCategoryCheckTask;
import android.accounts.OperationCanceledException;
import android.animation.Animator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.menu.MenuDrawer;
import com.core.sdk.ui.menu.OverlayDrawer;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.CartoonRecommendAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.cartoon.CartoonAdapter;
import com.pelverix.cartoon.CartoonLayoutManager;
import com.pelverix.cartoon.CartoonReaderView;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.old.CartoonReadHelper;
import com.pelverix.core.signlebuy.BuyClickListener;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.enums.LastBuyType;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.CartoonMenuFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.BatchBuyItem;
import com.pelverix.model.Book;
import com.pelverix.model.BookClub;
import com.pelverix.model.Cartoon;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PayDescInfo;
import com.pelverix.model.ReadLog;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookItemListTask2;
import com.pelverix.task.CartoonReadTask;
import com.pelverix.task.ChapterListTask;
import com.pelverix.task.InviteUrlTask;
import com.pelverix.task.SingleBookTask;
import com.pelverix.task.UserCoinSyncTask;
import com.pelverix.task.UserIdCheckTask;
import com.pelverix.task.online.ChapterBuyTask;
import com.pelverix.task.online.ChapterListLoadTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ViewAnimations;
import com.pelverix.widget.BatteryView;
import com.pelverix.widget.ReloadCartoonView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

import roboguice.inject.InjectView;

/**
 * 漫画阅读界面
 */
public class CartoonReadingActivity extends R2cActivity implements SeekBar.OnSeekBarChangeListener, IWatcherCallback,
        BuyClickListener {

    /**
     * 静态字段，屏幕方向设置，true 时为竖屏
     */
    private static boolean horizontalRead = true;

    /**
     * 静态字段，是否上下翻页
     */
    private static boolean pageTurnVertical = true;

    /**
     * 当前是否使用上下翻页的布局
     */
    private static boolean verticalLayout = true;

    //第一次进入时的引导
    @InjectView(R.id.cart_tmp_guide_layout)
    View guideLayout;

    //仅支持上下滑动的漫画的引导
    @InjectView(R.id.cart_tmp_guide_layout_strip)
    View guideStrip;

    //引导的根布局
    @InjectView(R.id.cart_tmp_guide_layout_root_top)
    View guideRootTop;

    /**
     * 翻页方向提示
     */
    @InjectView(R.id.cart_tmp_ori_layout)
    View oriLayout;

    //左右翻页提示
    @InjectView(R.id.act_roll_ori_hor)
    View rollOriHor;

    //上下翻页提示
    @InjectView(R.id.act_roll_ori_vertical)
    View rollOriVertical;

    /**
     * loading动画
     */
    @InjectView(R.id.cartoon_reader_loading_anim)
    ImageView loadingAnim;

    /**
     * 阅览模式
     */
    @InjectView(R.id.cartoon_reading_content_read_mode_cb)
    CheckBox readModeCb;

    /**
     * 屏幕方向
     */
    @InjectView(R.id.cartoon_reading_content_orientation_cb)
    CheckBox orientationCb;

    /**
     * 底部的 夜间模式icon
     */
    @InjectView(R.id.layout_reader_bottom_menu_night_iv)
    ImageView nightIv;

    /**
     * 当前购买的在线章节，仅仅是为了缓存数据的引用作用，不作其它用途
     */
    volatile OnLineChapterInfo pendingChapterInfo;
    /**
     * 当前传递过来的bundle,仅仅是为了缓存数据的引用作用，不作其它用途
     */
    volatile Bundle pendingBundle;

    /**
     * 下载状态布局
     */
    @InjectView(R.id.cartoon_reading_bottom_status_download_layout)
    View downloadLayout;

    /**
     * 下载进度显示
     */
    @InjectView(R.id.cartoon_reading_bottom_status_download_pro_tv)
    TextView downloadProTv;

    /**
     * Drawer holding CartoonMenuFragment; applyMenuSize sets its width, initFromIntent pads its
     * first child by the status bar height, and when it reports state 8 the fragment gets the
     * current chapter index and refreshes.
     */
    @InjectView(R.id.act_cartoon_menu_drawer)
    OverlayDrawer menuDrawer;

    /**
     * Replaced whenever a CartoonReadTask succeeds, or fails for a reason other than the network.
     * It stays null until the first load ends, and most navigation and header methods check for
     * null and then do nothing.
     */
    private CartoonReadHelper readHelper;
    /**
     * Created once per initReaderLayout call; switchPageTurnMode changes its orientation in place
     * instead of building a new manager.
     */
    private CartoonLayoutManager layoutManager;
    /**
     * Holds a mixed list: one Cartoon per loaded page, and OnLineChapterInfo items for chapters
     * whose content was not loaded. Every position-based method branches on which of the two types
     * sits at a position.
     */
    private CartoonAdapter cartoonAdapter;
    private CartoonMenuFragment menuFragment;
    /**
     * Lazily loaded by loadAnimations; the "Up" pair is attached to the bottom nav and the "Down"
     * pair to the top nav in toggleBottomMenu.
     */
    private Animation slideUpIn;
    private Animation slideUpOut;
    private Animation slideDownIn;
    private Animation slideDownOut;

    /**
     * Footer built on demand by showEndRecommend; each loadReadRecord onFinally removes it, so a
     * reloaded chapter starts without the recommendation block.
     */
    private View endRecommendView;

    //章节末尾相应控件
    private ImageView endCoverImg;
    /**
     * These views belong to endRecommendView and stay null until showEndRecommend inflates it;
     * updateRecommend checks three of them before doing anything.
     */
    private View endDiscussBtn;
    private View endDivider;
    private View endOtherDesc;
    private View endBackShelf;
    private FamiliarRecyclerView endOtherList;
    private CartoonRecommendAdapter endAdapter;

    @InjectView(R.id.cartoon_reading_content_back)
    View contentBack;

    @InjectView(R.id.cartoon_reading_content_title)
    TextView contentTitle;

    @InjectView(R.id.cartoon_reading_content_reader)
    CartoonReaderView reader;

    //目录
    @InjectView(R.id.cartoon_reading_content_dir)
    View dirView;

    //亮度
    @InjectView(R.id.cartoon_reading_content_light)
    View lightView;

    @InjectView(R.id.cartoon_reading_content_read_mode)
    LinearLayout readModeLayout;

    @InjectView(R.id.cartoon_reading_content_orientation)
    View orientationView;

    @InjectView(R.id.cartoon_reading_content_more)
    View moreView;

    @InjectView(R.id.cartoon_reading_content_comment)
    View commentView;

    @InjectView(R.id.cartoon_reading_content_bottom_change_chapter)
    View changeChapterView;

    @InjectView(R.id.cartoon_reading_content_bottom_chapter_pre)
    View chapterPreView;

    @InjectView(R.id.cartoon_reading_content_bottom_chapter_next)
    View chapterNextView;

    @InjectView(R.id.cartoon_reading_content_bottom_chapter_progress)
    SeekBar chapterProgress;

    @InjectView(R.id.cartoon_reading_content_bottom_change_light)
    View changeLightView;

    //进度调整控件布局（减少背光）
    @InjectView(R.id.cartoon_reading_content_bottom_reduce_light)
    View reduceLightView;

    //进度调整控件布局（加大背光）
    @InjectView(R.id.cartoon_reading_content_bottom_plus_light)
    View plusLightView;

    //亮度进度条
    @InjectView(R.id.cartoon_reading_content_bottom_light_progress)
    SeekBar lightProgress;

    /**
     * 电量显示控件
     */
    @InjectView(R.id.cartoon_reading_bottom_status_battery)
    BatteryView battery;

    /**
     * 网络模式：wifi,4g,其它
     */
    @InjectView(R.id.cartoon_reading_bottom_status_net_mode)
    TextView netModeText;

    /**
     * 网络布局
     */
    @InjectView(R.id.cartoon_reading_bottom_status_net_mode_layout)
    View netModeLayout;

    /**
     * 系统时间显示
     */
    @InjectView(R.id.cartoon_reading_bottom_status_curr_time)
    TextView currTimeText;

    /**
     * 显示当前页码、章节名称等
     */
    @InjectView(R.id.cartoon_reading_bottom_status_curr_chapter)
    TextView currChapterText;

    /**
     * 页码指示器
     */
    @InjectView(R.id.layout_reader_progress_show_index)
    TextView progressIndexText;

    /**
     * 章节指示器
     */
    @InjectView(R.id.layout_reader_progress_chapter_layout)
    View progressChapterLayout;

    @InjectView(R.id.cartoon_content_cover_panel)
    View coverPanel;

    /**
     * Set from the "book" extra; volatile because task callbacks read it. Once loading has
     * started, many methods use it without a null check.
     */
    volatile Book book = null;
    /**
     * Registered once in bindListeners; onDestroy unregisters it only when book is set and
     * viewsBound is true.
     */
    private CartoonReadingActivity.BatteryReceiver batteryReceiver = null;
    //底部菜单显示
    private boolean bottomMenuShown = false;

    /**
     * Bundle key for the number of adapter items counted from the last visible one to the end when
     * a next-chapter load was requested; LoadMoreCallback.onStart reads it to decide whether to
     * show the loading animation.
     */
    private static final String toLastOffsetKey = "to_last_offset";

    /**
     * 当滑动停止时，可见位置的最后的offset值，当值小于此值时，开始加载下一屏的数据
     */
    private final int loadThreshold = 5;

    /**
     * 无效位置
     */
    private final int invalidIndex = -1;

    /**
     * 加载方向
     */
    enum ORIENTATION {
        /**
         * PRE prepends the loaded chapter and NEXT appends it; LoadMoreCallback uses the value to
         * pick the counter and the insertion path.
         */
        PRE,
        NEXT
    }

    //标志位，加载下一章节，列表到最底
    private final int loadFromEnd = 1;
    //标志位，加载下一章节，列表滑动时
    private final int loadFromScroll = 2;
    //标志位，加载下一章节，自发的
    private final int loadFromTask = 3;
    //上一次的屏幕方向设置
    boolean wasHorizontal = false;
    //上一次拖动的进度
    int lastProgress = -1;
    //最后一次显示的页码文本
    String lastIndexText = "";
    /**
     * Adapter position of the last visible item, sampled only while the list is idle. -1 means
     * unknown, and chapter and page lookups then fall back to the read record.
     */
    int curAdapterPos = -1;
    /**
     * Holds the first visible adapter position; together with lastVisibleTop == 0 it tells the
     * scroll listener that the list sits exactly at its top, which triggers loadPrevChapter.
     */
    int lastVisiblePos = -1;
    //最后第一个可见的控件的顶部
    int firstVisibleTop = -1;
    //最后可见视图相对列表的偏移值
    int lastVisibleTop = -1;

    //最后一次滚动停止标志
    private int lastScrollState = -1;

    //到达当前章节末尾
    private boolean atChapterEnd = false;

    /**
     * Latest RecyclerView scroll state; refreshLayoutManagerPositions and updateStatusAndProgress
     * act only when it is 0 (idle), so positions are not sampled during a fling.
     */
    int scrollState = 0;
    //阅读记录事件已发送的次数
    int bookIndexSent = 0;

    /**
     * Keeps bindListeners to one run per instance, so onNewIntent does not register listeners or
     * the battery receiver twice; onDestroy cleans up only when it is true.
     */
    volatile boolean viewsBound = false;

    //开通VIP的请求码
    final int vipRequestCode = 2000;

    /**
     * Number of next-chapter loads in flight. LoadMoreCallback.onStart raises it and onComplete
     * lowers it; while it is above zero, loads triggered by scrolling or seeking are skipped.
     */
    private volatile AtomicInteger loadingNextCount = new AtomicInteger(0);

    /**
     * Same counter for previous-chapter loads; loadPrevChapter returns early while it is above
     * zero.
     */
    private volatile AtomicInteger loadingPrevCount = new AtomicInteger(0);

    //已上报的统计数据
    private Map<String, String> reportedStats = new HashMap<>();

    //阅读时间
    private final AtomicLong readTimeMillis = new AtomicLong();

    /**
     * Seconds gathered since the last ReadLog flush; accumulateReadTime resets it to 0 each time
     * it reaches readFlushSeconds. readTimeMillis keeps the unreset total for onDestroy.
     */
    private volatile int readTimeSeconds = 0;

    /**
     * Time of the last accumulation, and the lock accumulateReadTime uses. It stays 0 until
     * loadReadRecord first shows pages, so no time is counted before content appears.
     */
    private final AtomicLong lastReadStamp = new AtomicLong();

    //真正保存阅读时间的间隔,单位：秒
    private final int readFlushSeconds = 2 * 60;

    //下载总数量
    AtomicInteger downloadTotal = new AtomicInteger(0);

    //下载完成数量
    private AtomicInteger downloadDone = new AtomicInteger(0);

    /**
     * Download task ids gathered in onCreated and returned by getTaskIdList; additions lock on the
     * list itself.
     */
    final List<String> taskIds = new ArrayList<>();

    /**
     * Watcher success callback: the result is cast to OnLineChapterInfo, which throws for any
     * other result type, and passed on so the download counter can advance.
     */
    @Override
    public void onSuccess(String taskId, Object o) {
        final OnLineChapterInfo ci = (OnLineChapterInfo) o;
        onDownloadSuccess(taskId, ci);
    }


    /**
     * 获取当前activity启动的intent
     *
     * @param context
     * @param book
     * @return
     */
    public static Intent createIntent(Context context, Book book) {
        // -1 means createIntentAtIndex writes no "book_index" extra.
        return createIntentAtIndex(context, book, -1);
    }

    /**
     * 获取当前activity启动的intent(可定位到指定index)
     *
     * @param context
     * @param book
     * @param bookIndex 开始位置
     * @return
     */
    public static Intent createIntentAtIndex(Context context, Book book, int bookIndex) {
        Intent intT = new Intent(context, CartoonReadingActivity.class);
        intT.putExtra("book", book);
        // Only non-negative indexes are stored; saveReadPosition reads the extra with a default of
        // -1, so an absent extra and an index of -1 read the same.
        if (bookIndex >= 0) {
            intT.putExtra("book_index", bookIndex);
        }
        return intT;
    }

    /**
     * 获取当前activity启动的intent(从指定章节开始)
     *
     * @param context
     * @param book
     * @return
     */
    public static Intent createIntentAtChapter(Context context, Book book, String chapterId) {
        Intent intT = new Intent(context, CartoonReadingActivity.class);
        intT.putExtra("book", book);
        // Used only when loadReadRecord is called with a null record; it then hands this id to
        // CartoonReadTask as the chapter to start from.
        intT.putExtra("start_chapter_id", chapterId);
        return intT;
    }

    /**
     * 返回屏幕方向设置
     *
     * @return
     */
    public static boolean isHorizontalRead() {
        return horizontalRead;
    }

    /**
     * 返回当前是否使用上下翻页的布局
     *
     * @return
     */
    public static boolean isVerticalLayout() {
        return verticalLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewsBound = false;
        // The first-use guides and the page-direction tip hide themselves in onClick. Any
        // exception in setup finishes the activity instead of leaving a half-built reader.
        guideLayout.setOnClickListener(this);
        guideStrip.setOnClickListener(this);
        oriLayout.setOnClickListener(this);
        try {
            initFromIntent(null);
            //显示免费时间
            showFreeToast();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reset so checkBookInDb runs again for the book in the new intent; otherwise handleBack
        // would use the old book's shelf status.
        bookDbChecked = 0;
        try {
            initFromIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Reads the persisted modes, applies orientation, takes the book and sets up windows,
     * brightness, listeners and layout. It ends with loadShelfState, which starts the first
     * content load. A null intent means the activity's own intent is used.
     */
    private void initFromIntent(Intent intent) {
        pageTurnVertical = AppPreferences.isCartoonReaderBrowseMode();
        horizontalRead = AppPreferences.isCartoonReaderScreenOrientation();
        // When an orientation change had to be requested, the rest of setup is skipped for this
        // instance, so nothing is bound in the wrong orientation.
        boolean dr = this.applyScreenOrientation();
        if (dr) {
            return;
        }
        // A non-null intent comes from onNewIntent and replaces the activity intent through
        // setIntent. Later getIntent() reads of "book_index" and "start_chapter_id" then see the
        // new values.
        boolean setIntent = false;
        if (intent != null) {
            setIntent = true;
        } else {
            intent = getIntent();
        }
        Book book = (Book) intent.getSerializableExtra("book");

        // Without a book extra setup stops here; no adapter is created and no loading starts.
        if (book == null) {
            return;
        }
        this.book = book;
        if (setIntent) {
            setIntent(intent);
        }
        //发动统计 进入阅读
        SFHelper.addToDB(buildStatRecord(StatActionType.view, null,
                StatPageType.page_self.name()));

        // This is the default vertical-layout flag. initReaderLayout can override it in portrait.
        verticalLayout = pageTurnVertical;
        if (PlatformUtil.isAtLeastLollipop()) {
            getWindow().setStatusBarColor(0xE6000000);
        }
        hideStatusBar();

        // Deferred through reader.post so the immersive flags are applied after the current setup
        // pass.
        reader.post(new Runnable() {
            @Override
            public void run() {
                applyFullScreen();
            }
        });

        // Stored lightness is the alpha of a dark cover panel, mapped to the seek bar as (0.5 -
        // alpha) / 0.005. For example, alpha 0.2 gives progress 60 and alpha 0.5 gives 0;
        // onProgressChanged applies the inverse.
        float pgl = AppPreferences.getReaderPageLightness();
        coverPanel.setAlpha(pgl);
        int pl = (int) ((0.5F - pgl) / 0.005F);
        lightProgress.setProgress(pl);

        int statusHeight = getStatusBarHeight();

        // The drawer content and the top nav are moved down by the status bar height, so they
        // start below the status bar even though the layout-fullscreen flags let content draw
        // under it.
        menuDrawer.getMenuContainer().getChildAt(0).setPadding(0, statusHeight, 0, 0);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) find(R.id.cartoon_reading_content_top_nav)
                .getLayoutParams();
        rp.setMargins(0, statusHeight, 0, 0);

        bindListeners();

        // Records the orientation in effect; saveReadPosition passes it to saveReadRecord with the
        // page offset.
        wasHorizontal = horizontalRead;

        applyMenuSize(true);

        // Must come after the static flags are read, because the layout orientation and
        // verticalLayout depend on horizontalRead and pageTurnVertical.
        initReaderLayout();

        findMenuFragment();

        passBookToMenu();

        loadShelfState();
    }

    /**
     * Looks up the drawer's fragment by id and caches it once found. Failures are only logged,
     * which leaves menuFragment null; passBookToMenu and the drawer listener check for that.
     */
    private void findMenuFragment() {
        try {
            if (menuFragment == null) {
                menuFragment = (CartoonMenuFragment) getSupportFragmentManager().findFragmentById(R.id.mdMenu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将当前书籍传给目录菜单
     */
    private void passBookToMenu() {
        if (menuFragment != null)
            menuFragment.setBook(book);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_cartoon_reading;
    }

    @Override
    protected boolean keepPortrait() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return 0xFF191919;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Position is saved before time is accumulated, and both run on every pause, so leaving
        // the screen keeps both the read record and the read time up to date.
        saveReadPosition();
        accumulateReadTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All cleanup is gated on a book having been loaded and listeners bound, which mirrors
        // where the receiver and adapter were created.
        if (book != null && viewsBound) {
            if (cartoonAdapter != null)
                cartoonAdapter.release();
            if (batteryReceiver != null)
                unregisterReceiver(batteryReceiver);

            if (coverPanel != null) {
                AppPreferences.setReaderPageLightness(coverPanel.getAlpha());
            }

            // A session log is written only after at least a minute of counted time. For example,
            // 150000 ms stores a temporary total of 150 s, alongside the unflushed seconds plus
            // one.
            if (book != null && readTimeMillis.get() >= 60 * 1000) {
                String nowStr = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                ReadTimeItem readTimeItem = new ReadTimeItem(book.getBookID(),
                        readTimeSeconds + 1, nowStr);
                readTimeItem.setTmpTotalTime(Long.valueOf(readTimeMillis.get()).intValue() / 1000);
                ReadLog.saveReadLog(readTimeItem);
            }

            reportedChapters.clear();

            // Clears the shared buy history that handleBack checks to decide whether to save the
            // book to the shelf without asking.
            BookReadingActivityNew.clearBuyHistory();

        }
    }


    /**
     * With full set to true the drawer spans the whole display width; otherwise it is 36 dp
     * narrower. The touch mode and bezel values are passed to the drawer as they are.
     */
    private void applyMenuSize(boolean full) {
        DisplayMetrics dm = new DisplayMetrics();
        ScreenUtil.getDisplay(this).getMetrics(dm);
        int sw = dm.widthPixels;


        if (!full) {
            sw = sw - ScreenUtil.dip2px(this, 36);
        }

        menuDrawer.setTouchMode(1);
        menuDrawer.setTouchBezelSize(1);
        menuDrawer.setMenuSize(sw);
    }

    /**
     * 书籍的 lastLoadedTime 为 "1" 时，该漫画仅支持上下滑动翻页
     */
    private boolean isStripOnly() {
        // The literal is the receiver of equals, so a null lastLoadedTime simply yields false.
        return book != null && String.valueOf(1).equals(book.getLastLoadedTime());
    }

    /**
     * Builds the layout manager and adapter. In landscape (horizontalRead false) pages always
     * scroll vertically and verticalLayout keeps the value from initFromIntent. In portrait,
     * strip-only books are forced vertical and the saved mode decides otherwise, and the matching
     * first-use guide is shown until onClick marks it as seen.
     */
    @SuppressWarnings({"ConstantConditions", "deprecation"})
    private void initReaderLayout() {
        layoutManager = new CartoonLayoutManager(this);
        if (!horizontalRead) {
            layoutManager.setOrientation(CartoonLayoutManager.VERTICAL);
        } else {
            boolean wis = isStripOnly();

            if (wis) {
                // For strip-only books the read-mode icon is swapped so it no longer offers a
                // direction switch.
                View childAt = readModeLayout.getChildAt(0);
                if (childAt != null) {
                    childAt.setBackgroundResource(R.drawable.cartoon_read_hor);
                }
            }

            boolean v = wis || pageTurnVertical;
            if (!v) {
                layoutManager.setOrientation(CartoonLayoutManager.HORIZONTAL);
                verticalLayout = false;
            } else {
                layoutManager.setOrientation(CartoonLayoutManager.VERTICAL);
                verticalLayout = true;
            }
            if (wis) {
                if (!AppPreferences.isCartoonReadingGuideShowedStrip()) {
                    guideStrip.setVisibility(View.VISIBLE);
                    guideRootTop.setVisibility(View.VISIBLE);
                }
            } else {
                if (!AppPreferences.isCartoonReadingGuideShowedV2()) {
                    guideLayout.setVisibility(View.VISIBLE);
                    guideRootTop.setVisibility(View.VISIBLE);
                }
            }

        }
        reader.setLayoutManager(layoutManager);
        // A new adapter is built on each call, onNewIntent included, keyed by the book id; the old
        // adapter is dropped without release.
        cartoonAdapter = new CartoonAdapter(this, book.getBookID());
        reader.setAdapter(cartoonAdapter);
        reader.changeGestureProxyAttribute();
    }

    /**
     * 按屏幕方向设置切换界面方向
     *
     * @return true->方向已被改变
     */
    @SuppressWarnings("deprecation")
    private boolean applyScreenOrientation() {
        // horizontalRead true requests portrait and false requests landscape. The analytics event
        // and the true result happen only when the requested orientation actually differs.
        int rs = getRequestedOrientation();
        // The return value says whether a change was requested, which triggers a recreate.
        if (horizontalRead) {
            if (rs != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                PlatformUtil.onEventWithParam("Read_Tabbar_Click",
                        "横屏模式");
                return true;
            }
        } else {
            if (rs != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                PlatformUtil.onEventWithParam("Read_Tabbar_Click",
                        "竖屏模式");
                return true;
            }
        }
        return false;
    }

    /**
     * 切换翻页方式
     */
    private void switchPageTurnMode(int from) {
        // Orientation before the switch: vertical turns into horizontal and horizontal into
        // vertical.
        int mo = reader.getManagerOrientation();
        // Strip-only books cannot leave vertical scrolling. The user gets a toast placed a third
        // of the screen height above the bottom, and nothing else changes.
        if (isStripOnly() && mo == RecyclerView.VERTICAL) {
            oriLayout.setVisibility(View.GONE);
            Toast toast = Toast
                    .makeText(this, "该漫画仅支持上下滑动翻页!", Toast.LENGTH_SHORT);
            DisplayMetrics dm = new DisplayMetrics();
            ScreenUtil.getDisplay(this).getMetrics(dm);
            toast.setGravity(Gravity.BOTTOM, 0, dm.heightPixels / 3);
            toast.show();
            View childAt = readModeLayout.getChildAt(0);
            if (childAt != null)
                childAt.setBackgroundResource(R.drawable.cartoon_read_hor);
            return;
        }
        reader.resetOriginalState(mo);
        int so = CartoonLayoutManager.HORIZONTAL;
        if (mo == RecyclerView.VERTICAL) {
            pageTurnVertical = false;
            // When leaving vertical mode, `from` is the last visible item. If that item starts
            // below mid-screen, the page before it fills most of the screen and is used instead.
            // For example, with a reader height of 1000 and the item top at 600, from becomes from
            // - 1.
            View firstView = layoutManager.findViewByPosition(from);
            if (firstView != null && firstView.getTop() > reader.getHeight() / 2) {
                from = from - 1;
            }
            so = CartoonLayoutManager.HORIZONTAL;
            PlatformUtil.onEventWithParam("Read_Tabbar_Click",
                    "左右翻页");
        } else {
            pageTurnVertical = true;
            PlatformUtil.onEventWithParam("Read_Tabbar_Click",
                    "上下翻页");
            so = CartoonLayoutManager.VERTICAL;
        }
        // Clamped so the move never targets a negative position, for example when from was 0 and
        // was stepped back.
        if (from < 0)
            from = 0;
        verticalLayout = pageTurnVertical;
        //记录滑动方式缓存
        AppPreferences.setCartoonReaderBrowseMode(pageTurnVertical);
        // The orientation is set before the adapter is notified and the gesture proxy
        // reconfigured, so items are rebound for the new direction. Positions are refreshed before
        // moveToPosition, which restores the page.
        layoutManager.setOrientation(so);
        cartoonAdapter.notifyDataSetChanged();
        reader.changeGestureProxyAttribute();
        reader.requestLayout();
        this.updateReadModeCheck();
        this.refreshLayoutManagerPositions();
        reader.moveToPosition(from, 0);
        oriLayout.setVisibility(View.VISIBLE);
        // After the switch, verticalLayout is forced back to true for strip-only books and for
        // vertical paging.
        if (isStripOnly() || pageTurnVertical)
            verticalLayout = true;
        showGuideTip();
    }

    /**
     * Syncs the checkbox with the stored paging mode, not with the field, so it shows what was
     * persisted.
     */
    private void updateReadModeCheck() {
        boolean orientation = AppPreferences.isCartoonReaderBrowseMode();
        readModeCb.setChecked(orientation);
    }

    private void updateOrientationCheck() {
        boolean cb = AppPreferences.isCartoonReaderScreenOrientation();
        orientationCb.setChecked(cb);
    }

    /**
     * 亮度调节面板显示时，图标显示为白色
     */
    private void updateBrightnessStatus() {
        // visibilityOf throws on a null view, naming this method as the caller, instead of failing
        // silently.
        boolean lightShown = visibilityOf(changeLightView, "updateBrightnessStatus()") == View.VISIBLE;
        nightIv.setColorFilter(lightShown ? 0xFFFFFFFF : getResources().getColor(R.color.col_529bff));
    }

    private void loadAnimations() {
        // Loads all four animations once per instance; any one missing reloads the whole set.
        if (this.slideUpIn == null || slideUpOut == null || slideDownIn == null || slideDownOut == null) {
            this.slideUpIn = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top_enter);
            this.slideUpOut = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top_exit);
            this.slideDownIn = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_bottom_enter);
            this.slideDownOut = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_bottom_exit);
        }
    }

    /**
     * 显示/隐藏阅读页面中间的菜单
     */
    private void toggleBottomMenu() {
        // Toggles both nav bars, then shows the chapter panel with the bars or hides every panel
        // without them, and resyncs progress, arrows, header and system bars.
        loadAnimations();

        View topNav = find(R.id.cartoon_reading_content_top_nav);

        toggleViewVisibility(topNav, "toggleCenterMenu_a");
        boolean showTopNav = false;
        // In portrait (horizontalRead true) both bars get slide animations; in landscape only the
        // top bar animates.
        if (horizontalRead) {
            View bottomNav = find(R.id.cartoon_reading_content_bottom_nav);
            toggleViewVisibility(bottomNav, "toggleCenterMenu_b");
            if (visibilityOf(bottomNav, "toggleCenterMenu_1") == View.VISIBLE) {
                topNav.setAnimation(slideDownIn);
                bottomNav.setAnimation(slideUpIn);
                showTopNav = true;
                this.changeLightView.setVisibility(View.GONE);
                this.changeChapterView.setVisibility(View.VISIBLE);
                this.progressChapterLayout.setVisibility(View.VISIBLE);
            } else {
                topNav.setAnimation(slideDownOut);
                bottomNav.setAnimation(slideUpOut);
                this.changeLightView.setVisibility(View.GONE);
                this.changeChapterView.setVisibility(View.GONE);
                this.progressChapterLayout.setVisibility(View.GONE);
            }
        } else {

            View bottomNav = find(R.id.cartoon_reading_content_bottom_nav);
            toggleViewVisibility(bottomNav, "toggleCenterMenu_c");
            if (visibilityOf(bottomNav, "toggleCenterMenu_2") == View.VISIBLE) {
                topNav.setAnimation(slideDownIn);
                showTopNav = true;
                this.changeLightView.setVisibility(View.GONE);
                this.changeChapterView.setVisibility(View.VISIBLE);
                this.progressChapterLayout.setVisibility(View.VISIBLE);

            } else {
                topNav.setAnimation(slideDownOut);
                this.changeLightView.setVisibility(View.GONE);
                this.changeChapterView.setVisibility(View.GONE);
                this.progressChapterLayout.setVisibility(View.GONE);
            }
        }

        this.updateStatusAndProgress();
        this.updateBrightnessStatus();
        this.updateChapterArrows(showTopNav);
        this.updateHeaderStatus();
        // The status bar follows the top nav: it is shown with the menu and hidden again without
        // it, and the immersive flags are reapplied in both cases.
        boolean visible3 = visibilityOf(topNav, "toggleCenterMenu_3") == View.VISIBLE;
        try {
            if (!visible3) {
                hideStatusBar();
                applyFullScreen();
            } else {
                showStatusBar();
                applyFullScreen();
                if (PlatformUtil.isAtLeastLollipop()) {
                    getWindow().setStatusBarColor(0xE6000000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recorded so the scroll listener can close the menu as soon as the user starts dragging.
        bottomMenuShown = showTopNav;
    }

    /**
     * Arrows are updated only while the menu is shown (top true). Enabled state comes from the
     * first- and last-chapter checks on the current chapter index, and tinting applies only when
     * the buttons are ImageViews.
     */
    private void updateChapterArrows(boolean top) {
        if (readHelper == null)
            return;
        if (top) {
            int ci = currentChapterIndex();
            chapterPreView.setEnabled(!readHelper.isFirstChapter(ci));
            chapterNextView.setEnabled(!readHelper.isLastChapter(ci));
            if (chapterNextView instanceof ImageView) {
                if (chapterNextView.isEnabled())
                    ((ImageView) chapterNextView).setColorFilter(getResources().getColor(R.color.col_529bff));
                else
                    ((ImageView) chapterNextView).setColorFilter(0xFF565656);

                if (chapterPreView.isEnabled()) {
                    ((ImageView) chapterPreView).setColorFilter(getResources().getColor(R.color.col_529bff));
                } else {
                    ((ImageView) chapterPreView).setColorFilter(0xFF565656);
                }
            }
        }

    }

    @SuppressWarnings({"deprecation", "StatementWithEmptyBody"})
    private void applyFullScreen() {
        try {
            // API 19 and later get sticky-free immersive layout with the navigation bar hidden,
            // API 16 to 18 only hide the navigation, and API 11 to 15 clear the flags to 0. Below
            // API 11 nothing is set.
            int uiOptions = 0;
            if (Build.VERSION.SDK_INT >= 19) {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE; // hide nav bar
            } else if (Build.VERSION.SDK_INT >= 16) {
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= 11) {
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param recommendList
     */
    private void showEndRecommend(List<BookItem> recommendList) {
        // If the footer is already attached, only its list is updated, so repeated calls do not
        // inflate a second footer.
        View lfv = reader.getLastFooterView();
        //已加载
        if (lfv != null && lfv == endRecommendView) {
            updateRecommend(recommendList);
            return;
        }
        loadInflater();
        endRecommendView = inflater.inflate(R.layout.layout_cartoon_end_recommend, reader, false);
        // In landscape the footer is made square, the display width on each side.
        if (!horizontalRead) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ScreenUtil.getDisplay(this).getMetrics(displayMetrics);
            int ww = displayMetrics.widthPixels;
            ViewGroup.LayoutParams lp = endRecommendView.getLayoutParams();
            lp.width = ww;
            lp.height = ww;
        }
        View bottomLayout = findViewById(R.id.cartoon_reading_bottom_status_layout);
        // Adds the bottom status bar's height to the bottom padding so the footer's last controls
        // are not hidden behind that bar.
        endRecommendView.setPadding(
                endRecommendView.getPaddingLeft(),
                endRecommendView.getPaddingTop(),
                endRecommendView.getPaddingRight(), bottomLayout.getHeight() + endRecommendView.getPaddingBottom());
        endCoverImg = (ImageView) endRecommendView.findViewById(R.id.cartoon_reader_end_recommend_cover_img);
        endDiscussBtn = endRecommendView.findViewById(R.id.cartoon_reader_end_recommend_discuss_btn);
        endDivider = endRecommendView.findViewById(R.id.cartoon_reader_end_recommend_other_divider);
        endOtherDesc = endRecommendView.findViewById(R.id.cartoon_reader_end_recommend_other_desc);
        endBackShelf = endRecommendView.findViewById(R.id.cartoon_reader_end_recommend_back_shelf);
        endOtherList = (FamiliarRecyclerView) endRecommendView.findViewById(R.id.cartoon_reader_end_recommend_other_like);

        endDiscussBtn.setOnClickListener(this);
        endBackShelf.setOnClickListener(this);

        // A writestatus of 101 selects the unfinished cover image; any other value, or no book,
        // selects the finished one.
        if (this.book != null && this.book.getWritestatus() == 101) {
            endCoverImg.setImageResource(R.drawable.ic_cartoon_unfinished);
        } else {
            endCoverImg.setImageResource(R.drawable.ic_cartoon_finished);
        }
        endAdapter = new CartoonRecommendAdapter(this);
        endOtherList.setAdapter(endAdapter);

        endOtherList.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                // Taps open book details only for items whose data is a BookItem.
                if (endAdapter == null) {
                    return;
                }
                Object tmp = endAdapter.getItem(position).getData();
                if (tmp instanceof BookItem) {
                    BookItem bi = (BookItem) tmp;
                    CartoonReadingActivity.this.startActivity(BookDetailsActivity.newIntentById(CartoonReadingActivity.this, bi.getId(), bi.getTitle(), "CartoonReadingActivity"));
                }
            }
        });
        reader.addFooterView(endRecommendView);
        updateRecommend(recommendList);
    }

    /**
     * Adds items without clearing the adapter, so each call with a non-empty list appends to what
     * is already there. An empty or null list hides the divider, description and list.
     */
    private void updateRecommend(List<BookItem> recommendList) {
        //推荐视图尚未创建时不处理
        if (endDivider == null || endOtherDesc == null || endOtherList == null) {
            return;
        }
        if (recommendList != null && recommendList.size() > 0) {
            endDivider.setVisibility(View.VISIBLE);
            endOtherList.setVisibility(View.VISIBLE);
            endOtherDesc.setVisibility(View.VISIBLE);
            if (endAdapter != null) {
                for (BookItem bi : recommendList) {
                    endAdapter.addItem(bi, null);
                }
                endAdapter.notifyDataSetChanged();
            }

        } else {
            endDivider.setVisibility(View.GONE);
            endOtherList.setVisibility(View.GONE);
            endOtherDesc.setVisibility(View.GONE);
        }
    }

    /**
     * toggle view visibility
     */
    private void toggleViewVisibility(View view, String from) {
        // Only VISIBLE counts as shown, so an INVISIBLE view becomes VISIBLE.
        view.setVisibility(visibilityOf(view, from) == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * 关闭目录
     */
    public void closeMenu() {
        menuDrawer.closeMenu();
    }

    /**
     * 绑定各种事件
     */
    private void bindListeners() {
        // Registers every listener, the battery receiver and the navigation bar workaround once
        // per instance.
        if (!viewsBound) {
            loadAnimations();
            viewsBound = true;
            contentBack.setOnClickListener(this);
            dirView.setOnClickListener(this);
            lightView.setOnClickListener(this);
            readModeLayout.setOnClickListener(this);
            orientationView.setOnClickListener(this);
            commentView.setOnClickListener(this);
            // During a global free period, books with a positive score hide the comment button,
            // which otherwise starts loadChapterListAndBuy.
            if (book != null && User.hasGlobalFree() && book.getBookScore() > 0) {
                commentView.setVisibility(View.GONE);
            }
            moreView.setOnClickListener(this);

            chapterPreView.setOnClickListener(this);
            chapterNextView.setOnClickListener(this);

            reduceLightView.setOnClickListener(this);
            plusLightView.setOnClickListener(this);
            changeLightView.setOnClickListener(this);

            loadingAnim.setOnClickListener(this);

            menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
                @Override
                public void onDrawerSlide(float openRatio, int offsetPixels) {

                }

                @Override
                public void onDrawerStateChange(int oldState, int newState) {
                    switch (newState) {
                        case 8: //菜单已打开
                            if (menuFragment != null) {
                                int cii = currentChapterIndex();
                                menuFragment.setCurrentChapter(cii);
                                menuFragment.refresh();
                            }
                            break;
                    }
                }
            });

            reader.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Stored first so that refreshLayoutManagerPositions, called below, samples
                    // positions only once the state is idle.
                    scrollState = newState;
                    if (bottomMenuShown && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        toggleBottomMenu();
                    }
                    if (readHelper == null || cartoonAdapter == null) {
                        return;
                    }
                    // Nothing below runs with an empty list, because the end checks index count -
                    // 1.
                    if (cartoonAdapter.getItemCount() == 0)
                        return;
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        updateStatusAndProgress();
                        int count = cartoonAdapter.getItemCount();
                        // Items left after the last visible one. For example, with 30 items and
                        // the last visible at 26, lto is 4, which is within loadThreshold (5), so
                        // the next chapter is requested.
                        int lto = count - curAdapterPos;
                        boolean ln = lto <= loadThreshold;
                        //在滚动停止时，自动加载下一章
                        if (ln) {
                            if (hasLoadingNext()) { //正在加载中，不用再发出下一个请求
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putInt(toLastOffsetKey, lto);
                            // The type of the last adapter item decides which loader continues the
                            // list: a page continues by chapter index and a chapter-info item
                            // continues from that info.
                            Object tmp = cartoonAdapter.getItem(count - 1).getData();
                            if (tmp instanceof Cartoon) {
                                Cartoon cartoon = (Cartoon) tmp;
                                loadNextCartoonChapter(cartoon, loadFromScroll, bundle);
                            } else if (tmp instanceof OnLineChapterInfo) {
                                OnLineChapterInfo oci = (OnLineChapterInfo) tmp;
                                loadNextOnlineChapter(oci, loadFromScroll, bundle);
                            }
                        }
                    }
                    //滚动停止且列表位于最顶部时，加载上一章
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastScrollState != RecyclerView.SCROLL_STATE_IDLE
                            && lastVisiblePos == 0 && lastVisibleTop == 0) {
                        loadPrevChapter(loadFromScroll, null);
                    }

                    // Saved after the prev-chapter check so the next idle event can tell a new
                    // stop from a repeat.
                    lastScrollState = newState;
                    //已到了最后一章的最后一张
                    if (reader.getLayoutManager().getChildCount() > 0 && (cartoonAdapter.getItemCount() - 1) == curAdapterPos
                            && readHelper.isLastChapter(currentChapterIndex())) {
                        atChapterEnd = true;
                    } else {
                        atChapterEnd = false;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            reader.setInterceptMoveEventListener(new CartoonReaderView.InterceptMoveListener() {
                @Override
                public boolean onInterceptMove(View view, float ox, float oy, float ex, float ey) {
                    // Buy-panel and end-footer controls return true. A ReloadCartoonView returns
                    // the negation of reader.checkTouchSlop for the move start, and every other
                    // view returns false. The result goes back to CartoonReaderView.
                    boolean rv = true;
                    switch (view.getId()) {
                        case R.id.widget_buy_view_auto_cb_layout:
                        case R.id.widget_buy_view_chapter_btn:
                        case R.id.widget_buy_view_for_batch_tv:
                        case R.id.widget_buy_view_for_openvip_tv:
                        case R.id.cartoon_reader_end_recommend_discuss_btn:
                        case R.id.cartoon_reader_end_recommend_back_shelf:
                        case R.id.cartoon_reader_end_recommend_other_like:
                            rv = true;
                            break;

                        default:
                            if (view instanceof ReloadCartoonView) {
                                rv = !reader.checkTouchSlop(ox, oy);
                            } else {
                                rv = false;
                            }
                            break;
                    }
                    return rv;
                }
            });

            reader.setOnTouchCartoonCenterListener(new CartoonReaderView.OnTouchCenterListener() {
                @Override
                public boolean onCenterTap(View view) {
                    CartoonReadingActivity.this.toggleBottomMenu();
                    return true;
                }
            });

            reader.setOnTouchTrendCallback(new CartoonReaderView.OnTouchTrendCallback() {
                @Override
                public boolean onTrendDrag(int direction) {
                    // Only at the end of the last chapter: drag directions 16 or 8, or touch
                    // regions 3 or 4, open the recommendation screen and consume the gesture.
                    if (atChapterEnd && book != null) {
                        int dd = reader.getDragDirection();
                        if (dd == 16 || dd == 8) {
                            startActivity(BookReCommendationActivity.newIntentWithBook(CartoonReadingActivity.this, book));
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public boolean onTrendRegion(int region) {
                    if (atChapterEnd && book != null) {
                        int tr = reader.getTouchRegion();
                        if (tr == 3 || tr == 4) {
                            startActivity(BookReCommendationActivity.newIntentWithBook(CartoonReadingActivity.this, book));
                            return true;
                        }
                    }
                    return false;
                }

            });

            reader.setOnTouchBoundaryListener(new CartoonReaderView.OnTouchBoundaryListener() {
                @Override
                public void onStartBoundary() {
                    // Boundary touches reuse the chapter buttons, so they get the same chapter
                    // change, arrow update and analytics as a tap.
                    chapterPreView.performClick();
                }

                @Override
                public void onEndBoundary() {
                    chapterNextView.performClick();
                }
            });

            chapterProgress.setOnSeekBarChangeListener(this);
            lightProgress.setOnSeekBarChangeListener(this);

            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryReceiver = new CartoonReadingActivity.BatteryReceiver();
            registerReceiver(batteryReceiver, filter);
            try {
                // Before API 19 there is no sticky immersive mode, so when the system UI
                // reappears, message -1 reapplies the flags 600 ms later.
                if (Build.VERSION.SDK_INT < 19) {
                    if (hasNavigationBar(this)) {
                        applyFullScreen();
                        getGlobalView().setOnSystemUiVisibilityChangeListener(
                                new View.OnSystemUiVisibilityChangeListener() {
                                    @Override
                                    public void onSystemUiVisibilityChange(int visibility) {
                                        if (visibility == View.VISIBLE) {
                                            sendEmptyMessageDelayed(-1, 600);
                                        }
                                    }
                                }
                        );
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only while idle. It resamples positions first, then refreshes the seek bar, header,
     * read time and arrows, with the arrows tied to the bottom nav's visibility.
     */
    private void updateStatusAndProgress() {
        if (scrollState == 0) {
            refreshLayoutManagerPositions();
            updateProgressBar();
            updateHeaderStatus();
            accumulateReadTime();
            this.updateChapterArrows(visibilityOf(find(R.id.cartoon_reading_content_bottom_nav),
                    "updateRecyclerViewStatus()_1") == View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing a guide hides it together with the shared root and stores the preference, so
        // it never shows again.
        if (v == guideLayout) {
            guideLayout.setVisibility(View.GONE);
            guideRootTop.setVisibility(View.GONE);
            AppPreferences.markCartoonReadingGuideShowedV2();
        } else if (v == guideStrip) {
            guideStrip.setVisibility(View.GONE);
            guideRootTop.setVisibility(View.GONE);
            AppPreferences.markCartoonReadingGuideShowedStrip();
        } else if (v == oriLayout) {
            oriLayout.setVisibility(View.GONE);
        } else if (v == contentBack) {
            handleBack();
        } else if (v == dirView) {
            menuDrawer.openMenu();
        } else if (v == lightView) {
            boolean vv = visibilityOf(changeLightView, "mAdjustLight") == View.VISIBLE;
            if (vv) {
                this.changeLightView.setVisibility(View.GONE);
                this.changeChapterView.setVisibility(View.VISIBLE);
                this.progressChapterLayout.setVisibility(View.VISIBLE);
            } else {
                this.changeLightView.setVisibility(View.VISIBLE);
                PlatformUtil.onEventWithParam("Read_Tabbar_Click",
                        "亮度调节");
                this.changeChapterView.setVisibility(View.GONE);
                this.progressChapterLayout.setVisibility(View.GONE);
            }
            updateBrightnessStatus();
        } else if (v == readModeLayout) {
            // The paging direction can be switched only in portrait (horizontalRead true); the
            // switch anchors on the last visible item.
            if (horizontalRead) {
                switchPageTurnMode(layoutManager.findLastVisibleItemPosition());
            }
        } else if (v == orientationView) {
            // wasHorizontal keeps the old value for saveReadPosition. The flag is flipped, the
            // orientation requested and the new value persisted.
            wasHorizontal = horizontalRead;
            horizontalRead = !horizontalRead;
            applyScreenOrientation();
            AppPreferences.setCartoonReaderScreenOrientation(horizontalRead);
            updateOrientationCheck();
        } else if (v == commentView) {
            // The loading animation's background is made transparent before flows that may show
            // it, so the pages stay visible behind it.
            loadingAnim.setBackgroundColor(Color.TRANSPARENT);

            loadChapterListAndBuy();
        } else if (v == moreView) {
            PlatformUtil.onEventWithParam("Read_Nav_Click",
                    "书籍详情" + PlatformUtil.getBookTypeSuffix(book));
            startActivity(BookDetailsActivity.newIntentFromSource(this, book, getClass().getSimpleName()));
            toggleBottomMenu();
        } else if (v == chapterPreView) {
            loadingAnim.setBackgroundColor(Color.TRANSPARENT);
            prevChapter();
            this.updateChapterArrows(true);
            PlatformUtil.onEventWithParam("Read_Schedule_Click",
                    "上一话");
        } else if (v == chapterNextView) {
            loadingAnim.setBackgroundColor(Color.TRANSPARENT);
            nextChapter();
            this.updateChapterArrows(true);
            PlatformUtil.onEventWithParam("Read_Schedule_Click",
                    "下一话");
        } else if (v == reduceLightView || v == plusLightView) {
            //亮度加减按钮不做处理
        } else if (v == endDiscussBtn) {
            if (book == null) {
                return;
            }
            PlatformUtil.onEventWithParam("Read_End_Click", "去书评广场");
            BookClub bookClub = new BookClub(book.getBookID(), book.getBookDesc(), book.getBookTitle(), book.getBookCoverURL(), 0);
            bookClub.setCartoon(book.isCartoonBook());
            startActivity(BookClubSpecialActivity.createCommentIntent(this, bookClub, bookClub.isCartoon()));
        } else if (v == endBackShelf) {
            PlatformUtil.onEventWithParam("Read_End_Click", "返回书架");
            // 跳转到书架页面
            BaseEvent baseEvent = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.BACK_TO_SHELF);
            SupperApplication.getDefaultMessageSender().sendEvent(baseEvent);
            startActivity(MainActivity.createIntentWithTab(this, 0));
            finish();
        } else {
            super.onClick(v);
        }
    }

    /**
     * 刷新相关的位置信息
     */
    private void refreshLayoutManagerPositions() {
        // Samples positions only when idle and only for LinearLayoutManager-based managers.
        // firstVisibleTop takes the top of the last visible view and lastVisibleTop the top of the
        // first, and a view that is not found leaves its old value.
        if (scrollState == 0) {
            RecyclerView.LayoutManager layoutManager = reader.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                curAdapterPos = linearLayoutManager.findLastVisibleItemPosition();
                lastVisiblePos = linearLayoutManager.findFirstVisibleItemPosition();
                View child = linearLayoutManager.findViewByPosition(curAdapterPos);
                if (child != null) {
                    firstVisibleTop = child.getTop();
                }
                child = linearLayoutManager.findViewByPosition(lastVisiblePos);
                if (child != null) {
                    lastVisibleTop = child.getTop();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rv = false;
        // The first back press closes the drawer, then the batch-buy panel, and otherwise runs
        // handleBack; the key is always consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (menuDrawer.isMenuVisible()) {//先判断是否菜单是否可见
                closeMenu();
            } else if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                closeBuyPanel();
            } else {
                handleBack();
            }
            rv = true;
        } else
            rv = super.onKeyDown(keyCode, event);
        return rv;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps seek bar percent to a page of the current chapter. For example, 50 % of 20 pages
        // gives round(10) - 1 = 9, the tenth page; 0 % gives -1, clamped to 0. Repeated identical
        // values are ignored through lastProgress.
        if (seekBar == chapterProgress) {
            if (fromUser) {
                if (lastProgress == progress) {
                    return;
                }
                int cci = currentChapterIndex();
                Object obj = null;
                if (curAdapterPos >= 0) {
                    obj = cartoonAdapter.getItem(curAdapterPos).getData();
                }
                // Chapter-info items have no pages, so dragging over them does nothing.
                if (obj == null || (obj instanceof OnLineChapterInfo)) {
                    return;
                }
                Cartoon cartoon = (Cartoon) obj;
                float f = progress / 100F;
                int pi = Math.round(f * cartoon.getPageSize()) - 1;
                if (pi < 0) {
                    pi = 0;
                } else if (pi >= cartoon.getPageSize()) {
                    pi = cartoon.getPageSize() - 1;
                }

                int curPi = currentPageIndex();
                int pos = -1;

                int itemCount = cartoonAdapter.getItemCount();
                if (itemCount > 0 && curPi >= 0) {
                    // Searches backwards from the current position for the item with the wanted
                    // chapter and page, and stops at the first item outside the chapter.
                    for (int i = curPi; i >= 0 && i < itemCount; ) {
                        int r = matchPagePosition(i, cci, pi);
                        if (r == -1) {
                            break;
                        } else if (r >= 0) {
                            pos = r;
                            break;
                        }
                        i--;
                    }

                    if (pos == -1) {
                        // If the backward pass found nothing, the same search runs forward from
                        // the current position.
                        for (int i = curPi; i >= 0 && i < itemCount; ) {
                            int r = matchPagePosition(i, cci, pi);
                            if (r == -1) {
                                break;
                            } else if (r >= 0) {
                                pos = r;
                                break;
                            }
                            i++;
                        }
                    }

                    if (pos == -1) {
                        ToastUtil.show(this, "cannot found index :" + pi);
                        return;
                    }
                    reader.moveToPosition(pos, 0);
                    updateStatusAndProgress();
                    updateHeaderStatus();
                    // Writes the label from the target page only when the refresh calls left the
                    // text equal to the last label shown.
                    if (progressIndexText.getText().toString().equals(lastIndexText)) {
                        progressIndexText.setText((pi + 1) + " / " + cartoon.getPageSize());
                    }
                    lastProgress = progress;
                    lastIndexText = progressIndexText.getText().toString();
                }
            }
        } else if (seekBar == lightProgress) {
            if (fromUser) {
                // Inverse of the mapping in initFromIntent: alpha = 0.5 - progress * 0.005. For
                // example, progress 60 gives 0.2 and progress 100 gives 0.
                int curPro = Math.max(seekBar.getProgress(), 0);
                float alpha = 0.5F - curPro * 0.005F;
                coverPanel.setAlpha(alpha);
            }
        }
    }

    private StatRecord buildStatRecord(StatActionType action, Object params,
                                        String target) {
        // Every record carries this screen's page type, the parent page, {"book_id": id} as page
        // params, the action name, the params as JSON when given, and the target.
        StatRecord re = StatRecord.getNewInstance();
        re.setPage(StatPageType.man_hua_yu_du.name());
        re.setParentPage(getParentPage());
        re.setPageParams(pageParamsJson());
        re.setAction(action.name());
        if (params != null) {
            re.setActionParams(GsonUtil.getGson().toJson(params));
        }
        re.setTarget(target);
        return re;
    }

    private String currentChapterId() {
        // Any exception, for example while readHelper is still null, is logged and gives null;
        // callers check for null or empty.
        try {
            int ci = currentChapterIndex();
            OnLineChapterInfo oci = readHelper.getOnLineChapterInfo(ci);
            return oci.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String pageParamsJson() {
        String rs = null;
        if (book != null) {
            Map<String, String> params = new HashMap<>();
            params.put("book_id", book.getBookID());
            rs = GsonUtil.getGson().toJson(params);
        }
        return rs;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == chapterProgress) {
            PlatformUtil.onEventWithParam("Read_Schedule_Click",
                    "拖动" + PlatformUtil.getBookTypeSuffix(book));
            updateStatusAndProgress();
            updateHeaderStatus();

            // Same near-end rule as the scroll listener, but strictly less than loadThreshold: lto
            // 5 loads on a scroll stop but not after a drag.
            int count = cartoonAdapter.getItemCount();
            int lto = count - curAdapterPos;
            boolean ln = lto < loadThreshold;
            if (ln) {

                if (hasLoadingNext()) { //正在加载中，不用再发出下一个请求

                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putInt(toLastOffsetKey, lto);
                Object tmp = cartoonAdapter.getItem(count - 1).getData();
                if (tmp instanceof Cartoon) {
                    Cartoon cartoon = (Cartoon) tmp;
                    loadNextCartoonChapter(cartoon, loadFromScroll, bundle);
                } else if (tmp instanceof OnLineChapterInfo) {
                    OnLineChapterInfo oci = (OnLineChapterInfo) tmp;
                    loadNextOnlineChapter(oci, loadFromScroll, bundle);
                }
            }


            // In horizontal mode an idle list gets fling(0, 0), the same call loadReadRecord's
            // onFinally makes after a reload.
            int mo = reader.getManagerOrientation();
            if (mo == RecyclerView.HORIZONTAL && reader.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                reader.fling(0, 0);
            }

        } else if (seekBar == lightProgress) {
            // Brightness is persisted when the drag ends; onDestroy saves it again.
            AppPreferences.setReaderPageLightness(coverPanel.getAlpha());
        }
    }

    /**
     * @param index 要检测条目的位置
     * @param cci   当前的章节索引
     * @param pi    当前的页码索引
     * @return -1 表示该位置不是当前章节的漫画（停止查找）, -2 表示章节相同但页码不同（继续查找）, 否则为找到的位置
     */
    private int matchPagePosition(int index, int cci, int pi) {
        // Chapter-info items also return -1, so page searches stop at them.
        Object tmp = cartoonAdapter.getItem(index).getData();
        int rs = -2;
        if (!(tmp instanceof Cartoon)) {
            rs = -1;
        } else {
            Cartoon cartoon = (Cartoon) tmp;
            if (cartoon.getChapterIndex() != cci) {
                rs = -1;
            } else if (cartoon.getPageIndex() != pi) {
                rs = -2;
            } else {
                rs = index;
            }
        }
        return rs;
    }

    /**
     * Writes the system brightness, reads it back and applies it to the window only when the value
     * read is between 1 and 255. For example, 128 gives screenBrightness 128 / 255 ≈ 0.50.
     */
    private void setBrightness(int rate) {
        android.provider.Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, rate);
        int tmpInt = android.provider.Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        if (tmpInt < 1 || tmpInt > 255) {
            return;
        } else {
            wl.screenBrightness = Float.valueOf(tmpInt) / 255;
        }
        getWindow().setAttributes(wl);
    }

    /**
     * Shows either the page within the chapter or the chapter within the book. For example, page
     * index 4 of 20 gives "5 / 20" and 25 %, and a chapter-info item at chapter index 3 of 10
     * gives "4 / 10" and 40 %.
     */
    private void updateProgressBar() {
        int pi = currentPageIndex();
        if (pi >= cartoonAdapter.getItemCount() || pi < 0) {
            return;
        }
        Object tmp = cartoonAdapter.getItem(pi).getData();
        String pil = "";
        int prs = 0;
        if (tmp instanceof Cartoon) {
            Cartoon cartoon = (Cartoon) tmp;
            pil = (cartoon.getPageIndex() + 1) + " / " + cartoon.getPageSize();
            float f = ((cartoon.getPageIndex() + 1) * 100f) / cartoon.getPageSize();
            prs = Math.round(f);
        } else if (tmp instanceof OnLineChapterInfo) {
            int cci = currentChapterIndex();
            pil = (cci + 1) + " / " + readHelper.getmChapterSize();
            float f = ((cci + 1) * 100f) / readHelper.getmChapterSize();
            prs = Math.round(f);
        }

        chapterProgress.setProgress(prs);
        progressIndexText.setText(pil);
    }

    /**
     * Resamples positions, clamps curAdapterPos to the last item and reads the chapter from that
     * item. With no position it uses the read record, and without readHelper it returns -1.
     */
    private int currentChapterIndex() {
        int rv = -1;
        if (readHelper != null) {
            refreshLayoutManagerPositions();
            if (curAdapterPos >= 0) {
                if (curAdapterPos >= cartoonAdapter.getItemCount()) {
                    curAdapterPos = cartoonAdapter.getItemCount() - 1;
                }
                Object obj = cartoonAdapter.getItem(curAdapterPos).getData();
                if (obj instanceof OnLineChapterInfo) {
                    rv = readHelper.getChapterIndex((OnLineChapterInfo) obj);
                } else if (obj instanceof Cartoon) {
                    rv = ((Cartoon) obj).getChapterIndex();
                }
            } else {
                rv = readHelper.getReaderRecord().getChapterIndex();
            }
        }
        return rv;
    }

    /**
     * Returns the adapter position, not the page within the chapter. With no position it uses the
     * record's page index, and if readHelper is null that lookup throws and -1 is returned.
     */
    private int currentPageIndex() {
        int rv = -1;
        try {
            if (curAdapterPos >= 0) {
                rv = curAdapterPos;
            } else {
                rv = readHelper.getReaderRecord().getPageIndex();
            }
        } catch (Exception e) {

        }
        return rv;
    }

    /**
     * Changing chapters rebuilds the list through openChapter and loadReadRecord, starting at page
     * 0, instead of scrolling to already loaded pages.
     */
    private void nextChapter() {
        int ch = currentChapterIndex();
        if (readHelper != null) {
            if (readHelper.isLastChapter(ch)) {
                ToastUtil.show(this, "当前已是最后一章");
            } else {
                ch += 1;
                openChapter(ch);
            }
        }
    }

    private void prevChapter() {
        int ch = currentChapterIndex();
        if (readHelper != null) {
            if (readHelper.isFirstChapter(ch)) {
                ToastUtil.show(this, "当前已是第一章");
            } else {
                ch -= 1;
                openChapter(ch);
            }
        }
    }

    /**
     * 打开指定id的章节
     *
     * @param chapterId
     */
    private void openChapter(String chapterId) {
        if (readHelper != null) {
            openChapter(readHelper.getChapterIndex(chapterId));
        }
    }

    /**
     * 直接打开指定章节
     *
     * @param chapterIndex
     */
    private void openChapter(int chapterIndex) {
        // Builds a fresh record at page 0 of the chapter and reloads with the loading animation
        // shown.
        ReadRecord record = new ReadRecord();
        record.setBookID(book.getBookID());
        record.setPageIndex(0);
        record.setChapterIndex(chapterIndex);
        loadReadRecord(record, true);
    }

    /**
     * 将当前阅读情况中保存数据
     */
    private void saveReadPosition() {
        // Nothing is saved until a position is known and the reader is set up. The record is
        // written from whichever item type is at curAdapterPos, using firstVisibleTop as the
        // offset.
        if (curAdapterPos < 0 || readHelper == null || reader == null || cartoonAdapter == null)
            return;
        try {
            if (curAdapterPos < cartoonAdapter.getItemCount()) {
                Object tmp = cartoonAdapter.getItem(curAdapterPos).getData();
                if (tmp != null) {
                    if (tmp instanceof Cartoon) {
                        Cartoon cartoon = (Cartoon) tmp;
                        readHelper.saveReadRecord(cartoon, firstVisibleTop, wasHorizontal);
                    } else if (tmp instanceof OnLineChapterInfo) {
                        readHelper.saveReadRecord((OnLineChapterInfo) tmp, firstVisibleTop);
                    }
                }
            }
            // The shelf read-record event is sent once per activity instance, with the launch's
            // "book_index" or -1.
            int bi = getIntent().getIntExtra("book_index", -1);
            if (bookIndexSent == 0) {
                BookShelfFragment.sendReadRecordEvent(book.getBookID(), bi, this);
                bookIndexSent++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNextOnlineChapter(OnLineChapterInfo oci, final int from, final Bundle bundle) {
        // Marks the bottom refresh as complete before any branch, whatever the outcome below.
        reader.refreshBootomComplete();
        boolean lc = readHelper.isLastChapter(oci);
        if (lc) {
            if (from == loadFromEnd) {
                reader.refreshBootomComplete();
            }
            return;
        }

        // The next chapter is found by index, not by id. When canLoadSuccess is not STATE_OK, a
        // chapter-info item is appended instead of pages.
        int nci = readHelper.getChapterIndex(oci) + 1;

        final OnLineChapterInfo noci = readHelper
                .getOnLineChapterInfo(nci);

        int clr = readHelper.canLoadSuccess(nci);

        if (clr == DownloadOnLineFreeBookTask.STATE_OK) {
            readHelper.loadChapterContentAsync(noci.getId(),
                    new LoadMoreCallback(ORIENTATION.NEXT, from, bundle));
        } else {

            if (from == loadFromEnd) {
                reader.refreshBootomComplete();
            }
            cartoonAdapter.addItem(noci, null);
            cartoonAdapter.notifyItemInserted(cartoonAdapter.getItemCount());
        }
    }

    /**
     * Continues after a page item. Books sold only as a whole go to the buy flow when the next
     * chapter cannot load. Other books first reuse pages already cached in readHelper's map, then
     * load content asynchronously, and only then fall back to appending a chapter-info item.
     */
    private void loadNextCartoonChapter(Cartoon cartoon, int from, final Bundle bundle) {

        if (readHelper.isLastChapter(cartoon)) {
            if (from == loadFromEnd) {
                reader.refreshBootomComplete();
            }
            return;
        }

        if (readHelper.isLastChapter(cartoon)) {
            if (from == loadFromEnd) {
                reader.refreshBootomComplete();
            }
            return;
        }

        int nci = cartoon.getChapterIndex() + 1;
        boolean allBuy = getBook().isNeedBuyAll();
        if (allBuy) {
            int clr = readHelper.canLoadSuccess(nci);
            if (clr != DownloadOnLineFreeBookTask.STATE_OK) {
                if (from == loadFromEnd) {
                    reader.refreshBootomComplete();
                }
                // A whole-book purchase is needed: the chapter list is fetched and the whole-book
                // buy panel opened.
                loadChapterListAndBuy();
            } else {
                try {

                    String chapterId = readHelper.getOnLineChapterInfo(nci).getId();
                    readHelper.loadChapterContentAsync(chapterId,
                            new LoadMoreCallback(ORIENTATION.NEXT, from, bundle));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            String chapterId = readHelper.getOnLineChapterInfo(nci).getId();
            // Cached pages are appended at once, with no async load and no change to the loading
            // counter.
            List<Cartoon> cartoonList = readHelper.getCartoonListFromMap(chapterId);
            if (cartoonList != null && cartoonList.size() > 0) {
                int start = cartoonAdapter.getItemCount();
                for (Cartoon ct : cartoonList) {
                    cartoonAdapter.addItem(ct, null);
                }
                cartoonAdapter.notifyItemRangeInserted(start, cartoonList.size());
                if (from == loadFromEnd) {
                    reader.refreshBootomComplete();
                }
            } else {
                int clr = readHelper.canLoadSuccess(nci);
                if (clr == DownloadOnLineFreeBookTask.STATE_OK) {
                    try {
                        readHelper.loadChapterContentAsync(chapterId,
                                new LoadMoreCallback(ORIENTATION.NEXT, from, bundle));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (from == loadFromEnd) {
                        reader.refreshBootomComplete();
                    }
                    OnLineChapterInfo nextOci = readHelper.getOnLineChapterInfo(cartoon.getChapterIndex() + 1);
                    cartoonAdapter.addItem(nextOci, null);
                    cartoonAdapter.notifyItemInserted(cartoonAdapter.getItemCount());
                }
            }
        }
    }

    /**
     * 缓存前章节
     *
     * @param from
     * @param bundle
     */
    private void loadPrevChapter(int from, Bundle bundle) {

        // Looks at the first adapter item. Unless it is the first chapter, it loads the previous
        // chapter's pages through LoadMoreCallback, or puts the chapter's info item at position 0
        // when it cannot load.
        if (readHelper == null) {
            return;
        }

        if (hasLoadingPrev()) {
            return;
        }

        int count = cartoonAdapter.getItemCount();
        if (count <= 0)
            return;
        Object obj = cartoonAdapter.getItem(0).getData();

        if (obj instanceof Cartoon) {
            Cartoon cartoon = (Cartoon) obj;
            boolean isFirst = readHelper.isFirstChapter(cartoon);
            if (isFirst) {
                return;
            }

            int pci = cartoon.getChapterIndex() - 1;
            OnLineChapterInfo poci = readHelper.getOnLineChapterInfo(pci);
            int chr = readHelper.canLoadSuccess(pci);
            if (chr == DownloadOnLineFreeBookTask.STATE_OK) {
                LogUtil.e(tag, "handLoadTop(1-a),from=" + from + ",title=" + poci.getName());
                readHelper.loadChapterContentAsync(poci.getId(),
                        new LoadMoreCallback(ORIENTATION.PRE, from, bundle));
            } else {
                LogUtil.e(tag, "handLoadTop(1-b),from=" + from + ",title=" + poci.getName());
                cartoonAdapter.addItem(0, poci, null);
                cartoonAdapter.notifyItemRangeInserted(0, 1);
            }

        } else if (obj instanceof OnLineChapterInfo) {
            try {
                OnLineChapterInfo oci = (OnLineChapterInfo) obj;
                boolean isFirst = readHelper.isFirstChapter(oci);

                if (isFirst) {
                    return;
                }
                int pci = readHelper.getChapterIndex(oci) - 1;

                OnLineChapterInfo poci = readHelper.getOnLineChapterInfo(pci);
                int chr = readHelper.canLoadSuccess(pci);
                if (chr == DownloadOnLineFreeBookTask.STATE_OK) {
                    LogUtil.e(tag, "handLoadTop(2-a),from=" + from + ",title=" + poci.getName());
                    readHelper.loadChapterContentAsync(poci.getId(),
                            new LoadMoreCallback(ORIENTATION.PRE, from, bundle));
                } else {
                    LogUtil.e(tag, "handLoadTop(2-b),from=" + from + ",title=" + poci.getName());
                    cartoonAdapter.addItem(0, poci, null);
                    cartoonAdapter.notifyItemRangeInserted(0, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected AlertDialog showProgressDialog(String title) {
        // Shows the looping loading animation instead of a dialog and always returns null, so
        // callers must not use the returned dialog.
        if (loadingAnim != null) {
            if (loadingAnim.getVisibility() != View.VISIBLE) {
                loadingAnim.setVisibility(View.VISIBLE);
                ((AnimationDrawable) loadingAnim.getDrawable()).start();
            }
        }
        return null;
    }

    @Override
    protected void closeProgressDialog() {
        if (loadingAnim != null) {
            if (loadingAnim.getVisibility() == View.VISIBLE) {
                loadingAnim.setVisibility(View.GONE);
                ((AnimationDrawable) loadingAnim.getDrawable()).stop();
            }
        }
    }

    /**
     * 按照阅读记录，进入阅读页面
     *
     * @param record readRecord 可能为空
     */
    private void loadReadRecord(ReadRecord record, final boolean showProgress) {
        // Every full reload goes through here: the task yields a CartoonReadHelper, the adapter is
        // rebuilt with one chapter's pages and the list moves to the recorded page and offset. A
        // null record lets the task pick the position, or use "start_chapter_id".
        CartoonReadTask readTask = new CartoonReadTask(this, book, record) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (showProgress) {
                    showProgressDialog("");
                }
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                CartoonReadHelper chp = (CartoonReadHelper) o;
                handleSuccess(chp);
            }

            protected void handleSuccess(CartoonReadHelper chp) throws Exception {
                super.onSuccess(chp);
                // The helper and the list are replaced together, and clearItems runs before any
                // additions so pages from the old chapter never mix in.
                readHelper = chp;
                cartoonAdapter.clearItems();
                List<Cartoon> ctList = readHelper.getCartoonListFromMap();
                if (ctList == null || ctList.size() == 0) {
                    ToastUtil.show(getContext(), "cartoons is empty");
                } else {
                    CartoonReadingActivity.this.updateChapterList(getChapterInfos());
                    for (Cartoon ct : ctList) {
                        cartoonAdapter.addItem(ct, null);
                    }
                    ReadRecord readRecord = readHelper.getReaderRecord();
                    int dy = readRecord.getDy();

                    // Out-of-range page indexes are clamped for the size lookup; for example,
                    // index 25 in a 20-page chapter uses page 19.
                    Cartoon cartoon = ctList.get(readRecord.getPageIndex() >= ctList.size()
                            ? ctList.size() - 1 : readRecord.getPageIndex());
                    int dyOfOrientation = readRecord.getDyOfORI();

                    // getDyOfORI() == 1 marks an offset saved in the other orientation. In
                    // portrait such an offset is used as it is and any other is rescaled. In
                    // landscape a flagged offset is rescaled through the vertical-to-horizontal
                    // helpers and any other is used as it is.
                    boolean cropped = (dyOfOrientation == 1);

                    if (horizontalRead) {
                        if (cropped) {
                            dy = readRecord.getDy();
                        } else {
                            float ps1 = CartoonReadHelper.calcScaleOfHorizontal(dy,
                                    cartoon.getWidth(), cartoon.getHeight());
                            float h = CartoonReadHelper.getHeightOfVertical(cartoon.getWidth(), cartoon.getHeight());
                            dy = Math.round(h * ps1);
                        }
                    } else {
                        if (cropped) {
                            float ps1 = CartoonReadHelper.calcScaleOfVertical(dy, cartoon.getWidth(), cartoon.getHeight());
                            float h = CartoonReadHelper.getHeightOfHorizontal(cartoon.getWidth(), cartoon.getHeight());
                            dy = Math.round(h * ps1);
                        } else {
                            dy = readRecord.getDy();
                        }
                    }
                    reader.moveToPosition(readRecord.getPageIndex(), dy);
                    curAdapterPos = readRecord.getPageIndex();
                    // Starting the read-time clock here means time is counted only once pages are
                    // on screen.
                    lastReadStamp.set(System.currentTimeMillis());
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A missing connection or a network-type exception shows an error dialog, and
                // closing it finishes the activity.
                if (!NetworkUtil.isAvailable(SupperApplication.getAppContext())
                        || e instanceof UnknownHostException
                        || e instanceof SocketTimeoutException
                        || e instanceof ConnectException
                        || e instanceof ConnectTimeoutException
                        || e instanceof NetworkInvalableException
                        ) {
                    SupperActivity.showConfirmDialog(CartoonReadingActivity.this,
                            "错误提示",
                            "网络不好,请检查网络设置\n重新获取",
                            "关闭",
                            new ProxyOnDismissListener.DialogCloseCallBack() {
                                @Override
                                public void onDismiss(Context context, Bundle bundle) {
                                    CartoonReadingActivity.this.finish();
                                }
                            },
                            null);
                } else {
                    // For other failures the task's helper is still used. If the recorded chapter
                    // is in the STATE_OTHER or STATE_NETWORK_ERROR state, an error dialog closes
                    // the reader; any other state apart from STATE_OK puts that chapter's info
                    // item in the list.
                    readHelper = getReadHelper();
                    cartoonAdapter.clearItems();
                    CartoonReadingActivity.this.updateChapterList(getChapterInfos());
                    ReadRecord readRecord = readHelper.getReaderRecord();
                    int cans = readHelper.canLoadSuccess(readRecord.getChapterIndex());
                    if (cans == DownloadOnLineFreeBookTask.STATE_OTHER || cans == DownloadOnLineFreeBookTask.STATE_NETWORK_ERROR) {
                        SupperActivity.showConfirmDialog(CartoonReadingActivity.this,
                                "错误提示",
                                getErrorMessage(e),
                                "关闭",
                                new ProxyOnDismissListener.DialogCloseCallBack() {
                                    @Override
                                    public void onDismiss(Context context, Bundle bundle) {
                                        CartoonReadingActivity.this.finish();
                                    }
                                },
                                null);
                    } else {
                        if (cans != DownloadOnLineFreeBookTask.STATE_OK) {
                            int ci = readRecord.getChapterIndex();
                            for (int i = ci, j = ci + 1; i < j; i++) {
                                OnLineChapterInfo oci = readHelper.getOnLineChapterInfo(i);
                                if (i == ci) {
                                    cartoonAdapter.addItem(oci, null);
                                } else {
                                    if (readHelper.canLoadSuccess(i) == DownloadOnLineFreeBookTask.STATE_OK) {
                                        readHelper.loadChapterContentAsync(oci.getId(),
                                                new LoadMoreCallback(ORIENTATION.NEXT, loadFromTask, null));
                                    } else {
                                        cartoonAdapter.addItem(oci, null);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The adapter is notified only when the list is idle and no layout is running.
                // Otherwise message 1 retries after 300 ms, and executeMessage keeps retrying
                // every 500 ms until the list is idle.
                if (cartoonAdapter != null) {
                    try {
                        if (isScrollIdle()) {
                            notifyAdapterChanged();
                            int mo = layoutManager.getOrientation();
                            if (mo == RecyclerView.HORIZONTAL) {
                                reader.fling(0, 0);
                            }
                        } else {
                            sendEmptyMessageDelayed(1, 300);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Skipped once the activity has marked itself destroyed; the shelf check runs only
                // once per intent because of bookDbChecked.
                if (!isSelfDestoryed()) {
                    if (endRecommendView != null && reader != null) {
                        reader.removeFooterView(endRecommendView);
                    }
                    try {
                        closeProgressDialog();
                        updateProgressBar();
                        updateHeaderStatus();
                        updateReadModeCheck();
                        updateOrientationCheck();
                        checkBookInDb(book.getBookID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        String startChapterId = getIntent().getStringExtra("start_chapter_id");
        if (record == null && StringUtil.isNotEmpty(startChapterId)) {
            readTask.setStartChapterId(startChapterId);
        }
        readTask.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        super.onItemClick(adapterView, view, i, l);
    }

    @Override
    public void executeEvent(final BaseEvent event) {
        super.executeEvent(event);

        // After user info changes, for example after a recharge, coins are synced. The last
        // interrupted purchase is then replayed according to lastBuyType, in onFinally, so it
        // happens even when the sync fails.
        if (event.getWhat() == SettingService.USER_INFO_UPDATED) {
            postRunOnUi(new UITask(this) {
                @Override
                public void run() {

                    try {
                        refreshUserInfo();
                        closeBuyPanel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    User u = AppPreferences.getUser();
                    if (u != null) {
                        UserCoinSyncTask usdt = new UserCoinSyncTask(getContext(), u.getUserID()) {
                            @Override
                            protected void onPreExecute() throws Exception {
                                super.onPreExecute();
                            }

                            @Override
                            protected void onFinally() throws RuntimeException {
                                super.onFinally();
                                if (CartoonReadingActivity.this.lastBuyType == LastBuyType.zenben_buy) {
                                    CartoonReadingActivity.this.buyWholeBook(book, loadPayTypes());
                                } else if (CartoonReadingActivity.this.lastBuyType == LastBuyType.batch_buy) {
                                    CartoonReadingActivity.this.retryBatchBuy(CartoonReadingActivity.this.selectedItem);
                                } else if (CartoonReadingActivity.this.lastBuyType == LastBuyType.signle_buy) {
                                    CartoonReadingActivity.this.buyChapter(pendingChapterInfo, pendingBundle);
                                }
                            }
                        };
                        usdt.execute();
                    }
                }
            });
        } else if (event.getWhat() == SettingService.DOWNLOAD_TASK_COUNT) {
            // The event data is the number of download tasks as text. The total is set, the done
            // count reset, and this activity registers as a task watcher.
            int taskSize = Integer.parseInt(event.getData().toString());
            downloadTotal.set(taskSize);
            downloadDone.set(0);
            logDownloadStatus("executeEvent()");
            refreshDownloadStatus();
            TaskService.addWatcher(CartoonReadingActivity.this, CartoonReadingActivity.this);//增加监听
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = AppPreferences.getUser();
        // Coins are refreshed on every resume when a user id exists, so a return from recharge or
        // VIP screens shows new balances.
        if (user != null && StringUtil.isNotEmpty(user.getUserID())) {
            refreshUserCoin(user.getUserID());
        }
    }

    private void logDownloadStatus(String from) {
        LogUtil.e(tag, "totalDownloadCount="
                + downloadTotal.get() + ",complete="
                + downloadDone.get() + ",from=" + from);
    }

    @Override
    protected void onBatchLoaded(final Book book, final List<OnLineChapterInfo> ocList) {
        super.onBatchLoaded(book, ocList);
        // After a batch load the reader is rebuilt at the current position, so newly available
        // chapters replace their info items.
        if (this.book != null) {
            ReadRecord rs = buildReadRecord();
            loadReadRecord(rs, true);
        }
    }

    /**
     * Record of the current position, or null when nothing is loaded. A page item keeps its
     * chapter, page and firstVisibleTop as offset; a chapter-info item maps to page 0, offset 0 of
     * that chapter.
     */
    private ReadRecord buildReadRecord() {
        ReadRecord rs = null;
        if (readHelper != null) {
            refreshLayoutManagerPositions();
            if (curAdapterPos >= 0) {
                if (curAdapterPos >= cartoonAdapter.getItemCount()) {
                    curAdapterPos = cartoonAdapter.getItemCount() - 1;
                }
                Object obj = cartoonAdapter.getItem(curAdapterPos).getData();
                if (obj instanceof OnLineChapterInfo) {
                    OnLineChapterInfo oci = (OnLineChapterInfo) obj;
                    int ci = readHelper.getChapterIndex(oci);
                    rs = new ReadRecord();
                    rs.setBookID(book.getBookID());
                    rs.setChapterIndex(ci);
                    rs.setPageIndex(0);
                    rs.setDy(0);
                } else if (obj instanceof Cartoon) {
                    Cartoon cartoon = (Cartoon) obj;
                    rs = new ReadRecord();
                    rs.setBookID(book.getBookID());
                    rs.setChapterIndex(cartoon.getChapterIndex());
                    rs.setPageIndex(cartoon.getPageIndex());
                    rs.setDy(firstVisibleTop);
                }
            }
        }
        return rs;
    }

    @Override
    public int getCurrentChapterIndex() {
        // Chapter index for the buy flow comes from loadPayTypes, which this class overrides to
        // report the chapter on screen.
        return book == null ? 0 : loadPayTypes().getChapterIndex();
    }

    @Override
    public OnLineChapterInfo getChapterInfo(int index) {
        OnLineChapterInfo oci = null;
        // Only online books have chapter info, and without a loaded list the result is null.
        if (book.getBookType() != Book.BookType.ONLINE) {
            return oci;
        }

        if (chapterInfos == null || chapterInfos.size() == 0) {
            return oci;
        }

        // The index is clamped into range: with 10 chapters, 12 becomes 9 and -3 becomes 0.
        if (index >= chapterInfos.size()) {
            index = chapterInfos.size() - 1;
        }
        if (index < 0)
            index = 0;
        oci = chapterInfos.get(index).getOnLineChapterInfo();

        return oci;
    }

    @Override
    public Book getBook() {
        return book;
    }

    @Override
    public int getChapterCount() {
        return chapterInfos == null ? 0 : chapterInfos.size();
    }

    /**
     * Fetches a fresh chapter list for online books with the loading animation shown. It then
     * opens the whole-book panel for books sold only whole, and the batch panel for all other
     * books.
     */
    private void loadChapterListAndBuy() {
        if (book == null) return;
        if (book.getBookType() != Book.BookType.ONLINE) {
            return;
        }
        ChapterListTask task = new ChapterListTask(this, book, false) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            @Override
            protected void onSuccess(ArrayList<ChapterInfo> obj) throws Exception {
                ArrayList<ChapterInfo> list = obj;
                handleSuccess(list);
            }

            protected void handleSuccess(final ArrayList<ChapterInfo> list) throws Exception {
                super.onSuccess(list);
                CartoonReadingActivity.this.updateChapterList(list);
                if (book.isNeedBuyAll()) {
                    CartoonReadingActivity.this.showWholeBookBuy(book);
                } else {
                    CartoonReadingActivity.this.showBatchBuy();
                }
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
     * Keeps the chapter and bundle so the USER_INFO_UPDATED handler can replay the purchase after
     * recharge. Coins and coupons are summed against the price: for example, 30 coins plus 10
     * coupons against 50 is short, so the recharge screen opens.
     */
    private void buyChapter(OnLineChapterInfo oci, Bundle bundle) {
        pendingChapterInfo = oci;
        pendingBundle = bundle;
        PayDescInfo payDescInfo = PayDescInfo.getInstance(getBook(), oci.getCoin());
        String chapterId = oci.getId();
        int payCoin = payDescInfo.getNeedPayCoin();
        //校验网络状态
        if (!NetworkUtil.isAvailable(this)) {
            showNetWorkDialog("提示", "网络已断开,请设置网络");
            return;
        }
        boolean isLackUserCoin = false;
        if (payCoin > 0) {
            User user = AppPreferences.getUser();
            int a1 = 0;
            if (user != null) {
                int coin = (int) user.getAndroidGoldNum();
                int coupon = user.getCoupon();
                a1 = coin + coupon;
            }
            isLackUserCoin = a1 < payCoin;
        }

        if (isLackUserCoin) {
            lastBuyChapterId = chapterId;
            setLastBuyType(LastBuyType.signle_buy);
            setRechargeInfo(payDescInfo.getNeedPayCoin(), 1);
            if (visibilityOf(batchBuyLayout, "processBuy") == View.VISIBLE) {
                closeBuyPanel();
            }
            showRecharge();
        } else {
            if (payCoin > 0) {
                updateBuyState(false, false);
            } else {
                updateBuyState(false, false);
            }
            // The bundle must be non-null and carry "is_checked", the auto-buy choice saved after
            // a successful purchase.
            boolean checked = bundle.getBoolean("is_checked");
            startChapterBuy(chapterId, checked);
        }
    }

    private void startChapterBuy(final String chapterId, final boolean isChecked) {
        ChapterBuyTask task = new ChapterBuyTask(CartoonReadingActivity.this, getBook(), chapterId) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                CartoonReadingActivity.this.showProgressDialog("");
            }

            @Override
            protected void onSuccess(Object obj) throws Exception {
                OnLineBuyResult rs = (OnLineBuyResult) obj;
                if (rs != null) {
                    // The bought chapter is found by the task's chapter id, and the reader reloads
                    // at page 0 of it without the loading animation. A new record is made when
                    // nothing was on screen.
                    int oci2 = readHelper.getChapterIndex(getChapterId());
                    OnLineChapterInfo oci = readHelper.getOnLineChapterInfo(oci2);
                    ToastUtil.show(CartoonReadingActivity.this.getApplicationContext(), oci.getName() + "购买成功!");
                    CartoonReadingActivity.this.refreshUserCoin(getUserId());
                    PathUtil.setAutoBuy(CartoonReadingActivity.this.getBook().getBookID(), isChecked);
                    ReadRecord rs2 = buildReadRecord();
                    if (rs2 == null) {
                        rs2 = new ReadRecord();
                        rs2.setBookID(book.getBookID());
                    }
                    rs2.setDy(0);
                    rs2.setChapterIndex(oci2);
                    rs2.setPageIndex(0);
                    loadReadRecord(rs2, false);

                    CartoonReadingActivity.this.saveBookToShelf(false);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                CartoonReadingActivity.this.closeProgressDialog();
                // A cancelled purchase is silent. Too few coins leads to the same recharge flow as
                // buyChapter, and other errors are left to the task's default handling.
                if (e instanceof OperationCanceledException) {
                    return;
                }
                if (e instanceof GoldCoinTooLittleException) {
                    CartoonReadingActivity.this.lastBuyChapterId = getChapterId();
                    CartoonReadingActivity.this.setLastBuyType(LastBuyType.signle_buy);
                    CartoonReadingActivity.this.setRechargeInfo(getPayNum(), 1);
                    if (visibilityOf(batchBuyLayout, "startBuy") == View.VISIBLE) {
                        CartoonReadingActivity.this.closeBuyPanel();
                    }
                    CartoonReadingActivity.this.showRecharge();
                    return;
                }
                super.onException(e);
            }
        };
        task.execute();
    }

    @Override
    protected ReadRecord loadPayTypes() {
        // The super record's chapter index is replaced with the chapter on screen, so pay
        // descriptions refer to what the user sees.
        ReadRecord rs = super.loadPayTypes();
        if (rs != null) {
            rs.setChapterIndex(currentChapterIndex());
        }
        return rs;
    }

    @Override
    public void onOpenVip(OnLineChapterInfo oci) {
        // The VIP screen opens for the chapter of the tapped item; its result comes back through
        // onActivityResult under vipRequestCode.
        startActivityForResult(OpenVipActivity.createSingleBuyIntentAtChapter(this,
                readHelper.getChapterIndex(oci), "单章购买_漫画"), vipRequestCode);
    }

    @Override
    public void onBatchDownload(OnLineChapterInfo oci) {
        showBatchBuy();
    }

    @Override
    public void onSingleBuy(View v, OnLineChapterInfo oci, Bundle bundle) {
        buyChapter(oci, bundle);
    }

    @Override
    public void onBatchItemBuy(View v, BatchBuyItem bbi) {
        batchBuy(bbi.getCount(), bbi.getStartIndex());
    }

    @Override
    public void onAutoBuyChanged(boolean check) {
        // The per-book auto-buy flag is stored at once. The toast shows only in debug mode, and
        // the analytics event is always sent.
        PathUtil.setAutoBuy(getBook().getBookID(), check);
        String chs;
        if (check) {
            chs = "自动购买" + "开启";
        } else {
            chs = "自动购买" + "关闭";
        }
        if (AppContast.isDebugModel()) {
            ToastUtil.show(this, chs);
        }
        PlatformUtil.onEventWithParam("Read_Setting_Used",
                chs + PlatformUtil.getBookTypeSuffix(book));
    }

    @Override
    public void onRefresh() {
        // Fetches an invite URL and opens the share screen with it.
        InviteUrlTask iut = new InviteUrlTask(this) {
            @Override
            protected void onSuccess(String o) throws Exception {
                String shareUrl = o;
                handleSuccess(shareUrl);
            }

            protected void handleSuccess(String shareUrl) throws Exception {
                super.onSuccess(shareUrl);
                CartoonReadingActivity.this
                        .startActivity(TaskCenterInvitationShareActivity.createIntent(getContext(),
                                shareUrl));
            }

        };

        iut.execute();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == vipRequestCode) {
            checkVipAfterResult();
        }
    }

    private void checkVipAfterResult() {
        UserIdCheckTask task = new UserIdCheckTask(this) {
            @Override
            protected void onSuccess(Void o) throws Exception {
                handleSuccess(o);
            }

            protected void handleSuccess(Void aVoid) throws Exception {
                super.onSuccess(aVoid);
                VipInfo vipInfo = AppPreferences.getVipInfo();
                // Success is reported only when VIP free time is positive and the current book is
                // a VIP book.
                if (vipInfo != null
                        && vipInfo.getVipFreeTime() > 0 && book != null && book.isVip()) {
                    ToastUtil.show(SupperApplication.getAppContext(), "VIP开通成功！");
                }
            }
        };
        task.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void incLoadingNext() {
        loadingNextCount.incrementAndGet();
    }

    private void decLoadingNext() {
        loadingNextCount.decrementAndGet();
    }

    private boolean hasLoadingNext() {
        return loadingNextCount.get() > 0;
    }


    private void incLoadingPrev() {
        loadingPrevCount.incrementAndGet();
    }

    private void decLoadingPrev() {
        loadingPrevCount.decrementAndGet();
    }

    private boolean hasLoadingPrev() {
        return loadingPrevCount.get() > 0;
    }

    /**
     * @return true->列表已停止滚动, 否则返回false
     */
    private boolean isScrollIdle() {
        // Both conditions are needed before notifying the adapter, because changing items during a
        // layout pass or a scroll is avoided here.
        return !reader.isComputingLayout() && reader.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    private void notifyAdapterChanged() {
        if (cartoonAdapter != null) {
            cartoonAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        // Message codes: 1 retries the adapter refresh until idle, -1 reapplies full-screen flags,
        // 2 hides the download status and resets both counts, and 3 fades out the page-direction
        // tip over 1000 ms and then hides it.
        if (msg.what == 1) {
            if (isScrollIdle()) {
                notifyAdapterChanged();
            } else {
                sendEmptyMessageDelayed(1, 500);
            }
        } else if (msg.what == -1) {
            applyFullScreen();
        } else if (msg.what == 2) {
            downloadLayout.setVisibility(View.GONE);
            downloadDone.set(0);
            downloadTotal.set(0);
        } else if (msg.what == 3) {
            Animator.AnimatorListener al = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    oriLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            };
            ViewAnimations.fadeOutWithDuration(oriLayout, al, 1000);
        }
    }

    /**
     * Public entry for the chapter menu; an id unknown to readHelper is resolved by
     * getChapterIndex, and nothing happens before readHelper exists.
     */
    public void openChapterById(String chapterId) {
        openChapter(chapterId);
    }

    private void updateHeaderStatus() {
        int cci = currentChapterIndex();
        updateHeader(cci);
    }

    /**
     * The status line is the chapter name followed by "page/size" for a page item. Without
     * readHelper the name falls back to "第n话 " with n = index + 1. For example, page 4 of 12 gives
     * "name 5/12".
     */
    private void updateHeader(int chapterIndex) {
        if (book != null) {
            contentTitle.setText(book.getBookTitle());

            // Any connection other than WIFI is shown as "4G" with a bordered label; without a
            // connection "--" is shown.
            if (NetworkUtil.isAvailable(this)) {
                boolean wifi = NetworkUtil.isWifi(this);
                String net = wifi ? "WIFI" : "4G";
                netModeText.setText(net);
                if (wifi) {
                    netModeLayout.setBackgroundDrawable(null);
                    netModeText.setTextColor(getResources().getColor(R.color.col_646363));
                } else {
                    netModeLayout.setBackgroundResource(R.drawable.sh_layout_border_only_2dp);
                    netModeText.setTextColor(0xFF000000);
                }
            } else {
                netModeLayout.setBackgroundDrawable(null);
                netModeText.setText("--");
                netModeText.setTextColor(getResources().getColor(R.color.col_646363));
            }
            currTimeText.setText(DateUtil.formatDate(System.currentTimeMillis(), "HH:mm"));
            String titleStr = null;
            if (readHelper != null) {
                OnLineChapterInfo oci = readHelper.getOnLineChapterInfo(chapterIndex);
                titleStr = oci.getName() + " ";
            }

            if (StringUtil.isEmpty(titleStr)) {
                titleStr = "第" + (chapterIndex + 1) + "话 ";
            }
            if (curAdapterPos >= 0 && curAdapterPos < cartoonAdapter.getItemCount()) {
                Object tmp = cartoonAdapter.getItem(curAdapterPos).getData();
                if (tmp instanceof Cartoon) {
                    Cartoon cartoon = (Cartoon) tmp;
                    titleStr += (cartoon.getPageIndex() + 1) + "/" + cartoon.getPageSize();
                } else if (tmp instanceof OnLineChapterInfo) {
                    OnLineChapterInfo oci = (OnLineChapterInfo) tmp;
                    // Chapter-info items send a single-chapter PV, once per chapter id (see
                    // reportChapterPv).
                    reportChapterPv(oci);
                }
            }
            // A chapter view stat is stored once per chapter id per activity instance, tracked
            // through reportedStats.
            String chapterId = currentChapterId();
            if (StringUtil.isNotEmpty(chapterId)) {
                boolean canRec = !reportedStats.containsKey(chapterId);
                if (canRec) {
                    StatRecord rec = buildStatRecord(StatActionType.view, null,
                            "章节_content");
                    try {
                        rec.addParamForAction("chapter_id", chapterId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SFHelper.addToDB(rec);
                    reportedStats.put(chapterId, "-");
                }
            }
            currChapterText.setText(titleStr);
        }
    }

    /**
     * Adds the time since the last stamp, capped at readFlushSeconds per call so long idle gaps
     * count as at most 2 minutes. For example, a 5-minute gap adds 120 s, which reaches the
     * threshold, flushes a ReadLog entry and resets the seconds to 0.
     */
    private void accumulateReadTime() {
        if (readHelper != null) {
            synchronized (lastReadStamp) {
                long ls = lastReadStamp.get();
                if (ls > 0) {
                    long now = System.currentTimeMillis();
                    long iv = now - ls;
                    iv = Math.abs(iv);
                    readTimeSeconds += Math.min(((int) (iv / 1000)), readFlushSeconds);
                    readTimeMillis.addAndGet(Math.min(iv, readFlushSeconds * 1000L));
                    String nowStr = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                    if (readTimeSeconds >= readFlushSeconds) {
                        ReadLog.saveReadLog(new ReadTimeItem(book.getBookID(),
                                readTimeSeconds, nowStr), true);
                        readTimeSeconds = 0;
                    }
                    lastReadStamp.set(now);
                }
            }
        }
    }

    @Override
    protected IWatcherCallback getWatcherCallback() {
        return this;
    }

    @Override
    protected int buyFromIndex(int position) {
        // A positive result from super becomes the download total shown in the status bar.
        int rs = super.buyFromIndex(position);
        if (rs > 0) {
            downloadTotal.set(rs);
        }
        return rs;
    }

    /**
     * Shows "done/total" with a state suffix, for example "3/5  (下载中)". Both counts at 0 hide the
     * view. Once done reaches total, message 2 hides the view and resets both counts after 5 s.
     */
    private void refreshDownloadStatus() {
        postRunOnUi(new UITask() {
            @Override
            public void run() {
                int downCount = downloadDone.get();
                int totalCount = downloadTotal.get();
                if (downCount == 0 && totalCount == 0) {
                    downloadLayout.setVisibility(View.GONE);
                    return;
                } else {
                    String text = downCount + "/" + totalCount;
                    if (downCount >= totalCount) {
                        text += "  (下载完成)";
                    } else {
                        text += "  (下载中)";
                    }
                    downloadProTv.setText(text);
                }

                if (visibilityOf(downloadLayout, "updateDownloadStatusInfo()") != View.VISIBLE) {
                    downloadLayout.setVisibility(View.VISIBLE);
                }

                if (downCount >= totalCount) {
                    sendEmptyMessageDelayed(2, 5000);
                }
            }
        });
    }

    public void onDownloadSuccess(String taskId, OnLineChapterInfo oci) {
        if (oci != null) {
            // Ids ending in "_false" and null ids do not count as finished downloads here.
            if (taskId == null || taskId.endsWith("_false")) {
                return;
            }
            downloadDone.incrementAndGet();
            logDownloadStatus("onSuccess(),oci.name=" + oci.getName());
            refreshDownloadStatus();
        }
    }

    @Override
    public void onError(String taskId, Throwable throwable) {
        // Failures count as finished so the counter can still reach the total; ids ending in
        // "_false" are ignored, but a null id is counted here.
        if (taskId == null || !taskId.endsWith("_false")) {
            downloadDone.incrementAndGet();
            logDownloadStatus("onError(),taskId=" + taskId);
            refreshDownloadStatus();
        }
    }

    @Override
    public void onProgressUpdate(String taskId, Task.Progress progress) {

    }

    @Override
    public void onCanceled(String taskId) {

    }

    @Override
    public void onCreated(Task task) {
        // Tracked so getTaskIdList covers tasks created after registration, and the status line is
        // refreshed.
        if (task != null) {
            synchronized (taskIds) {
                taskIds.add(task.getId());
            }
            refreshDownloadStatus();
        }
    }

    @Override
    public void onStatusChanged(String taskId, Task task, Task.Status oldStatus, Task.Status newStatus) {

    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isDisabled() {
        // Reports itself disabled once the activity has marked itself destroyed.
        return isSelfDestoryed();
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.download;
    }

    @Override
    public List<String> getTaskIdList() {
        return taskIds;
    }

    /**
     * Passes the raw "level" extra from each battery broadcast to BatteryView, without scaling it.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                Bundle bund = intent.getExtras();
                int current = bund.getInt("level");// 获得当前电量
                battery.setPower(current);
            }
        }
    }

    /**
     * 加载前后章节内容的回调
     */
    private class LoadMoreCallback implements CartoonReadHelper.ContentCallback {
        /**
         * One instance per async chapter load. It keeps the direction counters balanced (onStart
         * increments, onComplete decrements) and puts the loaded pages into the adapter.
         */
        private final String logTag;
        private final ORIENTATION orientation;
        private final int from;
        private final Bundle bundle;

        public LoadMoreCallback(ORIENTATION orientation, int from, Bundle bundle) {
            logTag = "CallBackForLoadMore";
            this.orientation = orientation;
            this.from = from;
            this.bundle = bundle;
        }

        @Override
        public void onStart(String chapterId) {
            LogUtil.d("CallBackForLoadMore", "onPreExecute(),ori=" + orientation + ",from=" + from + ",cid=" + chapterId);
            if (orientation == ORIENTATION.NEXT) {
                incLoadingNext();
            } else if (orientation == ORIENTATION.PRE) {
                incLoadingPrev();
            }
            // The loading animation shows only for scroll-triggered loads whose saved offset is 0
            // or 1, when the user is already at the end of what is loaded.
            if (from == loadFromScroll && bundle != null) {
                int offset = bundle.getInt(toLastOffsetKey, -1);
                if (offset == 0 || offset == 1) {
                    loadingAnim.setBackgroundColor(Color.TRANSPARENT);
                    showProgressDialog("");
                }
            }
        }

        @Override
        public void onComplete(String chapterId) {
            LogUtil.d("CallBackForLoadMore", "onFinally(),ori=" + orientation + ",from=" + from + ",cid=" + chapterId);
            if (orientation == ORIENTATION.NEXT) {
                decLoadingNext();
            } else if (orientation == ORIENTATION.PRE) {
                decLoadingPrev();
            }
            closeProgressDialog();
        }

        @Override
        public void onSuccess(String chapterId, int chapterIndex, List<Cartoon> cartoons) {
            LogUtil.d("CallBackForLoadMore", "onLoadSuc(),ori=" + orientation + ",from=" + from + ",cid=" + chapterId
                    + ",chapterIndex=" + chapterIndex);
            List<Cartoon> ctList = readHelper.getCartoonListFromMap(chapterId);
            if (ctList != null && ctList.size() != 0) {
                // NEXT appends the chapter's pages from readHelper's map. Only loads not started
                // by scrolling jump to the first new page.
                if (orientation == ORIENTATION.NEXT) {
                    reader.refreshBootomComplete();
                    int start = cartoonAdapter.getItemCount();
                    for (Cartoon ct : ctList) {
                        cartoonAdapter.addItem(ct, null);
                    }
                    cartoonAdapter.notifyItemRangeInserted(start, ctList.size());
                    if (from != loadFromScroll) {
                        reader.moveToPosition(start, 0);
                    }
                } else if (orientation == ORIENTATION.PRE) {
                    // PRE replaces the list with the previous chapter's pages alone and moves near
                    // its end. The target is the last page when the stored browse mode is vertical
                    // and ctList.size() otherwise. The header is then refreshed for that chapter.
                    cartoonAdapter.clearItems();
                    cartoonAdapter.notifyItemRangeRemoved(0, cartoonAdapter.getItemCount());
                    int index = 0;
                    for (Cartoon ct : ctList) {
                        cartoonAdapter.addItem(index, ct, null);
                        index++;
                    }
                    if (AppPreferences.isCartoonReaderBrowseMode()) {
                        cartoonAdapter.notifyDataSetChanged();
                        reader.moveToPosition(ctList.size() - 1, 0);
                    } else {
                        cartoonAdapter.notifyDataSetChanged();
                        reader.moveToPosition(ctList.size(), 0);
                    }
                    curAdapterPos = ctList.size() - 1;
                    updateHeader(chapterIndex);
                }
            } else {
                LogUtil.e("CallBackForLoadMore", "error,ctList.size()=0");
            }
        }

        @Override
        public void onError(String chapterId, int chapterIndex, Throwable throwable) {
            LogUtil.d("CallBackForLoadMore",
                    "onLoadFail(),ori=" + orientation + ",from=" + from + ",cid=" + chapterId + ",chapterIndex="
                            + chapterIndex + ",errMsg=" + ExceptionUtil.getErrorMessage(throwable));
            // A failed next load still refreshes the adapter, deferring until the list is idle.
            if (orientation == ORIENTATION.NEXT) {
                if (isScrollIdle()) {
                    notifyAdapterChanged();
                } else {
                    sendEmptyMessageDelayed(1, 500);
                }
            }
            if (throwable instanceof NetworkInvalableException) {
                // Network failures show a toast only for scroll-triggered loads when at most one
                // item follows the last visible one; other failures always show a toast.
                if (from == loadFromScroll && cartoonAdapter.getItemCount() - curAdapterPos <= 1) {
                    try {
                        OnLineChapterInfo oci = readHelper.getOnLineChapterInfo(chapterIndex);
                        ToastUtil.show(SupperApplication.getAppContext(),
                                oci.getName() + "加载失败，请打开网络后重试");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    OnLineChapterInfo oci = readHelper.getOnLineChapterInfo(chapterIndex);
                    ToastUtil.show(SupperApplication.getAppContext(),
                            oci.getName() + "加载失败，请重试-1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches recommendations for the book and adds them as the end footer; the bottom refresh is
     * marked complete whatever the outcome.
     */
    private void loadEndRecommend(Book book) {
        if (book != null) {
            new BookItemListTask2(this, book.getBookID()) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    List<BookItem> rs = (List<BookItem>) o;
                    handleSuccess(rs);
                }

                protected void handleSuccess(List<BookItem> rs) throws Exception {
                    super.onSuccess(rs);
                    showEndRecommend(rs);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    reader.refreshBootomComplete();
                }


            }.execute();
        }
    }

    /**
     * Fails loudly with the caller tag instead of returning a default, so a missing view is
     * reported with its caller.
     */
    private int visibilityOf(View view, String from) {
        if (view == null)
            throw new RuntimeException("view is null,from=" + from);
        return view.getVisibility();
    }


    /**
     * Chapter ids already counted for the single-chapter PV; cleared in onDestroy.
     */
    private Map<String, String> reportedChapters = new HashMap<>();

    /***
     * 上报单章PV
     */
    private void reportChapterPv(OnLineChapterInfo oci) {
        // Without cartoonAdapter nothing is reported; an id already in the map is not sent again.
        if (oci != null && cartoonAdapter != null) {
            if (!reportedChapters.containsKey(oci.getId())) {
                PlatformUtil.onEventWithParam("Read_Single_PV", "漫画");
                reportedChapters.put(oci.getId(), "-");
            }
        }
    }

    @Override
    protected void startReadBuy(Book book, ReadRecord readRecord) {
        // The analytics event for a whole-book purchase is sent before super starts it.
        PlatformUtil.onEventWithParam("Read_Nav_Click", "全本购买" + PlatformUtil.getBookTypeSuffix(book));
        super.startReadBuy(book, readRecord);
    }

    /**
     * Online books not yet in the local database get a shelf prompt on back. If the shared buy
     * history is not empty, the book is saved with no prompt; otherwise a dialog offers to add it
     * and logs both the view and the click. Any other status, including unknow before
     * checkBookInDb finishes, just finishes.
     */
    private void handleBack() {
        this.setResult(RESULT_OK);
        if (book != null && book.getBookType() == Book.BookType.ONLINE) {
            if (bookDbStatus == BookDBStatus.unexists) {
                if (BookReadingActivityNew.getBuyHistory().size() > 0) {
                    saveBookToShelf(true);
                } else {
                    SupperActivity.showChoiceDialog(this, "提示", "喜欢本书就放入书架吧！",
                            null, new ProxyOnClickListener.DialogCallBack() {
                                @Override
                                public void onOK(Bundle bundle) {
                                    StatRecord rec = buildStatRecord(StatActionType.click, null,
                                            "加入书架_button");
                                    try {
                                        rec.addParamForAction("chapter_id", currentChapterId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    SFHelper.addToDB(rec);
                                    saveBookToShelf(true);
                                }

                                @Override
                                public void onCancel(Bundle bundle) {
                                    closeWithoutAddToShelf();
                                }
                            });
                    StatRecord rec = buildStatRecord(StatActionType.view, null,
                            "加入书架_button");
                    try {
                        rec.addParamForAction("chapter_id", currentChapterId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SFHelper.addToDB(rec);
                }
                return;
            }
        }
        finish();
    }

    @Override
    protected void onGoBack() {
        handleBack();
    }

    /**
     * Starts as unknow; checkBookInDb sets exists or unexists, and only unexists makes handleBack
     * prompt.
     */
    private volatile BookDBStatus bookDbStatus = BookDBStatus.unknow;
    private volatile int bookDbChecked = 0;

    /**
     * Runs at most once per intent: bookDbChecked becomes 1 in onFinally, even when the check
     * fails, and onNewIntent resets it.
     */
    private void checkBookInDb(String bookId) {
        if (bookDbChecked > 0) {
            return;
        }
        PrimaryCategoryCheckTask pcct = new PrimaryCategoryCheckTask(this, bookId) {
            @Override
            protected void onSuccess(Boolean o) throws Exception {
                Boolean ib = o;
                handleSuccess(ib);
            }

            protected void handleSuccess(Boolean ib) throws Exception {
                super.onSuccess(ib);
                if (ib != null && ib) {
                    bookDbStatus = BookDBStatus.exists;
                } else {
                    bookDbStatus = BookDBStatus.unexists;
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                bookDbChecked = 1;
            }
        };
        pcct.execute();
    }

    @Override
    protected void recordLastRead() {
        super.recordLastRead();
        if (book != null) {
            // The last-read book id is stored with the base record.
            AppPreferences.setLastReadBookId(book.getBookID());
        }
    }

    /**
     * 根据书架中的更新状态刷新书籍后再加载阅读记录
     */
    private void loadShelfState() {
        // Chooses how to bring the book up to date before the first load. Both update flags
        // refresh the book and then the chapters; the chapter flag alone refreshes chapters; the
        // date flag alone refreshes the book; no flag loads directly. Each path reaches
        // loadReadRecord(null, true) exactly once.
        if (book != null) {
            boolean cu = BookShelfFragment.hasUpdate(book);
            boolean cu2 = BookShelfFragment.hasUpdateByDate(book);
            if (cu || cu2) {
                if (cu && cu2) {
                    SingleBookTask sbt = new SingleBookTask(this, book.getBookID()) {
                        @Override
                        protected void onFinally() throws RuntimeException {
                            super.onFinally();
                            long cut = BookShelfFragment.getChapterUpdateTime(book.getBookID());
                            refreshChapters(cut);
                        }

                    };
                    sbt.execute();
                } else {
                    if (cu) {
                        long cut = BookShelfFragment.getChapterUpdateTime(book.getBookID());
                        refreshChapters(cut);
                    }
                    if (cu2) {
                        SingleBookTask sbt = new SingleBookTask(this, book.getBookID()) {
                            @Override
                            protected void onFinally() throws RuntimeException {
                                super.onFinally();
                                loadReadRecord(null, true);
                                BookShelfFragment.sendReloadEvent();
                            }

                        };
                        sbt.execute();
                    }
                }
            } else {
                loadReadRecord(null, true);
            }
        }
    }

    /**
     * 更新章节列表后加载阅读记录
     *
     * @param lastUpdateTime
     */
    private void refreshChapters(long lastUpdateTime) {
        // Loads chapters changed since lastUpdateTime. onFinally then loads the reader and tells
        // the shelf to reload, whether or not the update succeeded.
        ChapterListLoadTask clt = new ChapterListLoadTask(this, book, lastUpdateTime) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                List<OnLineChapterInfo> list = (List<OnLineChapterInfo>) o;
                handleSuccess(list);
            }

            protected void handleSuccess(List<OnLineChapterInfo> list) throws Exception {
                super.onSuccess(list);
                LogUtil.e(tag, "章节更新成功！");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadReadRecord(null, true);
                BookShelfFragment.sendReloadEvent();
            }
        };
        clt.execute();
    }

    /**
     * In portrait only, shows the hint for the current paging direction: vertical paging shows the
     * vertical hint and horizontal paging shows the horizontal one. It fades in over 500 ms, and
     * message 3 fades it out 1.5 s later.
     */
    private void showGuideTip() {
        if (horizontalRead) {
            try {
                if (!isStripOnly() && !pageTurnVertical) {
                    rollOriVertical.setVisibility(View.GONE);
                    rollOriHor.setVisibility(View.VISIBLE);
                } else {
                    if (pageTurnVertical) {
                        rollOriVertical.setVisibility(View.VISIBLE);
                        rollOriHor.setVisibility(View.GONE);
                    } else {
                        rollOriVertical.setVisibility(View.GONE);
                        rollOriHor.setVisibility(View.VISIBLE);
                    }
                }
                if (oriLayout.getVisibility() != View.VISIBLE) {
                    oriLayout.setVisibility(View.VISIBLE);
                }
                ViewAnimations.fadeInWithDuration(oriLayout, (Animator.AnimatorListener) null, 500);
                sendEmptyMessageDelayed(3, 1500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示免费toast
     */
    private void showFreeToast() {
        // During a global free period, a long centered toast shows the free-time text from User.
        if (User.hasGlobalFree()) {
            //显示免费提示
            View tvView = LayoutInflater.from(this).inflate(R.layout.toast_book_reading, null);
            TextView timeTv = (TextView) tvView.findViewById(R.id.toast_book_reading_tv);
            timeTv.setText("全场免费\n" + User.getFreeTimeOnGlobalFree());
            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(tvView);
            toast.show();
        }
    }

}
