/*
 * Runs the bookshelf tab inside MainActivity. GroupBooksTask loads the groups and the books of the
 * open group, BookSortTask sorts the cached books by the saved sort type, and fillAdapter rebuilds
 * BookShelfAdapter with groups (root group only) followed by books. Above the list sit a header
 * with the last-read book, a daily recommendation and a cover recommendation, plus an optional
 * banner that can alternate between an image panel and a coupon panel. Clicks, long presses and
 * popups start edit mode, group creation, moving, deletion, import and WiFi upload, and these
 * paths end by reloading the current group. Other components ask for refreshes through BaseEvent
 * messages handled in executeEvent, and the shared loadingGroups flag keeps group loads from
 * overlapping.
 */
package com.pelverix.fragment;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.BookShelfRecommendActivity;
import com.pelverix.activity.CartoonReadingActivity;
import com.pelverix.activity.CartoonReadingH5Activity;
import com.pelverix.activity.DataLineUploadActivity;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.activity.FreeLimitActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.PDFBrowseActivity;
import com.pelverix.activity.ShareHelper;
import com.pelverix.activity.SignDetailActivity;
import com.pelverix.activity.UserCloudBookShelfCategoryActivity;
import com.pelverix.adapter.BookGroupListAdapter;
import com.pelverix.adapter.BookShelfAdapter;
import com.pelverix.audio.AudioPlayActivity;
import com.pelverix.base.BaseTask;
import com.pelverix.base.BookShelfRelLayout;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.db.UpdateExtraInfoDao;
import com.pelverix.holder.ShelfItemState;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.BookUpdateFlag;
import com.pelverix.model.JXImageItem;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.UpdateExtraInfo;
import com.pelverix.model.User;
import com.pelverix.model.resp.BSAdvertBanner;
import com.pelverix.model.resp.BSRecommendInfo;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.nanohttpd.UploadFileHandler;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.recycler.PullToRefreshRecyclerView;
import com.pelverix.divider.WrapRecyclerView;
import com.pelverix.service.SettingService;
import com.pelverix.task.AddBookGroupTask;
import com.pelverix.task.AddBooksToGroupTask;
import com.pelverix.task.BookFileImportTask;
import com.pelverix.task.BookGroupLoadTask;
import com.pelverix.task.BookSortTask;
import com.pelverix.task.CollectBookTask;
import com.pelverix.task.DeleteItemsTask;
import com.pelverix.task.HobbyBooksAddAsyncTask;
import com.pelverix.task.LoadThemeBgResTask;
import com.pelverix.task.PromotionTask;
import com.pelverix.task.ReadRecordLoadTask;
import com.pelverix.task.online.BookUpdateFlagLoadTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.BookShelfAnimator;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PdfPluginUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.SkinColors;
import com.pelverix.util.ViewAnimations;
import com.pelverix.widget.BookShelfParallax;
import com.pelverix.widget.BookShelfParallax2;
import com.pelverix.widget.GuideMarkView;
import com.pelverix.work.Worker;
import com.pelverix.work.WorkerQueue;

import anim.AnimationEndListener;
import anim.EditModeAnimations;
import api.ApiClient;
import api.BookApi;
import app.task.GroupBooksTask;
import app.task.ShelfBookScanTask;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import roboguice.inject.InjectView;
import app.resource.ThemeManager;

/**
 * 书架FM，集成书籍管理、导入等功能
 */
public class BookShelfFragment extends SuperFragment implements View.OnClickListener
        , AdapterView.OnItemClickListener
        , MainActivity.KeyDownListener
        , MainActivity.TabSelectListener
        , PullToRefreshRecyclerView.OnRefreshListener
        , WrapRecyclerView.OnItemClickListener
        , WrapRecyclerView.OnItemLongClickListener
        , UploadFileHandler {

    /**
     * 图书最后更新信息map
     */
    private static volatile Map<String, BookUpdateFlag> updateFlags = new HashMap<String, BookUpdateFlag>();
    /**
     * Pixel sizes cached across instances by getHeaderOffset. A value of zero means "not yet
     * measured", so the first call after process start computes them and later calls reuse them.
     */
    private static int toolbarHeight = 0;
    private static int statusBarHeight = 0;
    private static int extraOffset = 0;

    /**
     * Background layers behind the list. updateHeaderColors moves them through refreshLayout as
     * the header scrolls, and the header's pre-draw listener reads parallax's hide height to cap
     * how far the list can be pulled.
     */
    @InjectView(R.id.fg_book_shelf_parallax)
    BookShelfParallax parallax;

    @InjectView(R.id.fg_book_shelf_parallax2)
    BookShelfParallax2 parallax2;

    // 用户图标
    CircleImageView userIcon;

    /**
     * Both layouts are hidden at the end of the enter-edit and exit-edit animations in
     * toggleEditMode.
     */
    @InjectView(R.id.fg_book_shelf_top_m2_layout)
    View topM2Layout;
    @InjectView(R.id.fg_book_shelf_top_m1_layout)
    View topM1Layout;

    /**
     * Compared with the AdapterView passed to onItemClick, so that only clicks from this list move
     * the checked books into the chosen group.
     */
    ListView groupListView;

    /**
     * Dim layer shown behind bottom popups by popupBgVisible. A click on it hides it only when no
     * popup is showing.
     */
    @InjectView(R.id.fg_book_shelf_popup_window_bg)
    TextView popupBgView;

    //填在列表后面的占位视图
    View footerView;
    //填在列表前面的头部视图
    View headerView;
    /**
     * Child views of the header inflated by setupHeaderView. They stay null until that method
     * runs, and onViewCreated calls it before loadShelfData can reach updateLastRead or the
     * recommendation setters.
     */
    ImageView lastReadImage;
    TextView lastReadText;
    View lastReadUpdateLayout;
    TextView lastReadUpdateText;
    ImageView dailyReadImage;
    TextView dailyReadText;
    ImageView coverImage;
    TextView coverText;
    /**
     * 最近阅读记录
     */
    volatile Book lastReadBook;
    /**
     * 今日必读
     */
    volatile BSRecommendInfo todayRecommend;
    /**
     * 书封推荐位
     */
    volatile BSRecommendInfo coverRecommend;

    /**
     * Window position of the last-read cover, read once by saveHeaderLocation and given to the fly
     * animator by restoreFlyAnimation. A locationX of 0 is treated as "not captured yet".
     */
    private int locationX;
    private int locationY;
    /**
     * Rotation animators for the sort icon, created on first use by rotateSortIconUp and
     * rotateSortIconDown and reused afterwards.
     */
    private Animator expandAnimator;
    private Animator collapseAnimator;
    /**
     * Banner views created by showAdBanner. Inside adSwitcher, child 0 is made visible for the
     * coupon text and child 1 for the image, and refreshAdBanner and the display choices rely on
     * that order.
     */
    private ViewSwitcher adSwitcher;
    private ImageView adImage;
    private JXImageItem adItem;
    private TextView couponText;
    private View adCloseView;

    /**
     * Extra list headers. adBannerView is inserted at header index 1 and removed by hideAdBanner;
     * extraHeaderView is added once in onViewCreated.
     */
    View adBannerView;
    View extraHeaderView;
    /**
     * Queued workers that show the welfare guide and the year-theme tip. The popup each one opens
     * calls its onComplete when dismissed.
     */
    CoverAnimWorker guideWorker;
    YearThemeWorker newYearWorker;

    /**
     * Activity content root used as the overlay container for the book-opening animation. It is
     * set in onViewCreated only when the config value A4 equals 1, or lazily by
     * openTodayRecommend. While it is null, openBook opens readers directly without animation.
     */
    private volatile ViewGroup contentRoot;
    /**
     * The evaluator is created lazily by updateHeaderColors. textColor and accentColor are
     * refreshed by applySkin before each recolor.
     */
    private ArgbEvaluator colorEvaluator;
    private int textColor;
    private int accentColor;
    /**
     * Avatar URL recorded by refreshUserIcon. A user URL equal to it is not loaded again.
     */
    private String userIconUrl;

    @Inject
    BookDao bookDao;

    /**
     * Content view of refreshLayout, taken in onViewCreated. Headers (main header, optional
     * banner, extra header) and a footer spacer wrap the adapter, so adapter positions do not
     * count them; openBookWithAnimation adds getHeaderViewCount when scrolling.
     */
    WrapRecyclerView recyclerView;

    @InjectView(R.id.fg_book_shelf_frame_layout)
    PtrFrameLayout refreshLayout;

    // 整个页面主内容
    @InjectView(R.id.fg_book_shelf_content_layout)
    BookShelfRelLayout contentLayout;

    @InjectView(R.id.fg_book_shelf_top_layout_normal)
    View topLayoutNormal;
    @InjectView(R.id.fg_book_shelf_top_layout_edit)
    View topLayoutEdit;
    @InjectView(R.id.fg_book_shelf_jump_sign)
    ImageView signIcon;
    @InjectView(R.id.fg_book_shelf_top_layout_all)
    ViewGroup topLayoutAll;
    // 删除按钮
    @InjectView(R.id.fg_book_shelf_delete)
    TextView deleteButton;
    // 移动按钮
    @InjectView(R.id.fg_book_shelf_move)
    TextView moveButton;
    @InjectView(R.id.fg_book_shelf_finished)
    TextView finishedButton;
    @InjectView(R.id.fg_book_shelf_top_title)
    TextView topTitle;
    @InjectView(R.id.fg_book_shelf_sort_name)
    TextView sortName;
    @InjectView(R.id.fg_book_shelf_sort_list)
    ImageView sortListIcon;
    @InjectView(R.id.fg_book_shelf_sort_flag)
    ImageView sortFlag;
    //------返回图标
    @InjectView(R.id.fg_book_shelf_back_icon)
    ImageView backIcon;
    //------消息中心，只在根目录显示
    @InjectView(R.id.fg_book_shelf_message_center_layout)
    View messageCenterLayout;
    // 显示未读信息提示
    @InjectView(R.id.fg_book_shelf_tips_read_point)
    TextView tipsReadPoint;
    @InjectView(R.id.fg_book_shelf_soft_search)
    ImageView softSearchIcon;
    @InjectView(R.id.fg_book_shelf_content_layout_status_bar_tv)
    View statusBarView;
    @InjectView(R.id.fg_book_shelf_select_all_item)
    TextView selectAllButton;
    @InjectView(R.id.fg_book_shelf_bottom_layout_edit)
    View bottomLayoutEdit;

    /**
     * Volatile because task callbacks read it. onDestroyView releases it and sets it to null, so
     * callbacks that check for null skip their work after the view is gone.
     */
    private volatile BookShelfAdapter bookAdapter = null;
    ShareHelper shareHelper = null;
    boolean viewReady = false;
    BookShelfAnimator flyAnimHelper = null;

    /**
     * Negative ids handled in executeMessage: the refresh id retries a group reload, and the anim
     * id plays the sign icon animation.
     */
    private final int refreshMessageId = -102;
    private final int animMessageId = -103;
    /**
     * Adapter position of the book being opened, passed to the cartoon reader; -1 means none. With
     * sort type 4 (recent reading) it is set to the number of groups, or -1 when groups is null.
     */
    private volatile int readPosition = -1;
    /**
     * True while the fly-in open animation runs. Item clicks and long clicks are ignored during
     * that time.
     */
    private volatile boolean openingBook = false;
    private volatile boolean editMode = false;
    /**
     * Guard against overlapping group loads. loadGroup sets it before GroupBooksTask starts, and
     * it is cleared when the sort finishes or cannot start. While it is set, ordinary loadGroup
     * calls are dropped and upload refreshes retry through refreshMessageId.
     */
    private volatile boolean loadingGroups = false;
    /**
     * Results of the latest GroupBooksTask: the shelf's groups and the books of currentGroup. Both
     * are null before the first load. books is also the input of BookSortTask, loadUpdateFlags and
     * loadBuiltInBooks.
     */
    private List<BookGroup> groups = null;
    private List<Book> books = null;
    /**
     * The root group has id 0. currentGroup holds a cloneSlef result of whichever group is open
     * and is compared with rootGroup by id only.
     */
    private final BookGroup rootGroup = new BookGroup(0, "书架");
    private volatile BookGroup currentGroup = rootGroup.cloneSlef();
    /**
     * Book id of the placeholder item. Clicking it opens the add popup, and select-all and
     * updateDeleteButton force it unchecked.
     */
    public final String defaultBookId = "DEFAULT";
    /**
     * 加载次数计数器
     */
    private final AtomicInteger loadCounter = new AtomicInteger(0);
    BookGroupListAdapter groupAdapter = null;
    /**
     * Last update-flag request time per group id string, used by loadUpdateFlags to limit requests
     * to one per hour per group. LinkedHashMap keeps insertion order.
     */
    private final Map<String, AtomicLong> lastRefreshTimes = new LinkedHashMap<>();
    /**
     * Set when loadBuiltInBooks starts a scan, so later calls while it is set start nothing.
     */
    private AtomicBoolean builtInLoading = new AtomicBoolean(false);
    /**
     * Cover URL last shown in the last-read slot, so the same image is not reloaded. It is cleared
     * when an imported book takes the slot.
     */
    String coverUrl = null;
    /**
     * 0 until handleGuide posts the welfare guide, then 1, so the guide is queued at most once per
     * fragment instance.
     */
    private int guideShowState = 0;
    /**
     * adLoading stops a second PromotionTask from starting while one runs. adCount is the
     * promotion count of the last load and gates banner rotation.
     */
    private volatile boolean adLoading = false;
    private volatile int adCount = 0;
    /**
     * Message id used by scheduleBannerSwitch. BannerSwitchHandler compares with the literal 6425,
     * so the two must stay equal.
     */
    private final int bannerSwitchMessageId = 6425;
    private Handler bannerHandler = null;
    View couponLayout = null;

    @Override
    protected int getContentView() {
        return R.layout.fg_book_shelf;
    }

    public static int getShelfTabId() {
        return 3;
    }

    /**
     * Wires the screen in a fixed order. The recycler and adapter must exist before headers,
     * footer and listeners are attached, and loadShelfData runs after the adapter is set because
     * its tasks end in fillAdapter. viewReady becomes true only after the listeners are in place.
     * The header's window location is read on the next frame, after layout, and the sign animation
     * is scheduled 500 ms after that.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshLayout wraps the list; the WrapRecyclerView is its content view rather than an
        // injected field.
        recyclerView = (WrapRecyclerView) refreshLayout.getContentView();
        int white = SkinColors.getActionBarTitleColor();
        topTitle.setTextColor(white);
        softSearchIcon.setColorFilter(white);
        sortListIcon.setColorFilter(white);
        flyAnimHelper = BookShelfAnimator.create();
        // Whether contentRoot is captured here decides whether openBook uses the fly animation or
        // opens readers directly.
        if (AppPreferences.getUmengConfig().getA4() == 1) {
            try {
                contentRoot = (ViewGroup) getActivity().findViewById(android.R.id.content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Skin mode above 0 uses the grain divider, otherwise the transparent one; applySkin
        // repeats the same choice on skin changes.
        if (SkinColors.getSkinMode() > 0) {
            recyclerView.setDividerHorizontal(getResources()
                    .getDrawable(R.drawable.ic_tabwidget_driver_grain));
        } else {
            recyclerView.setDividerHorizontal(getResources()
                    .getDrawable(R.drawable.ic_tabwidget_driver_trans));
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Tells MainActivity whether the list is moving, so it can change the new-user
                // entrance alpha; failures are only logged.
                try {
                    super.onScrollStateChanged(view, newState);
                    FragmentActivity fragmentActivity = BookShelfFragment.this.getActivity();
                    if (fragmentActivity instanceof MainActivity) {
                        ((MainActivity) fragmentActivity).setNewUserEntranceAlpha(newState != RecyclerView.SCROLL_STATE_IDLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Once scrolling stops, update flags are requested (still throttled per group) and
                // the items now on screen are reported for exposure.
                if (recyclerView != null && bookAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        loadUpdateFlags();
                        bookAdapter.reportExposure(recyclerView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Called for each scroll step so the toolbar fade follows the header continuously.
                updateHeaderColors();
            }
        });

        // This local shadows the static field of the same name. The spacer gets the status bar
        // height on Lollipop and later, and zero height on earlier versions.
        int statusBarHeight = ScreenUtil.getStatusBarHeight(getActivity());
        if (PlatformUtil.isAtLeastLollipop()) {
            this.setViewHeight(statusBarView, statusBarHeight);
        } else {
            this.setViewHeight(statusBarView, 0);
        }

        // The activity may already be detached, so the status bar update is skipped when it is
        // null.
        MainActivity mainActivity = (MainActivity) getActivity();

        if (mainActivity != null) {
            mainActivity.updateStatusBarForTab(1);
            statusBarView.setVisibility(View.VISIBLE);
        }

        // The cover width is a fixed 86dp converted to pixels and passed
        // to the adapter.
        int imageWidth = ScreenUtil.dip2px(getActivity(), 86.0F);
        bookAdapter = new BookShelfAdapter(getActivity(), imageWidth);

        // Pull behaviour: onRefreshBegin does nothing, and the touch listener below completes any
        // refresh on finger up, so pulling only stretches the header and springs back. The
        // pre-draw listener in setupHeaderView caps the pull distance.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.0f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);//设置为false则不触发刷新
        refreshLayout.disableWhenHorizontalMove(true); // 支持水平移动的时候禁用内置PtrHandler实现
        refreshLayout.setKeepHeaderWhenRefresh(false);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when the header's top is at or below the list's top edge,
                // i.e. when the list is scrolled to the start.
                return headerView != null && headerView.getTop() >= 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }
        });

        contentLayout.setTouchEventListener(new BookShelfRelLayout.TouchEventListener() {
            @Override
            public boolean onDispatchTouch(MotionEvent motionEvent) {
                // On finger up, any refresh state is ended so the header closes right away.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    byte s = refreshLayout.getmStatus();
                    LogUtil.e(tag, "st=" + s);
                    if (refreshLayout.isRefreshing()) {
                        View headView = refreshLayout.getHeaderView();
                        if (headView != null) {
                            headView.getTop();
                            refreshLayout.refreshComplete();
                        }
                    }
                    refreshLayout.refreshComplete();
                }
                // During a move, the recycler's long-click flag is returned, so a drag that
                // follows an item long press is reported as handled.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    return recyclerView.getItemViewHandLongClick();
                }
                return false;
            }

            @Override
            public void onTouchDown() {
                recyclerView.setItemViewHandLongClick(false);
            }

            @Override
            public void onTouchUp() {
                recyclerView.setItemViewHandLongClick(false);
            }
        });

        // Header order matters: the main header is added first and the extra header second;
        // showAdBanner later inserts the banner at index 1, between them.
        setupHeaderView();
        // 添加额外的头部
        addExtraHeader();
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOnItemLongClickListener(this);
        recyclerView.setAdapter(bookAdapter);
        signIcon.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        finishedButton.setOnClickListener(this);
        sortListIcon.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        // Each new view starts at the root group, whatever group was open before.
        currentGroup = rootGroup.cloneSlef();
        backIcon.setOnClickListener(this);
        this.shareHelper = new ShareHelper(getActivity());
        this.shareHelper.setShareSource(5);
        messageCenterLayout.setOnClickListener(this);
        popupBgView.setOnClickListener(this);
        // Transparent footer as tall as MainActivity's bottom bar, so the last row can scroll
        // above that bar.
        addFooterSpacer();
        // On first use the hobby books are added before the first load, and the shelf is loaded
        // from the task's onFinally so it loads after the add completes. Otherwise it loads at
        // once.
        if (!AppPreferences.isHobbyBooksAdded()) {
            int hobbyId = AppPreferences.getHobbyId();
            new HobbyBooksAddAsyncTask(hobbyId) {
                @Override
                protected void onFinally() {
                    super.onFinally();
                    loadShelfData();
                }
            }.execute();
        } else {
            loadShelfData();
        }
        softSearchIcon.setOnClickListener(this);
        // This tint is overwritten by applyInitialSkin at the end of this method, which recolors
        // the icons through updateHeaderColors.
        softSearchIcon.setColorFilter(Color.WHITE);
        // userIcon is not injected, so it is looked up here, before its click listener can be set.
        userIcon = (CircleImageView) find(R.id.fg_book_shelf_user_icon_new);
        userIcon.setOnClickListener(this);
        viewReady = true;
        if (mGlobalView != null) {
            mGlobalView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
        }
        sortName.setOnClickListener(this);
        // Registers for tab changes; onDestroyView removes the listener.
        MainActivity.addTabSelectListener(this);
        SFHelper.addToDB(buildStatRecord(StatActionType.view, null, StatPageType.page_self.name()));
        // Posted so the header has been laid out before its window location is read; the sign
        // animation message follows 500 ms later.
        lastReadImage.post(new Runnable() {
            @Override
            public void run() {
                saveHeaderLocation();
                sendEmptyMessageDelayed(animMessageId, 500L);
            }
        });
        // No adapter notify is needed here because the adapter is filled later by the load tasks.
        applyInitialSkin();
    }

    /**
     * Reads the last-read cover's window coordinates once. After a successful read locationX is
     * nonzero and later calls keep the first values. If the view sits exactly at x 0, the read
     * repeats on the next call.
     */
    private void saveHeaderLocation() {
        try {
            if (locationX == 0) {
                int[] location = new int[2];
                lastReadImage.getLocationInWindow(location);
                locationX = location[0];
                locationY = location[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a transparent spacer whose height is heightDp converted to pixels; for example 10 dp
     * on a density-3 screen gives 30 px.
     */
    private View createSpacerView(int heightDp) {
        int h = ScreenUtil.dip2px(getActivity(), heightDp);
        View spacer = new View(getActivity());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, h);
        spacer.setLayoutParams(layoutParams);
        spacer.setBackgroundColor(Color.parseColor("#00000000"));
        return spacer;
    }

    /**
     * Width is also forced to MATCH_PARENT, and params are created when the view has none yet.
     */
    private void setViewHeight(View view, int h) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Maps how far the header has scrolled away to a fade fraction: percent = |headerTop| /
     * (header height − collapsed bar height), clamped to 0..1, where the collapsed height is the
     * banner switcher plus status bar, toolbar and extra offset. For example, a 600 px header, a
     * 200 px collapsed height and headerTop −100 give 100/400 = 0.25, so the bar background alpha
     * is 63 and the text colors sit a quarter of the way from white to textColor.
     */
    private void updateHeaderColors() {
        float percent = 1.0F;
        View header = headerView;
        if (header != null) {
            if (colorEvaluator == null) {
                colorEvaluator = new ArgbEvaluator();
            }
            int headerTop = header.getTop();
            // A top of 0 or more means the header is fully shown or pulled down, so the parallax
            // layers reset; otherwise they follow the header's negative offset.
            if (headerTop >= 0) {
                // 复位位置
                refreshLayout.restoreAllParallax();
            } else {
                refreshLayout.setParallaxTopAndBottom(headerTop);
            }
            int adSwitcherHeight = adSwitcher != null ? adSwitcher.getHeight() : 0;
            // Called for its side effect of filling the static heights read on the next line.
            getHeaderOffset();
            int collapsedHeight = adSwitcherHeight + statusBarHeight + toolbarHeight + extraOffset;
            float p = Math.abs(headerTop) / ((headerView.getHeight() - collapsedHeight) * 1.0F);
            // Values above 1 leave percent at 1. A header shorter than the collapsed bar makes the
            // divisor negative, which gives a negative p and therefore percent 0.
            if (!(p > 1.0F)) {
                if (p < 0.0F) {
                    percent = 0.0F;
                } else {
                    percent = p;
                }
            }
            int alpha = (int) (255.0F * percent);
            int actionBarRed = Color.red(accentColor);
            int actionBarBlue = Color.blue(accentColor);
            // The bar background keeps the accent RGB and takes its alpha from percent, so it goes
            // from transparent to solid as the header leaves.
            int actionBarBg = Color.argb(alpha, actionBarRed, Color.green(accentColor), actionBarBlue);
            ((Integer) colorEvaluator.evaluate(percent, -1, accentColor)).intValue();
            // -1 is 0xFFFFFFFF, opaque white, so text starts white over the header image and
            // blends toward the skin's title color.
            int textColor = (Integer) colorEvaluator.evaluate(percent, -1, this.textColor);
            topLayoutAll.setBackgroundColor(actionBarBg);
            statusBarView.setBackgroundColor(actionBarBg);
            sortName.setTextColor(textColor);
            selectAllButton.setTextColor(textColor);
            topTitle.setTextColor(textColor);
            finishedButton.setTextColor(textColor);
            sortFlag.setColorFilter(textColor);
            backIcon.setColorFilter(textColor);
            sortListIcon.setColorFilter(textColor);
            softSearchIcon.setColorFilter(textColor);
            signIcon.setColorFilter(textColor);
        }
    }

    /**
     * A null user falls back to the user stored in AppPreferences. When applyDefaultIcon reports
     * that it did not set a default icon, the avatar is loaded only for a non-empty URL that
     * differs from userIconUrl.
     */
    private void refreshUserIcon(User user) {
        if (user == null) {
            user = AppPreferences.getUser();
        }
        if (!UserCenterFragment.applyDefaultIcon(user, userIcon) && user != null) {
            String userIconURL = user.getUserIconURL();
            if (StringUtil.isNotEmpty(userIconURL) && !userIconURL.equals(userIconUrl)) {
                userIconURL = ApiClient.generateUrl(userIconURL);
                ImageLoaderUtil.displayUserAvatar(userIconURL, user, userIcon);
            }
            this.userIconUrl = userIconURL;
        }
    }

    private void applyInitialSkin() {
        applySkin(false);
    }

    /**
     * Imports the built-in books into the group that createGroup just made, showing a progress
     * dialog. If the import reports false, the new group is deleted again without online
     * recursion. In both cases onFinally reopens the current group so the shelf shows the result.
     */
    private void importBuiltInBook(int groupId) {
        new CollectBookTask(getActivity(), groupId) {
            @Override
            protected void onSuccess(Object object) throws Exception {
                showImportResult((Boolean) object);
            }

            @Override
            protected void onPreExecute() throws Exception {
                BookShelfFragment.this.showProgressDialog("(1)正在处理内置书籍...");
            }

            protected void showImportResult(Boolean importBookOK) throws Exception {
                super.onSuccess(importBookOK);
                if (!importBookOK) {
                    // 导入内置书籍失败，删除该分组
                    List<Integer> groupIds = new ArrayList<Integer>();
                    groupIds.add(getGroupId());
                    BookShelfFragment.this.deleteItems(groupIds, null, false);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                BookShelfFragment.this.openGroup(BookShelfFragment.this.currentGroup);
            }
        }.execute();
    }

    /**
     * Tears down the state built in onViewCreated: stops banner rotation, releases the adapters,
     * unregisters the theme view, resets sharing, clears the static update-flag map and drops the
     * tab listener. bookAdapter is set to null so task callbacks that check it do nothing
     * afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (bannerHandler != null) {
                bannerHandler.removeMessages(bannerSwitchMessageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewReady = false;
        if (bookAdapter != null) {
            bookAdapter.release();
            bookAdapter = null;
        }
        if (groupAdapter != null) {
            groupAdapter.destory();
        }
        try {
            if (adSwitcher != null && headerView != null) {
                ThemeManager.getInstance().unregister(headerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        shareHelper.releaseAndReset();
        // updateFlags is static, so clearing it also affects the static hasUpdate checks made by
        // other classes until flags are loaded again.
        updateFlags.clear();
        MainActivity.removeTabSelectListener(this);
    }

    /**
     * Changes the text of an existing progress dialog, and shows it only while MainActivity
     * reports tab index 0 as current, the same check loadGroup makes before showing progress.
     */
    public void updateProgressMessage(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
            MainActivity mainActivity = (MainActivity) getActivity();
            boolean currentVisible = mainActivity != null && mainActivity.getCurrentTabIndex() == 0;
            if (!progressDialog.isShowing() && currentVisible) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void executeMessage(Message message) {
        super.executeMessage(message);
        // Retries every 2 s until group loading ends, then reloads the current group. Pending copies
        // of the message are removed first so that only one is queued.
        if (message.what == refreshMessageId) {
            removeMessage(message.what);
            // 分组仍在加载时稍后重试
            if (loadingGroups) {
                sendEmptyMessageDelayed(refreshMessageId, 2000L);
            } else {
                loadGroup(currentGroup, false);
            }
        } else if (message.what == animMessageId) {
            // Plays the sign icon's frame animation once, then after 1 s replaces it with a static
            // image. If the background is not an AnimationDrawable the cast throws, and the
            // exception is logged and the animation skipped.
            try {
                AnimationDrawable animationDrawable = (AnimationDrawable) signIcon.getBackground();
                animationDrawable.setOneShot(true);
                animationDrawable.start();
                signIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        signIcon.setBackground(null);
                        signIcon.setImageResource(R.drawable.f_bs_normal);
                    }
                }, 1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After the animation starts, the welfare guide and year-theme tip may be queued for
            // the current tab.
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    handleGuide(mainActivity.getCurrentTabIndex());
                }
            }
        }
    }

    /**
     * Linear search by id; returns the index in groups, or -1 when the id is absent or groups is
     * null or empty.
     */
    private int findGroupPosition(int groupId) {
        if (groups != null && groups.size() != 0) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getGroupId() == groupId) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Dispatches shelf events sent by the static send helpers below and by other components. Event
     * kind 0 is ignored. Cases that touch views post their work with postRunOnUi, while the
     * reload, read-record and book-bag cases start their work directly.
     */
    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event != null && event.getWhat() != 0) {
            if (event.getWhat() == SettingService.WHAT_SKIN_CHANGED) {
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        applySkin(true);
                    }
                });
            } else if (event.getWhat() == SettingService.WHAT_RELOAD_CURRENT_GROUP) {
                openGroup(currentGroup);
            } else if (event.getWhat() == SettingService.WHAT_READ_RECORD_CHANGED) {
                reloadReadRecord();
            } else if (event.getWhat() == SettingService.WHAT_BOOK_COVER_CHANGED) {
                // book_index is the adapter position sent by sendCoverChangedEvent as a string. A
                // non-numeric value throws and is only logged, and a negative value does nothing.
                // For a valid position only that row is redrawn, and the whole group is reopened
                // when the adapter is too small, the recycler is busy, or the partial update
                // throws.
                try {
                    String position = (String) event.getExtra().get("book_index");
                    if (StringUtil.isNotEmpty(position)) {
                        final int pos = Integer.parseInt(position);
                        if (pos >= 0) {
                            postRunOnUi(new UITask() {
                                @Override
                                public void run() {
                                    // The item update is tried when the list is idle or not
                                    // computing layout; a notify during layout computation throws,
                                    // and that throw falls back to reopening the group.
                                    boolean allowExecute = recyclerView != null
                                            && (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                                            || !recyclerView.isComputingLayout());
                                    if (bookAdapter != null
                                            && bookAdapter.getItemCount() > pos
                                            && allowExecute) {
                                        try {
                                            notifyItemsChanged(pos, 1, "WHAT_RELOAD_BOOK_COVER_CHANGED");
                                        } catch (Exception e) {
                                            openGroup(currentGroup);
                                            e.printStackTrace();
                                        }
                                    } else {
                                        openGroup(currentGroup);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.getWhat() == SettingService.WHAT_WIFI_SERVICE_STARTED) {
                // The WiFi service reports through the extras "started" and "url". On success the
                // address popup is shown; on failure a toast appears and the dim layer left from
                // the add menu is hidden.
                final Map<String, String> params = event.getExtra();
                postRunOnUi(new UITask(getActivity(), params) {
                    @Override
                    public void run() {
                        try {
                            Map map = (Map) getData();
                            if ("true".equalsIgnoreCase((String) map.get("started"))) {
                                // service启动OK
                                String address = (String) map.get("url");
                                showWifiUploadPopup(address);
                            } else {
                                ToastUtil.show(getContext(), "WIFI服务启动失败");
                                popupBgVisible(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (event.getWhat() == SettingService.WHAT_SHELF_TAB_SWITCH) {
                // Event data "true" means jump to the root group; anything else reloads the
                // current group.
                final String data = (String) event.getData();
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        onGroupTabSelected("true".equals(data));
                    }
                });
            } else if (event.getWhat() == SettingService.WHAT_REFRESH_GROUP_BOOKS) {
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        loadGroup(currentGroup, false);
                    }
                });
            } else if (event.getWhat() == SettingService.WHAT_OPEN_BOOK_BAG) {
                // Loads a book bag as a group from its id and name, then shows it and loads it
                // with fromSQLite true. That bypasses the loadingGroups guard and makes the
                // following sort start a built-in book scan.
                Map<String, String> bagData = event.getExtra();
                if (bagData != null && bagData.size() != 0) {
                    String bagId = bagData.get("bag_id");
                    final String bagName = bagData.get("bag_name");
                    new BookGroupLoadTask(getActivity(), bagId, bagName) {
                        @Override
                        protected void onSuccess(Object object) throws Exception {
                            showLoadedGroup((BookGroup) object);
                        }

                        protected void showLoadedGroup(BookGroup bookGroup) throws Exception {
                            super.onSuccess(bookGroup);
                            if (bookGroup != null) {
                                ToastUtil.show(getContext(), bagName + "已打开");
                                BookShelfFragment.this.showGroup(bookGroup);
                                BookShelfFragment.this.loadGroup(bookGroup, true, true);
                            }
                        }
                    }.execute();
                }
            } else if (event.getWhat() == SettingService.WHAT_UNREAD_MESSAGE_COUNT) {
                // The red dot follows the unread count, and the message center shakes once when
                // the stored flag asks for it; the flag is cleared first so it does not shake
                // again.
                final int count = (Integer) event.getData();
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        if (count > 0) {
                            tipsReadPoint.setVisibility(View.VISIBLE);
                        } else {
                            tipsReadPoint.setVisibility(View.GONE);
                        }
                        if (AppPreferences.needShakeMessageCenter()) {
                            AppPreferences.setNeedShakeMessageCenter(false);
                            ViewAnimations.shake(messageCenterLayout);
                        }
                    }
                });
            } else if (event.getWhat() == SettingService.WHAT_RESET_OPEN_ANIMATION) {
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        if (flyAnimHelper != null) {
                            flyAnimHelper.reset();
                        }
                    }
                });
            } else if (event.getWhat() == SettingService.WHAT_LOAD_UPDATE_FLAGS) {
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        loadUpdateFlags();
                    }
                });
            }
        }
    }

    /**
     * Leaves edit mode first so item states are reset. With top true the shelf returns to the root
     * group; backToRootGroup already opens the root, so the second openGroup is dropped by the
     * loadingGroups guard while that load runs. With top false the current group reloads without a
     * progress dialog.
     */
    private void onGroupTabSelected(boolean top) {
        try {
            if (editMode) {
                exitEditMode();
            }
            if (top) {
                if (currentGroup.getGroupId() != rootGroup.getGroupId()) {
                    backToRootGroup();
                }
                openGroup(rootGroup);
            } else {
                loadGroup(currentGroup, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于处理分组列表点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // Sets each checked book's in-memory group id to the chosen group and collects the ids.
        // With nothing checked a toast asks for a selection. The entry with id -1 opens the
        // new-group dialog; other groups get the books moved into them.
        if (adapterView == groupListView) {
            List<String> bookIds = new ArrayList<String>();
            BookGroup bookGroup = (BookGroup) groupAdapter.getItem(pos).getData();
            for (AdapterItem item2 : bookAdapter.getItems()) {
                if (item2.getData() instanceof Book && ((ShelfItemState) item2.getState()).isChecked()) {
                    Book book = (Book) item2.getData();
                    book.setGroupId(bookGroup.getGroupId());
                    bookIds.add(book.getBookID());
                }
            }
            if (bookIds.size() == 0) {
                ToastUtil.show(getActivity(), "请先选择书籍");
            } else {
                dismissPopupWindow();
                if (bookGroup.getGroupId() == -1) {
                    showGroupEditDialog((BookGroup) null, bookIds);
                } else {
                    moveBooks(bookIds, bookGroup.getGroupId());
                }
            }
        }
    }

    /**
     * Picks the H5 or native cartoon reader by format. On WiFi the book opens at once, on mobile
     * data the user is asked first, and with neither it opens directly. Only the H5 path marks the
     * book as last read, and the native reader opens at readPosition.
     */
    private void openCartoonBook(final Book book) {
        // Concatenating with "" turns a null format into "null", so a missing format is treated as
        // non-H5 instead of throwing.
        final boolean isH5 = "h5".equalsIgnoreCase(("" + book.getBookFormat()).trim());
        if (NetworkUtil.isWifi(getActivity())) {
            if (isH5) {
                markBookRead(book.getBookID());
                startActivity(CartoonReadingH5Activity.createIntent(getActivity(), book));
            } else {
                startActivity(CartoonReadingActivity.createIntentAtIndex(getActivity(), book, readPosition));
            }
            reportCartoonRead();
        } else if (NetworkUtil.isGPRS(getActivity())) {
            SupperActivity.showChoiceDialog(getActivity(), "温馨提示",
                    "您当前正在使用数据流量，请确认是否继续阅读？", null, new ProxyOnClickListener.DialogCallBack() {
                        @Override
                        public void onOK(Bundle data) {
                            if (isH5) {
                                markBookRead(book.getBookID());
                                startActivity(CartoonReadingH5Activity.createIntent(getActivity(), book));
                            } else {
                                startActivity(CartoonReadingActivity.createIntentAtIndex(getActivity(), book, readPosition));
                            }
                            reportCartoonRead();
                        }

                        @Override
                        public void onCancel(Bundle data) {
                        }
                    }, "取消阅读", "继续阅读");
        } else if (isH5) {
            markBookRead(book.getBookID());
            startActivity(CartoonReadingH5Activity.createIntent(getActivity(), book));
            reportCartoonRead();
        } else {
            startActivity(CartoonReadingActivity.createIntentAtIndex(getActivity(), book, readPosition));
        }
    }

    private void reportCartoonRead() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Cartoon_Read", "书架");
        PlatformUtil.onEventWithMap(getActivity(), "Cartoon_Read", map);
    }

    /**
     * Builds the stat payload for a book; a null book returns null. fromSource "6" and "7" add the
     * two install labels under "type". Imported books report their title as book_id with import=1,
     * while others report the id and any discount label from PromotionTask.
     */
    public static Map<String, Object> buildStatParams(Book book) {
        HashMap<String, Object> map = null;
        String st = null;
        if (book != null) {
            map = new HashMap<>();
            String fromSource = book.getFromSource();
            if ("6".equals(fromSource)) {
                st = "新安装";
            } else if ("7".equals(fromSource)) {
                st = "非新安装";
            }
            if (StringUtil.isNotEmpty(st)) {
                map.put("type", st);
            }
            map.put("add_time", book.getDownloadTime());
            if (book.isImportedBook()) {
                map.put("import", "1");
                map.put("book_id", book.getBookTitle());
            } else {
                map.put("book_id", book.getBookID());
                String discount = PromotionTask.getDiscountLabel(book.getBookID());
                if (StringUtil.isNotEmpty(discount)) {
                    map.put("discounts", discount);
                }
            }
        }
        return map;
    }

    /**
     * Routes a book to its reader: H5 format goes to openCartoonBook, cartoon books to the details
     * page, mp3 books to the audio player, other non-PDF books to the reader (animated when
     * contentRoot exists), and PDF types to the reader or to details when the downloaded file is
     * missing. Books without an id do nothing.
     */
    private void openBook(final Book book, final View view) {
        if (book != null && !StringUtil.isEmpty(book.getBookID())) {
            // Clicks on the last-read image are recorded by onClick under their own target, so the
            // item stat is skipped for them here.
            if (view != lastReadImage) {
                SFHelper.addToDB(buildStatRecord(StatActionType.click, buildStatParams(book), "书籍_item"));
            }
            String fromSource = book.getFromSource();
            // A fromSource "7" book that has no read record yet is reported with its title and
            // built-in text each time it is opened that way.
            if (StringUtil.isNotEmpty(fromSource) && "7".equals(fromSource.trim())
                    && ReadRecordLoadTask.getReadRecord(book.getBookID()) == null) {
                PlatformUtil.onEventWithParam("Shelf_Inside_Book_Read", book.getBookTitle() + "_" + book.getBuiltText());
            }
            if ("H5".equalsIgnoreCase(book.getBookFormat())) {
                openCartoonBook(book);
            } else if (book.isCartoonBook()) {
                markBookRead(book.getBookID());
                BookDetailsActivity.openBook(getActivity(), book);
            } else if (book.isMp3Book()) {
                // mp3 books store the last-read id without sending the refresh event.
                saveLastReadBook(book.getBookID(), false);
                openBookReader(book, (MainActivity) getActivity(), -1, StatPageType.shu_jia.name(), getTabTag());
            } else {
                final String bookId = book.getBookID();
                if (book.getBookType() != Book.BookType.PDF && book.getBookType() != Book.BookType.PDFV2) {
                    if (contentRoot == null) {
                        BookDetailsActivity.openBookReader(book, getActivity(), book.getBookSF());
                        markBookRead(bookId);
                    } else {
                        // The theme background resource is loaded first because the fly animation
                        // takes its id; the animation starts from onFinally, so it runs even when
                        // loading fails.
                        new LoadThemeBgResTask(getActivity()) {
                            @Override
                            protected void onFinally() throws RuntimeException {
                                super.onFinally();
                                BookShelfFragment.this.openBookWithAnimation(view, bookId, getBgRes(), book);
                            }
                        }.execute();
                    }
                } else {
                    // With sort type 4 (recent reading), readPosition becomes the group count.
                    if (AppPreferences.getLastSortType() == 4) {
                        readPosition = groups != null ? groups.size() : -1;
                    }
                    // A downloaded PDF whose file is missing opens the details page, where it can
                    // be fetched again, instead of the viewer.
                    if (book.isDownloadBook() && !IOUtil.fileExist(PathUtil.getEpubBookPath(book))) {
                        startActivity(BookDetailsActivity.newIntentById(SupperApplication.getInstance(), book.getBookID(),
                                book.getBookTitle(), BookShelfFragment.class.getSimpleName() + "_a"));
                    } else {
                        BookDetailsActivity.openBookReader(book, getActivity(), book.getBookSF());
                        markBookRead(bookId);
                    }
                }
            }
        }
    }

    /**
     * Runs the cover fly-in and opens the reader when it finishes. open returns a status: for -2
     * the reader is opened here directly, and other negative values open nothing. An exception
     * opens the reader through BookDetailsActivity and sets result to -1, so the book is not
     * opened a second time.
     */
    private void openBookWithAnimation(View coverView, final String bookId, int themeBgResId, final Book book) {
        final String from = StatPageType.shu_jia.name();
        final String pParams = getTabTag();
        int result;
        try {
            openingBook = true;
            result = flyAnimHelper.open(getActivity(), contentRoot, coverView, bookId, themeBgResId,
                    new BookShelfAnimator.OpenFinishedCallback() {
                        @Override
                        public void onFinished() {
                            openBookReader(book, (MainActivity) getActivity(), -1, from, pParams);
                            markBookRead(bookId);
                            // With sort type 4 the list scrolls to the last group row (group count
                            // − 1 plus the header count); for example 3 groups and 3 headers
                            // scroll to position 5.
                            if (AppPreferences.getLastSortType() == 4) {
                                int pPosition;
                                if (groups != null) {
                                    pPosition = groups.size();
                                } else {
                                    pPosition = -1;
                                }
                                if (pPosition >= 0 && groups != null && groups.size() > 0) {
                                    recyclerView.smoothScrollToPosition(groups.size() - 1
                                            + recyclerView.getHeaderViewCount());
                                }
                                readPosition = pPosition;
                            }
                            openingBook = false;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            BookDetailsActivity.openBookReader(book, getActivity(), book.getBookSF(), from, pParams);
            markBookRead(bookId);
            openingBook = false;
            result = -1;
        }
        if (result < 0) {
            openingBook = false;
            if (result == -2) {
                openBookReader(book, (MainActivity) getActivity(), -1, from, pParams);
                markBookRead(bookId);
            }
        }
    }

    /**
     * 将某一个书籍标记为已阅读(阅读中)
     *
     * @param bookId 书籍ID
     */
    public static void markBookRead(String bookId) {
        // The last-read id is saved with send true, so the shelf refreshes when the id changes.
        saveLastReadBook(bookId, true);
    }

    /**
     * 触发最后阅读的书籍
     *
     * @param bookId   书籍ID
     * @param sendable 消息发送者
     */
    public static void sendReadRecordEvent(String bookId, int index, MessageSendListener sendable) {
        // The event is addressed to this fragment's location; book_index is sent as a string
        // because executeEvent parses it back with Integer.parseInt.
        BaseEvent baseEvent = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.WHAT_READ_RECORD_CHANGED);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("book_index", "" + index);
        params.put("book_id", bookId);
        baseEvent.setExtra(params);
        sendable.sendEvent(baseEvent);
    }

    public static void sendCoverChangedEvent(String bookId, MessageSendListener sendable, int index) {
        // executeEvent reads book_index from these extras to redraw only the changed row.
        BaseEvent baseEvent = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.WHAT_BOOK_COVER_CHANGED);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("book_index", "" + index);
        params.put("book_id", bookId);
        baseEvent.setExtra(params);
        sendable.sendEvent(baseEvent);
    }

    /**
     * 保存最后阅读的书籍，需要时触发刷新
     */
    private static void saveLastReadBook(String bookId, boolean send) {
        // Stores the new id first, then sends a refresh only when it differs from the previous id,
        // ignoring case; opening the same book twice sends nothing the second time.
        String lastReadBookId = AppPreferences.getLastReadBookId();
        AppPreferences.setLastReadBookId(bookId);
        if (send && !lastReadBookId.equalsIgnoreCase(bookId)) {
            sendGroupRefreshEvent();
        }
    }

    /**
     * 发送刷新数据消息
     */
    public static void sendRefreshEvent() {
        // Handled in executeEvent as openGroup(currentGroup), a reload with a progress dialog.
        BaseEvent msg = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.WHAT_RELOAD_CURRENT_GROUP);
        SupperApplication.getDefaultMessageSender().sendEvent(msg);
    }

    /**
     * 发送刷新数据消息
     */
    public static void sendReloadEvent() {
        BaseEvent msg = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.WHAT_RELOAD_CURRENT_GROUP);
        SupperApplication.getDefaultMessageSender().sendEvent(msg);
    }

    /**
     * 发送更新书籍标识消息
     */
    public static void sendUpdateFlagEvent() {
        // Handled by loadUpdateFlags on the UI thread, so the one-hour throttle per group still
        // applies.
        BaseEvent msg = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.WHAT_LOAD_UPDATE_FLAGS);
        SupperApplication.getDefaultMessageSender().sendEvent(msg);
    }

    public static void sendTabSwitchEvent(boolean top) {
        BaseEvent baseEvent = new BaseEvent(SupperActivity.findLocation(BookShelfFragment.class)
                , SettingService.WHAT_SHELF_TAB_SWITCH);
        // Sent as the strings "true" or "false", which executeEvent compares with "true".
        baseEvent.setData(top ? "true" : "false");
        BaseApplication.getDefaultMessageSender().sendEvent(baseEvent);
    }

    /**
     * 触发刷新某个目录下的书籍
     */
    private static void sendGroupRefreshEvent() {
        // Handled by loadGroup(currentGroup, false), a reload without a progress dialog that is
        // dropped while another load runs.
        BaseEvent msg = new BaseEvent(SupperActivity.findLocation(BookShelfFragment.class), SettingService.WHAT_REFRESH_GROUP_BOOKS);
        BaseApplication.getDefaultMessageSender().sendEvent(msg);
    }

    public static void refreshDelayed(long delta) {
        // The refresh is posted on the task handler after delta milliseconds.
        AsyncTask.getTaskHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendGroupRefreshEvent();
            }
        }, delta);
    }

    /**
     * Single click dispatcher for the header images, toolbar, edit bar, popup rows and banner.
     * Views kept in fields are matched by reference, and views inflated into popups are matched by
     * id because they have no fields.
     */
    @Override
    public void onClick(View view) {
        if (view == lastReadImage) {
            if (lastReadBook != null) {
                openBook(lastReadBook, (View) lastReadImage);
                // Marked again after openBook because not every openBook path marks the book as
                // read.
                markBookRead(lastReadBook.getBookID());
                SFHelper.addToDB(buildStatRecord(StatActionType.click, buildStatParams(lastReadBook), "最近阅读_button"));
                PlatformUtil.onEventWithParam("Shelf_Recently_Read_Click", "《" + lastReadBook.getBookTitle() + "》");
            }
        } else if (view == dailyReadImage) {
            SFHelper.addToDB(buildStatRecord(StatActionType.click, null, "今日必读_button"));
            if (!NetworkUtil.isAvailable(getActivity())) {
                ToastUtil.show(getActivity(), "网络无连接，请检查网络!");
            } else if (todayRecommend != null) {
                openTodayRecommend(todayRecommend);
            } else {
                startActivity(BookShelfRecommendActivity.newIntent(getActivity(), "今日必读"));
            }
        } else if (view == coverImage) {
            // When no cover recommendation arrived, the local free fallback is created and kept
            // for later clicks.
            if (coverRecommend == null) {
                coverRecommend = createFreeRecommend();
            }
            openRecommendLand(coverRecommend);
            SFHelper.addToDB(buildStatRecord(StatActionType.click, coverRecommend, "书封推荐位_button"));
            PlatformUtil.onEventWithParam("Shelf_Cover_Rec_Click", coverRecommend.getTitle());
        } else if (view.getId() == R.id.popup_book_sort_tv_sort_import_book) {
            showAddPopup();
        } else if (view == sortName) {
            // Cycles sort types 4 → 1 → 3 → 4. Any other value, such as 2 (author sort), maps to 4
            // through the SparseArray default; for example a current type of 1 moves to 3. The new
            // type is saved.
            int sortMethod = AppPreferences.getLastSortType();
            // 依次切换到下一种排序方式
            SparseArray<Integer> array = new SparseArray<>();
            array.put(4, 1);
            array.put(1, 3);
            array.put(3, 4);
            sortBooks(array.get(sortMethod, 4), true, false, "顶部");
        } else if (view == userIcon || view == messageCenterLayout) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).openMenu();
                HashMap<String, String> map = new HashMap<>();
                map.put("Person_PV", "Bookshelf");
                PlatformUtil.onEventWithMap(getActivity(), "Person_PV", map);
            }
        } else if (view == softSearchIcon) {
            startActivity(BookSearchActivity.newIntentWithShelf(getActivity(), true));
            HashMap<String, String> map = new HashMap<>();
            map.put("Search_PV", "Shelf");
            PlatformUtil.onEventWithMap(getActivity(), "Search_PV", map);
        } else if (view == popupBgView) {
            // With a popup showing, a click on the dim layer does nothing; the popup's dismiss
            // listener hides the layer instead.
            if (popupWindow == null || !popupWindow.isShowing()) {
                popupBgVisible(false);
            }
        } else if (view.getId() == R.id.popup_book_sort_tv_sort_edit_book_shelf) {
            // The edit row of the sort popup enters edit mode.
            dismissPopupWindow();
            selectAllItems();
            PlatformUtil.onEvent(getActivity(), "Shelf_Menu_Edit");
        } else if (view == selectAllButton) {
            // The label toggles between select and cancel. Books are set to the new state, while
            // the DEFAULT placeholder stays unchecked; groups keep their state but are counted
            // when checked. For example 2 checked groups plus 5 books selected gives 7.
            boolean selectAll;
            if ("全选".equals(selectAllButton.getText().toString())) {
                selectAllButton.setText("取消");
                selectAll = true;
            } else {
                selectAllButton.setText("全选");
                selectAll = false;
            }
            int itemCount = 0;
            for (AdapterItem item : bookAdapter.getItems()) {
                ShelfItemState state = (ShelfItemState) item.getState();
                if (item.getData() instanceof Book) {
                    if (defaultBookId.equals(((Book) item.getData()).getBookID())) {
                        state.setChecked(false);
                        continue;
                    }
                    state.setChecked(selectAll);
                    if (selectAll) {
                        itemCount++;
                    }
                    continue;
                }
                if (item.getData() instanceof BookGroup && item.getState() != null && state.isChecked()) {
                    itemCount++;
                }
            }
            if (itemCount > 0) {
                deleteButton.setText("删除  (" + itemCount + ")");
            } else {
                deleteButton.setText("删除");
            }
            notifyAdapterChanged("tvSelectAll");
        } else if (view == finishedButton) {
            exitEditMode();
        } else if (view == deleteButton) {
            deleteSelected();
        } else if (view == moveButton) {
            // Moving applies to checked books only; checked groups are ignored.
            List<String> checkBookId = new ArrayList<String>();
            for (AdapterItem item : bookAdapter.getItems()) {
                if (item.getData() instanceof Book && ((ShelfItemState) item.getState()).isChecked()) {
                    checkBookId.add(((Book) item.getData()).getBookID());
                }
            }
            if (checkBookId.size() == 0) {
                ToastUtil.show(getActivity(), "请先选择书籍");
            } else {
                showMoveGroupDialog(checkBookId);
            }
        } else if (view == sortListIcon) {
            rotateSortIconUp();
            showSortPopup();
            PlatformUtil.onEvent(getActivity(), "Shelf_Menu");
        } else if (view.getId() == R.id.popup_book_shelf_add_import_local) {
            dismissPopupWindow();
            startActivity(FileBrowserActivity.createIntent(getActivity(), currentGroup.getGroupId()));
        } else if (view.getId() == R.id.popup_book_shelf_add_import_from_yun) {
            startActivity(UserCloudBookShelfCategoryActivity.newIntent(getActivity()));
        } else if (view.getId() == R.id.popup_book_shelf_add_download_more) {
            dismissPopupWindow();
            ((MainActivity) getActivity()).selectTab(1);
        } else if (view.getId() == R.id.popup_book_shelf_add_wifi_upload_2) {
            // On WiFi the add menu's dismiss listener is removed first, so closing the menu keeps
            // the dim layer for the upload popup that appears once the service reports it started.
            // Without WiFi the data-line upload popup is offered instead.
            if (NetworkUtil.isWifi(getActivity())) {
                if (popupWindow != null) {
                    popupWindow.setOnDismissListener(null);
                }
                WifiUploadService.start(this, getActivity());
                dismissPopupWindow();
            } else {
                showDataLinePopup();
            }
            PlatformUtil.onEvent(getActivity(), "Shelf_Menu_Wifi");
        } else if (view.getId() == R.id.popup_upload_wifi_btn_cancel) {
            // Cancelling the upload popup also stops the WiFi service.
            dismissPopupWindow();
            WifiUploadService.stop(getActivity());
        } else if (view == backIcon) {
            backToRootGroup();
        } else if (view.getId() == R.id.popup_upload_data_line_btn_cancel) {
            dismissPopupWindow();
        } else if (view.getId() == R.id.popup_upload_data_line) {
            dismissPopupWindow();
            startActivity(DataLineUploadActivity.createBookImportIntent(getActivity()));
        } else if (view == adCloseView) {
            // The banner header is removed and the closed state is remembered in preferences.
            try {
                hideAdBanner();
                AppPreferences.markBannerClosed();
                PlatformUtil.onEvent("Shelf_Banner_Close");
                SFHelper.addToDB(buildStatRecord(StatActionType.click, null, "banner_关闭_button"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.layout_shelf_ad_banner_content_banner_layout) {
            // The banner item's land model is tagged with SF "004" and the shelf intent params
            // before it is handled.
            if (adItem != null) {
                MsgLandModel msgLandModel = adItem.getLand().setSf(SF.create("004"));
                msgLandModel.setTempIntentData(buildLandParams());
                LandUtil.handLand(getActivity(), msgLandModel);
                PlatformUtil.onEventWithParam("Shelf_Banner_Click", adItem.getTitle());
                SFHelper.addToDB(buildStatRecord(StatActionType.click, adItem, "banner_button"));
            }
        } else if (view.getId() == R.id.layout_shelf_ad_banner_content_coupon_layout) {
            startActivity(FreeLimitActivity.newIntent(getActivity()));
            SFHelper.addToDB(buildStatRecord(StatActionType.click, null, "banner_button")
                    .addParamForAction("title", "优惠"));
        } else if (view == signIcon) {
            PlatformUtil.onEvent("Shelf_Sign_Click");
            startActivity(SignDetailActivity.newIntent(getActivity()));
        }
    }

    /**
     * 回到根目录
     */
    private void backToRootGroup() {
        // showGroup updates the title and icons at once, before the root group finishes loading.
        showGroup(rootGroup);
        openRootGroup();
    }

    /**
     * Reloads read records, then re-sorts the cached books. If the sort cannot start because no
     * books are cached, the progress dialog is closed here; otherwise the sort task closes it.
     */
    private void reloadReadRecord() {
        new ReadRecordLoadTask(getActivity()) {
            @Override
            protected void onPreExecute() throws Exception {
                BookShelfFragment.this.showProgressDialog("");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                int sortMethod = AppPreferences.getLastSortType();
                if (!BookShelfFragment.this.sortBooks(sortMethod, false, false, "loadReadRecord()")) {
                    BookShelfFragment.this.closeProgressDialog();
                }
            }
        }.execute();
    }

    /**
     * Stores a copy of the group as current. The root shows an empty title with the message
     * center, and subgroups show their name with a back icon.
     */
    private void showGroup(BookGroup bookGroup) {
        this.currentGroup = bookGroup.cloneSlef();
        topTitle.setText(bookGroup.getGroupId() == 0 ? "" : bookGroup.getGroupName());
        if (bookGroup.getGroupId() == createRootGroup().getGroupId()) {
            //根目录
            backIcon.setVisibility(View.GONE);
            messageCenterLayout.setVisibility(View.VISIBLE);
        } else {
            backIcon.setVisibility(View.VISIBLE);
            messageCenterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 切换编辑模式和普通模式
     */
    private void toggleEditMode() {
        // Flips editMode at once, then animates the top bars; the final visibilities and the
        // adapter redraw happen in the animation end callback. Callers change item editing states
        // after this returns, so the redraw at animation end shows them. The main bottom bar is
        // hidden while editing.
        selectAllButton.setText("全选");
        if (!editMode) {
            editMode = true;
            bottomLayoutEdit.setVisibility(View.VISIBLE);
            EditModeAnimations.enterEdit(topLayoutNormal, topLayoutEdit, new AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    topLayoutNormal.setVisibility(View.GONE);
                    topLayoutNormal.clearAnimation();
                    topLayoutEdit.setVisibility(View.VISIBLE);
                    bottomLayoutEdit.setVisibility(View.VISIBLE);
                    topLayoutEdit.clearAnimation();
                    topM2Layout.setVisibility(View.GONE);
                    topM1Layout.setVisibility(View.GONE);
                    notifyAdapterChanged("procressEdit");
                }
            });
        } else {
            editMode = false;
            bottomLayoutEdit.setVisibility(View.GONE);
            EditModeAnimations.exitEdit(topLayoutEdit, topLayoutNormal, new AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    selectAllButton.setText("全选");
                    finishedButton.setText("完成");
                    topLayoutNormal.setVisibility(View.VISIBLE);
                    topLayoutNormal.clearAnimation();
                    topLayoutEdit.setVisibility(View.GONE);
                    bottomLayoutEdit.setVisibility(View.GONE);
                    topLayoutEdit.clearAnimation();
                    topM2Layout.setVisibility(View.GONE);
                    topM1Layout.setVisibility(View.GONE);
                    notifyAdapterChanged("procressFinished");
                }
            });
        }
        deleteButton.setText("删除");
        setMainEditBar(editMode);
        // The sort label text is set only when entering edit mode; updateSortLabel itself also
        // checks editMode.
        if (editMode) {
            updateSortLabel(AppPreferences.getLastSortType());
        }
    }

    /**
     * 进入编辑模式，所有条目进入可编辑状态
     */
    private void selectAllItems() {
        // Enters edit mode and marks every item editable; nothing is checked here.
        toggleEditMode();
        for (AdapterItem item : bookAdapter.getItems()) {
            ((ShelfItemState) item.getState()).setEditing(true);
        }
    }

    /***
     * 退出编辑模式
     */
    private void exitEditMode() {
        // Leaving edit mode clears both the editing and checked state of each item.
        toggleEditMode();
        for (AdapterItem item : bookAdapter.getItems()) {
            ShelfItemState state = (ShelfItemState) item.getState();
            state.setEditing(false);
            state.setChecked(false);
        }
    }

    /**
     * 调用adapter的notifyDataSetChanged方法
     */
    private void notifyAdapterChanged(String callFrom) {
        // Redraws the whole list and recounts the delete button label.
        if (bookAdapter != null) {
            String dateStr = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            LogUtil.i(tag, "notifyItemChanged(1),from=" + callFrom + ",time=" + dateStr);
            bookAdapter.notifyDataSetChanged();
            updateDeleteButton();
        }
    }

    /**
     * Partial redraw. Unlike notifyAdapterChanged it does not recount the delete button, so
     * callers do that when they need it.
     */
    private void notifyItemsChanged(int position, int count, String callFrom) {
        if (bookAdapter != null) {
            String dateStr = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            LogUtil.i(tag, "notifyItemChanged(2),from=" + callFrom + ",time=" + dateStr);
            bookAdapter.notifyItemRangeChanged(position, count);
        }
    }

    private void showDeleteConfirm(Activity activity, String title, String deleteMsg
            , final List<Integer> groupIds, final List<String> bookIds) {
        // A confirmed deletion runs with onlineRecursion set to true.
        SupperActivity.showChoiceDialog(activity, title, deleteMsg, null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle data) {
                deleteItems(groupIds, bookIds, true);
            }

            @Override
            public void onCancel(Bundle data) {
            }
        });
    }

    /**
     * Hides MainActivity's bottom bar while editing so the edit bar can take its place.
     */
    private void setMainEditBar(boolean edit) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBottomGone(edit);
        }
    }

    /**
     * Collects checked groups and books among the editing items and asks for confirmation. Group
     * names are joined with "、", and the leading separator is removed; for example one group A and
     * two books give a count of 3, and the message adds that A's children are deleted too. With
     * nothing checked a toast is shown instead.
     */
    private void deleteSelected() {
        ArrayList<AdapterItem> allItems = bookAdapter.getItems();
        List<Integer> groupIds = new ArrayList<Integer>();
        List<String> bookIds = new ArrayList<String>();
        StringBuilder groupNames = new StringBuilder();
        for (AdapterItem item : allItems) {
            ShelfItemState state = (ShelfItemState) item.getState();
            if (state.isEditing() && state.isChecked()) {
                if (item.getData() instanceof BookGroup) {
                    BookGroup group = (BookGroup) item.getData();
                    groupNames.append("、").append(group.getGroupName());
                    groupIds.add(group.getGroupId());
                    continue;
                }
                if (item.getData() instanceof Book) {
                    bookIds.add(((Book) item.getData()).getBookID());
                }
            }
        }
        if (groupNames.length() > 0) {
            groupNames.deleteCharAt(0);
        }
        if (groupIds.size() == 0 && bookIds.size() == 0) {
            ToastUtil.show(getActivity(), "请选择你要删除的项");
        } else {
            String deleteMsg = "你确定要删除所选的" + (groupIds.size() + bookIds.size()) + "个项目吗?";
            String message = groupIds.size() > 0
                    ? deleteMsg + "包括目录(" + groupNames.toString() + ")中的子项也会被删除。" : deleteMsg;
            showDeleteConfirm(getActivity(), "提示", message, groupIds, bookIds);
        }
    }

    /**
     * Action 1 creates a group. A positive groupId switches to action 2 and keeps the id and tag.
     * The name is trimmed, and book ids, when given, are passed to AddBookGroupTask with the
     * group. On success the current group is reopened.
     */
    private void saveGroup(int groupId, String groupName, String tagId, List<String> books) {
        int action = 1;
        BookGroup newGroup = new BookGroup(groupName.trim());
        if (groupId > 0) {
            action = 2;
            newGroup.setGroupId(groupId);
            newGroup.setTagId(tagId);
        }
        new AddBookGroupTask(getActivity(), newGroup, action, books) {
            @Override
            protected void onSuccess(BookGroup object) throws Exception {
                showSavedGroup((BookGroup) object);
            }

            protected void showSavedGroup(BookGroup bookGroup) throws Exception {
                BookShelfFragment.this.openGroup(BookShelfFragment.this.currentGroup);
            }
        }.execute();
    }

    /**
     * Deletes with a progress dialog and reopens the current group on success. The dialog is
     * closed in onFinally, so a failed delete does not leave it open.
     */
    private void deleteItems(List<Integer> groupIds, List<String> bookIds, boolean onlineRecursion) {
        new DeleteItemsTask(getActivity(), groupIds, bookIds, onlineRecursion) {
            @Override
            protected void onSuccess(Object object) throws Exception {
                showDeleted((Void) object);
            }

            @Override
            protected void onPreExecute() throws Exception {
                BookShelfFragment.this.showProgressDialog("正在删除...");
            }

            protected void showDeleted(Void b) throws Exception {
                BookShelfFragment.this.openGroup(BookShelfFragment.this.currentGroup);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                BookShelfFragment.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     * AddBooksToGroupTask returns a count; a count above 0 counts as success and reopens the
     * group, anything else shows a failure toast.
     */
    private void moveBooks(List<String> bookIds, int groupId) {
        new AddBooksToGroupTask(getActivity(), bookIds, groupId) {
            @Override
            protected void onSuccess(Object object) throws Exception {
                showMoveResult((Integer) object);
            }

            @Override
            protected void onPreExecute() throws Exception {
                BookShelfFragment.this.showProgressDialog("正在移动...");
            }

            protected void showMoveResult(Integer ret) throws Exception {
                if (ret != null && ret.intValue() > 0) {
                    BookShelfFragment.this.openGroup(BookShelfFragment.this.currentGroup);
                } else {
                    ToastUtil.show(BookShelfFragment.this.getActivity(), "移动失败！");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                BookShelfFragment.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Id 0 matches rootGroup, so this entry moves books back to the root.
     */
    private BookGroup createRootGroup() {
        BookGroup root = new BookGroup("根目录");
        root.setGroupId(0);
        return root;
    }

    /**
     * Id -1 marks the "new group" entry; MoveGroupClickListener and onItemClick open the name
     * dialog when they see it.
     */
    private BookGroup createNewGroupItem() {
        BookGroup group = new BookGroup();
        group.setGroupId(-1);
        group.setGroupName("移到新目录");
        return group;
    }

    /**
     * Full-height touchable popup whose padding places the menu under the toolbar (48 dp plus
     * status bar) and 15 dp from the right. A tap outside the rows closes it, and its dismiss
     * listener rotates the sort icon back.
     */
    private void showSortPopup() {
        initInflater();
        View contentView = inflater.inflate(R.layout.popup_book_sort, getPopupParent());
        int dd = ScreenUtil.dip2px(getActivity(), 15.0F);
        contentView.setPadding(0, ScreenUtil.dip2px(getActivity(), 48.0F) + getHeaderOffset(), dd, 0);
        int height = SupperApplication.getScreenHeight();
        contentView.findViewById(R.id.popup_book_sort_tv_sort_edit_book_shelf).setOnClickListener(this);
        contentView.findViewById(R.id.popup_book_sort_tv_sort_import_book).setOnClickListener(this);
        // popupWindow is shared by the popups of this fragment, so a previous one is dismissed
        // before a new one replaces it.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();
            }
        });
        // A BitmapDrawable with no bitmap gives a transparent background; a background is needed
        // for PopupWindow to close on outside touches on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation_alpha);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateSortIconDown();
            }
        });
        // Clipping is off so the popup can start at (0, 0) under the status bar.
        popupWindow.setClippingEnabled(false);
        popupWindow.showAtLocation(mGlobalView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Sort codes: 4 recent reading, 1 title, 3 recent download, 2 author; other codes give an
     * empty label. Nothing changes outside edit mode.
     */
    private void updateSortLabel(int sortMethod) {
        if (editMode) {
            String sortMethodName = "";
            if (sortMethod == 4) {
                sortMethodName = "最近阅读";
            } else if (sortMethod == 1) {
                sortMethodName = "书名排序";
            } else if (sortMethod == 3) {
                sortMethodName = "最近下载";
            } else if (sortMethod == 2) {
                sortMethodName = "作者排序";
            }
            sortName.setText(sortMethodName);
        }
    }

    private List<Book> getBooks() {
        return this.books;
    }

    /**
     * Starts BookSortTask on the cached books and returns true only if it started. It returns
     * false when the view is destroyed or no books are loaded, and then callers must clear
     * loadingGroups and the progress dialog themselves. After sorting, onFinally clears
     * loadingGroups, then either scans for built-in books or loads update flags, and reports
     * exposure.
     */
    private boolean sortBooks(int sortMethod, boolean save, final boolean loadBuiltInBook, String callFrom) {
        boolean result = false;
        LogUtil.i(tag, "sortBookList(),sortMethod=" + sortMethod + ",callFrom=" + callFrom);
        if (!viewDestroyed) {
            if (save) {
                AppPreferences.setLastSortType(sortMethod);
            }
            List<Book> bookList = getBooks();
            if (bookList != null) {
                updateSortLabel(sortMethod);
                new BookSortTask(getActivity(), bookList, sortMethod) {
                    @Override
                    protected void onSuccess(Object object) throws Exception {
                        applySortedBooks((List<Book>) object);
                    }

                    @Override
                    protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                        // A progress dialog is shown only for lists of more than 200 books.
                        if (getBookList() != null && getBookList().size() > 200) {
                            BookShelfFragment.this.showProgressDialog("");
                        }
                    }

                    // The task's first book fills the last-read slot before the adapter is rebuilt
                    // from the sorted list.
                    protected void applySortedBooks(List<Book> list) throws Exception {
                        super.onSuccess(list);
                        // 同步更新最近阅读
                        BookShelfFragment.this.updateLastRead(getFirstBook());
                        // 填充适配器
                        BookShelfFragment.this.fillAdapter(list, getExcludedBooks());
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        BookShelfFragment.this.loadingGroups = false;
                        BookShelfFragment.this.closeProgressDialog();
                        try {
                            if (loadBuiltInBook) {
                                BookShelfFragment.this.loadBuiltInBooks();
                            } else {
                                BookShelfFragment.this.loadUpdateFlags();
                            }
                            BookShelfFragment.this.bookAdapter.reportExposure(BookShelfFragment.this.recyclerView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.execute();
                result = true;
            }
        }
        return result;
    }

    /**
     * 填充适配器
     */
    private void fillAdapter(List<Book> bookList, List<Book> excludeBooks) {
        // Rebuilds the adapter from scratch: groups first (root group only), then books, then
        // excluded books inserted from position min(items so far, 2). For example 3 groups, 10
        // books and 2 excluded books put those two at positions 2 and 3, pushing the third group
        // down. New items take the current editMode.
        if (bookList == null) {
            bookList = new ArrayList<Book>();
        }
        bookAdapter.clearItems();
        int bookFolderSize;
        // 只有根目录显示分组
        if (currentGroup.getGroupId() == rootGroup.getGroupId() && groups != null && groups.size() > 0) {
            bookFolderSize = groups.size();
            for (BookGroup bookGroup : groups) {
                bookAdapter.addItem(bookGroup, new ShelfItemState(editMode, false));
            }
        } else {
            bookFolderSize = 0;
        }
        int bookSize = bookList.size();
        for (Book book : bookList) {
            bookAdapter.addItem(book, new ShelfItemState(editMode, false));
        }
        if (excludeBooks != null && excludeBooks.size() > 0) {
            int startPosition = Math.min(bookSize + bookFolderSize, 2);
            for (Book book : excludeBooks) {
                bookAdapter.addItem(startPosition, book, new ShelfItemState(editMode, false));
                startPosition++;
            }
        }
        incrementLoadCount();
        notifyAdapterChanged("onLoadSuccess()");
    }

    /**
     * Bottom popup with the import and download options. The dim layer appears with it and is
     * hidden by its dismiss listener.
     */
    private void showAddPopup() {
        initInflater();
        View contentView = inflater.inflate(R.layout.popup_book_shelf_add, getPopupParent());
        contentView.findViewById(R.id.popup_book_shelf_add_import_local).setOnClickListener(this);
        contentView.findViewById(R.id.popup_book_shelf_add_download_more).setOnClickListener(this);
        contentView.findViewById(R.id.popup_book_shelf_add_wifi_upload_2).setOnClickListener(this);
        contentView.findViewById(R.id.popup_book_shelf_add_import_from_yun).setOnClickListener(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupBgVisible(false);
            }
        });
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        popupBgVisible(true);
    }

    /**
     * Acts only on a real visibility change, so repeated calls do not restart the fade.
     */
    private void popupBgVisible(boolean visible) {
        if (visible) {
            if (popupBgView.getVisibility() != View.VISIBLE) {
                popupBgView.setVisibility(View.VISIBLE);
                ViewAnimations.fadeIn(popupBgView, null);
            }
        } else if (popupBgView.getVisibility() != View.GONE) {
            popupBgView.setVisibility(View.GONE);
            ViewAnimations.fadeOut(popupBgView, null);
        }
    }

    /**
     * 显示WIFI上传弹窗
     *
     * @param url 上传服务地址
     */
    private void showWifiUploadPopup(String url) {
        // Shows the upload address returned by the WiFi service together with the connected SSID;
        // its cancel button stops the service through onClick.
        initInflater();
        View contentView = inflater.inflate(R.layout.popup_upload_wifi_new, getPopupParent());
        contentView.findViewById(R.id.popup_upload_wifi_btn_cancel).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.popup_upload_wifi_tv_name)).setText(String.format(
                "已连接WiFi:%s", getWifiSsid()));
        ((TextView) contentView.findViewById(R.id.popup_upload_wifi_type_tv_name)).setText("请确保手机与电脑在同一局域网下\n上传书籍过程中请勿关闭此页面");
        // 显示地址
        ((TextView) contentView.findViewById(R.id.popup_upload_wifi_tv_address)).setText(url);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupBgVisible(false);
            }
        });
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        popupBgVisible(true);
    }

    /**
     * Offered when WiFi is not connected. Its dismiss listener calls dismissPopupWindow, and it
     * does not show the dim layer.
     */
    private void showDataLinePopup() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_upload_data_line, null);
        contentView.findViewById(R.id.popup_upload_data_line_btn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.popup_upload_data_line).setOnClickListener(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopupWindow();
            }
        });
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Returns the SSID as WifiManager reports it, or an empty string if reading it throws.
     */
    private String getWifiSsid() {
        String result;
        try {
            Context context = getActivity().getApplicationContext();
            getActivity();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            result = wifiManager.getConnectionInfo().getSSID();
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Returning null makes the popup layouts inflate without a parent, so their root layout params
     * are not applied.
     */
    private ViewGroup getPopupParent() {
        return null;
    }

    /**
     * Registers the back key listener under key "0" (removed in onPause), reverses the fly
     * animation if a book was opened with it, and refreshes the unread dot, avatar, banner and
     * update flags.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).addKeyListener("0", this);
        restoreFlyAnimation();
        try {
            if (AppPreferences.hasUnreadMessage()) {
                tipsReadPoint.setVisibility(View.VISIBLE);
            } else {
                tipsReadPoint.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            refreshUserIcon((User) null);
            refreshAdBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bookAdapter != null) {
            try {
                loadUpdateFlags();
                bookAdapter.reportExposure(recyclerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).removeKeyListener("0");
    }

    /**
     * Handles only the first back press of a key repeat. Edit mode is left first, then a subgroup
     * returns to the root; at the root outside edit mode it returns false so the activity handles
     * back.
     */
    @Override
    public boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (editMode) {
                exitEditMode();
                ret = true;
            } else if (currentGroup.getGroupId() != rootGroup.getGroupId()) {
                backToRootGroup();
                ret = true;
            }
        }
        return ret;
    }

    private void showConfirmDialog(Activity activity, String title, String msg, ProxyOnClickListener.DialogCallBack dialogCallBack) {
        SupperActivity.showChoiceDialog(activity, title, msg, null, dialogCallBack);
    }

    private void showGroupNameDialog(BookGroup group) {
        showGroupEditDialog(group, null);
    }

    /**
     * The group id, name and tag travel through the dialog bundle and are read back in onOK. A new
     * group carries id -1 and needs typed text, while a rename with empty input keeps the existing
     * name.
     */
    private void showGroupEditDialog(BookGroup group, final List<String> books) {
        Bundle hints = new Bundle();
        String hint = "";
        String content = "";
        String title;
        if (group != null) {
            hints.putInt("group_id", group.getGroupId());
            hints.putString("group_name", group.getGroupName());
            hints.putString("bag_id", group.getTagId());
            title = "重命名";
            content = group.getGroupName();
        } else {
            hint = "请输入分组名称";
            hints.putInt("group_id", -1);
            hints.putString("group_name", "请输入分组名称");
            title = "新建分组";
        }
        SupperActivity.showInputDialog(getActivity(), title, hint, content, hints, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle data) {
                String etContent = data.getString("et_content");
                int groupId = data.getInt("group_id");
                String tagId = data.getString("bag_id");
                String groupName = data.getString("group_name");
                if (groupId == -1 && StringUtil.isEmpty(etContent)) {
                    // 新建分组必须输入名称
                    ToastUtil.show(getActivity(), "请输入分组名称");
                } else {
                    String finalGroupName = !StringUtil.isNotEmpty(etContent) ? groupName : etContent;
                    saveGroup(groupId, finalGroupName, tagId, books);
                }
            }

            @Override
            public void onCancel(Bundle data) {
            }
        });
    }

    /**
     * 移动至其它分组
     */
    private void showMoveGroupDialog(List<String> checkBookId) {
        // Offers the groups other than the current one, the root when inside a subgroup, and a
        // final entry with id -1 for a new group. The items array follows the same order, so
        // MoveGroupClickListener can index the list by the clicked position.
        List<BookGroup> choiceList = new ArrayList<>();
        if (groups != null && groups.size() > 0) {
            for (BookGroup group : groups) {
                if (currentGroup.getGroupId() != group.getGroupId()) {
                    choiceList.add(group);
                }
            }
        }
        if (currentGroup.getGroupId() != rootGroup.getGroupId()) {
            choiceList.add(createRootGroup());
        }
        choiceList.add(createNewGroupItem());
        LightAlertDialog.Builder dialog = LightAlertDialog.Builder.create(getActivity());
        dialog.setTitle("请选择分组");
        String[] items = new String[choiceList.size()];
        int i = 0;
        for (BookGroup group : choiceList) {
            items[i] = group.getGroupName();
            i++;
        }
        dialog.setItems(items, new MoveGroupClickListener(checkBookId, choiceList));
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * Reads the static map filled by loadUpdateFlags; null when no flag is cached for the id.
     */
    public static BookUpdateFlag getUpdateFlag(String bookId) {
        return updateFlags.get(bookId);
    }

    /**
     * Requests chapter-update flags for the online books of the current group plus the last-read
     * book, with duplicate ids removed, at most once per hour per group key. The time is stored
     * before the task runs, so a failed request also waits an hour. Results go into the static
     * updateFlags map, and rows among the first 12 books that show an update are redrawn in
     * onFinally.
     */
    private void loadUpdateFlags() {
        if (bookAdapter != null && recyclerView != null) {
            long now = System.currentTimeMillis();
            String key = "" + (currentGroup != null ? currentGroup.getGroupId() : rootGroup.getGroupId());
            AtomicLong atomicLong = lastRefreshTimes.get(key);
            // 同一分组一小时内只请求一次
            if (atomicLong == null || Math.abs(now - atomicLong.get()) >= 3600000L) {
                List<Book> onlineBooks = new ArrayList<>();
                Map<String, String> onlineMap = new HashMap<>();
                List<Book> bookList = getBooks();
                if (bookList != null && bookList.size() > 0) {
                    for (Book bk : bookList) {
                        if (bk.getBookType() == Book.BookType.ONLINE) {
                            String bookId = bk.getBookID();
                            if (!onlineMap.containsKey(bookId)) {
                                onlineBooks.add(bk);
                                onlineMap.put(bookId, "-");
                            }
                        }
                    }
                }
                if (lastReadBook != null && lastReadBook.getBookType() == Book.BookType.ONLINE) {
                    String bookId = lastReadBook.getBookID();
                    if (!onlineMap.containsKey(bookId)) {
                        onlineBooks.add(lastReadBook);
                        onlineMap.put(bookId, "-");
                    }
                }
                if (onlineBooks.size() > 0) {
                    lastRefreshTimes.put(key, new AtomicLong(now));
                    final List<Integer> updatedIndexes = new ArrayList<>();
                    new BookUpdateFlagLoadTask(getActivity(), onlineBooks) {
                        // Only the first 12 books are checked for the redraw.
                        final int limit = 12;

                        @Override
                        protected Object run() throws Exception {
                            return loadUpdateFlags();
                        }

                        @Override
                        protected Map<String, BookUpdateFlag> loadUpdateFlags() throws Exception {
                            Map<String, BookUpdateFlag> updates = super.loadUpdateFlags();
                            if (updates != null && updates.size() != 0) {
                                BookShelfFragment.updateFlags.putAll(updates);
                                List<Book> taskBooks = getBooks();
                                if (taskBooks != null && taskBooks.size() > 0) {
                                    int pos = 0;
                                    for (Book bk : taskBooks) {
                                        // Indexes are positions in the books list; onFinally
                                        // redraws from the first book row after the groups.
                                        if (BookShelfFragment.hasUpdate(bk)) {
                                            updatedIndexes.add(pos);
                                        }
                                        pos++;
                                        if (pos >= limit) {
                                            break;
                                        }
                                    }
                                    setStopped(updatedIndexes.size() > 0);
                                }
                            }
                            return updates;
                        }

                        @Override
                        protected boolean isOpened() {
                            return false;
                        }

                        @Override
                        protected void onFinally() throws RuntimeException {
                            super.onFinally();
                            BookShelfFragment.this.incrementLoadCount();
                            if (BookShelfFragment.this.lastReadBook != null) {
                                BookShelfFragment.this.updateLastRead(BookShelfFragment.this.lastReadBook);
                            }
                            if (updatedIndexes.size() > 0 && updatedIndexes.size() > 0) {
                                try {
                                    int position;
                                    // At the root, books start after the groups. For example 4
                                    // groups and 30 adapter items give start 4 and count min(26,
                                    // 12) = 12, and a negative remainder becomes 0.
                                    if (BookShelfFragment.this.currentGroup.getGroupId() == BookShelfFragment.this.rootGroup.getGroupId()
                                            && BookShelfFragment.this.groups != null) {
                                        position = BookShelfFragment.this.groups.size();
                                    } else {
                                        position = 0;
                                    }
                                    int itemCount = BookShelfFragment.this.bookAdapter.getItemCount() - position;
                                    if (itemCount >= 0) {
                                        if (itemCount > limit) {
                                            itemCount = limit;
                                        }
                                    } else {
                                        itemCount = 0;
                                    }
                                    BookShelfFragment.this.notifyItemsChanged(Math.max(0, position), itemCount, "loadUpdateFlagByOnLineBook");
                                    BookShelfFragment.this.updateDeleteButton();
                                } catch (Exception e) {
                                    BookShelfFragment.this.notifyAdapterChanged("loadUpdateFlagByOnLineBook");
                                }
                            }
                        }
                    }.execute();
                }
            }
        }
    }

    /**
     * Returns the recommendation only when its id is not in the list from
     * GroupBooksTask.loadBanners and it has an image URL. Errors give null, which
     * showTodayRecommend renders as the placeholder.
     */
    private void loadTodayRecommend() {
        new BaseTask(getActivity()) {
            @Override
            protected void onSuccess(Object object) throws Exception {
                showInfo((BSRecommendInfo) object);
            }

            @Override
            protected Object run() throws Exception {
                return loadInfo();
            }

            protected BSRecommendInfo loadInfo() throws Exception {
                try {
                    BSAdvertBanner advert = new BookApi().getRecommendStatus();
                    if (advert != null) {
                        List<String> readedIds = GroupBooksTask.loadBanners();
                        BSRecommendInfo info = advert.getInfo();
                        if (info != null && !readedIds.contains(info.getRecommendId())
                                && StringUtil.isNotEmpty(info.getImageUrl())) {
                            return info;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void showInfo(BSRecommendInfo item) throws Exception {
                super.onSuccess(item);
                BookShelfFragment.this.showTodayRecommend(item);
            }

            @Override
            protected boolean isOpened() {
                return false;
            }
        }.execute();
    }

    /**
     * Any failure gives null, and showCoverRecommend then falls back to the local free
     * recommendation.
     */
    private void loadCoverRecommend() {
        new BaseTask(getActivity()) {
            @Override
            protected void onSuccess(Object object) throws Exception {
                showInfo((BSRecommendInfo) object);
            }

            @Override
            protected Object run() throws Exception {
                return loadInfo();
            }

            protected BSRecommendInfo loadInfo() throws Exception {
                BSRecommendInfo item = null;
                try {
                    BSAdvertBanner info = new BookApi().getBookShelfTag();
                    if (info != null) {
                        item = info.getShelfTag();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return item;
            }

            protected void showInfo(BSRecommendInfo item) throws Exception {
                super.onSuccess(item);
                BookShelfFragment.this.showCoverRecommend(item);
            }

            @Override
            protected boolean isOpened() {
                return false;
            }
        }.execute();
    }

    /**
     * Scans for books and, when new ones are found, appends them to the cached list and re-sorts
     * with loadBuiltInBook false, so the sort does not start another scan. Update flags are
     * requested in onFinally whether or not books were added.
     */
    private void loadBuiltInBooks() {
        if (!builtInLoading.get()) {
            builtInLoading.set(true);
            new ShelfBookScanTask(getActivity()) {
                @Override
                protected void onSuccess(Object object) throws Exception {
                    newBooksAdded((List<Book>) object);
                }

                protected void newBooksAdded(List<Book> books) throws Exception {
                    super.onSuccess(books);
                    if (books != null && books.size() != 0 && getHasNewBooks()) {
                        List<Book> shelfBooks = BookShelfFragment.this.getBooks();
                        if (shelfBooks != null) {
                            shelfBooks.addAll(books);
                        }
                        int sortMethod = AppPreferences.getLastSortType();
                        BookShelfFragment.this.sortBooks(sortMethod, false, false, "loadBuiltInBook()");
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    BookShelfFragment.this.loadUpdateFlags();
                }
            }.execute();
        }
    }

    /**
     * A book counts as updated when it is online, has write status 101 or 102, has a cached flag,
     * and the flag's chapter date is later than its own last-update time. That time is parsed from
     * plain digits as milliseconds, from "yyyy-MM-dd HH:mm:ss", from "yyyy/MM/dd HH:mm:ss", or
     * from a leading "yyyy-MM-dd". When it is missing it is estimated as download time minus the
     * configured cache time, then as the stored last-update time minus the cache time.
     */
    public static boolean hasUpdate(Book book) {
        boolean result = false;
        if (updateFlags != null && updateFlags.size() != 0 && book != null && book.getBookType() == Book.BookType.ONLINE
                && (book.getWritestatus() == 101 || book.getWritestatus() == 102)) {
            String bookId = book.getBookID();
            BookUpdateFlag flag = updateFlags.get(bookId);
            if (flag != null) {
                String lastDateStr = book.getLastUpdateTimeForOnLine();
                long lastUpdate = 0L;
                try {
                    if (StringUtil.isNotEmpty(lastDateStr)) {
                        if (lastDateStr.matches("\\d+")) {
                            lastUpdate = Long.parseLong(lastDateStr);
                        } else if (lastDateStr.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                            lastUpdate = DateUtil.getMillonsByDateStr(lastDateStr, "yyyy-MM-dd HH:mm:ss");
                        } else if (lastDateStr.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                            lastUpdate = DateUtil.getMillonsByDateStr(lastDateStr, "yyyy/MM/dd HH:mm:ss");
                        } else if (lastDateStr.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                            lastUpdate = DateUtil.getMillonsByDateStr(lastDateStr.substring(0, 10), "yyyy-MM-dd");
                        } else {
                            lastUpdate = 0L;
                        }
                    } else {
                        lastUpdate = 0L;
                    }
                    UmengAllConfig cfg = null;
                    // For example a download time of 5,000,000 ms and a cache time of 1,000,000 ms
                    // estimate 4,000,000.
                    if (lastUpdate <= 0L && book.getDownloadTime() > 0L) {
                        // 没有最后更新时间时以下载时间减去缓存时间估算
                        cfg = AppPreferences.getUmengConfig();
                        lastUpdate = book.getDownloadTime() - cfg.getBookCacheTime();
                    }
                    if (lastUpdate <= 0L) {
                        if (cfg == null) {
                            cfg = AppPreferences.getUmengConfig();
                        }
                        lastUpdate = book.convertToLongByBookLastUpdateTime() - cfg.getBookCacheTime();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If parsing throws, lastUpdate keeps the value it had before the exception, and
                // the comparison is made with that.
                result = flag.getChapterUpdateDate() > lastUpdate;
            }
        }
        return result;
    }

    /**
     * Same estimate as hasUpdate, but only the plain-digits form is parsed. A positive result is
     * formatted as a date and time, and anything else is returned as its number text, such as "0".
     */
    private static String getLastUpdateText(Book book) {
        String lastDateStr = book.getLastUpdateTimeForOnLine();
        long lastUpdate = 0L;
        try {
            if (StringUtil.isNotEmpty(lastDateStr) && lastDateStr.matches("\\d+")) {
                lastUpdate = Long.parseLong(lastDateStr);
            } else {
                lastUpdate = 0L;
            }
            UmengAllConfig cfg = null;
            if (lastUpdate <= 0L && book.getDownloadTime() > 0L) {
                cfg = AppPreferences.getUmengConfig();
                lastUpdate = book.getDownloadTime() - cfg.getBookCacheTime();
            }
            if (lastUpdate <= 0L) {
                if (cfg == null) {
                    cfg = AppPreferences.getUmengConfig();
                }
                lastUpdate = book.convertToLongByBookLastUpdateTime() - cfg.getBookCacheTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastUpdate > 0L ? DateUtil.formatDate(lastUpdate, "yyyy-MM-dd HH:mm:ss") : "" + lastUpdate;
    }

    /**
     * Compares the flag's last update date with the book's stored last-update time, without the
     * string parsing or estimates that hasUpdate applies.
     */
    public static boolean hasUpdateByDate(Book book) {
        boolean result = false;
        if (updateFlags != null && updateFlags.size() != 0 && book.getBookType() == Book.BookType.ONLINE
                && (book.getWritestatus() == 101 || book.getWritestatus() == 102)) {
            String bookId = book.getBookID();
            BookUpdateFlag flag = updateFlags.get(bookId);
            if (flag != null) {
                long lastUpdate = book.convertToLongByBookLastUpdateTime();
                result = flag.getLastUpdateDate() > lastUpdate;
            }
        }
        return result;
    }

    /**
     * Returns 0 when no flags are cached or the book has no flag.
     */
    public static long getChapterUpdateTime(String bookID) {
        long result;
        if (updateFlags != null && updateFlags.size() != 0) {
            BookUpdateFlag flag = updateFlags.get(bookID);
            result = flag == null ? 0L : flag.getChapterUpdateDate();
        } else {
            result = 0L;
        }
        return result;
    }

    /**
     * Font files (.ttf, .otf, .ttc) are left out. Another uploaded file that exists and is
     * non-empty is imported, after which the group reloads, or, while a load is running, retries
     * through refreshMessageId every 2 s.
     */
    @Override
    public void onFileUploaded(String fileName, String filePath) {
        LogUtil.i(tag, "fn:" + fileName + ",path:" + filePath);
        if (!fileName.toLowerCase().endsWith(".ttf")
                && !fileName.toLowerCase().endsWith(".otf")
                && !fileName.toLowerCase().endsWith(".ttc")) {
            File file = new File(filePath);
            if (file.exists() && file.length() > 0L) {
                List<File> files = new ArrayList<File>();
                files.add(file);
                BookFileImportTask bookFileImportTask = new BookFileImportTask(getActivity(), files, null) {
                    @Override
                    protected void onSuccess(Void object) throws Exception {
                        showImported((Void) object);
                    }

                    protected void showImported(Void v) throws Exception {
                        if (BookShelfFragment.this.loadingGroups) {
                            BookShelfFragment.this.sendEmptyMessageDelayed(refreshMessageId, 2000L);
                        } else {
                            BookShelfFragment.this.loadGroup(currentGroup, false);
                        }
                    }
                };
                bookFileImportTask.setFromExternal(true);
                bookFileImportTask.execute();
            }
        }
    }

    /**
     * Serializes the local book size info to JSON; returns null when there is none or the query
     * throws.
     */
    @Override
    public String getBookListJson() {
        String json = null;
        List<Map<String, String>> maps;
        try {
            maps = bookDao.getLocalBookSizeInfos();
        } catch (Exception e) {
            e.printStackTrace();
            maps = null;
        }
        return maps != null && maps.size() != 0 ? GsonUtil.getGson().toJson(maps) : json;
    }

    /**
     * Looks up a local book whose title equals the file name and deletes it in the background,
     * then reloads the group. It returns true even when no book matched, and before the delete
     * finishes.
     */
    @Override
    public boolean deleteFile(String fileName) {
        if (!fileName.toLowerCase().endsWith(".ttf")
                && !fileName.toLowerCase().endsWith(".otf")
                && !fileName.toLowerCase().endsWith(".ttc")) {
            Book book;
            try {
                book = bookDao.getLocalBookByTitle(fileName);
            } catch (Exception e) {
                e.printStackTrace();
                book = null;
            }
            if (book != null) {
                List<String> bookIds = new ArrayList<String>();
                bookIds.add(book.getBookID());
                new DeleteItemsTask(getActivity(), null, bookIds, false) {
                    @Override
                    protected void onSuccess(Object object) throws Exception {
                        showDeleted((Void) object);
                    }

                    protected void showDeleted(Void v) throws Exception {
                        BookShelfFragment.this.loadGroup(currentGroup, false);
                    }
                }.execute();
            }
        }
        return true;
    }

    /**
     * Prefers the book's epub path and falls back to its temporary import path. Returns null for
     * fonts, unknown titles or missing files.
     */
    @Override
    public String getFilePath(String fileName) {
        String result = null;
        if (!fileName.toLowerCase().endsWith(".ttf")
                && !fileName.toLowerCase().endsWith(".otf")
                && !fileName.toLowerCase().endsWith(".ttc")) {
            Book book;
            try {
                book = bookDao.getLocalBookByTitle(fileName);
            } catch (Exception e) {
                e.printStackTrace();
                book = null;
            }
            if (book != null) {
                String bookPath = PathUtil.getEpubBookPath(book);
                if (IOUtil.fileExist(bookPath)) {
                    result = bookPath;
                } else {
                    String tmpImportFilePath = book.getTmpImportFilePath();
                    if (IOUtil.fileExist(tmpImportFilePath)) {
                        result = tmpImportFilePath;
                    }
                }
            }
        }
        return result;
    }

    private void openRootGroup() {
        openGroup(rootGroup);
    }

    /**
     * On payment channel A a group named after act_name is created and built-in books are imported
     * into it instead of loading the current group. In both cases the recommendations and banner
     * are loaded too.
     */
    private void loadShelfData() {
        if (PlatformUtil.isPaymentChannelA()) {
            createGroup(getResources().getString(R.string.act_name));
        } else {
            loadGroup(currentGroup, true, true);
        }
        loadTodayRecommend();
        loadCoverRecommend();
        loadAdBannerData();
    }

    /**
     * Once the group exists, its new id is used for importing the built-in books.
     */
    private void createGroup(String name) {
        BookGroup group = new BookGroup(name);
        new AddBookGroupTask(getActivity(), group, 1, null) {
            @Override
            protected void onSuccess(BookGroup object) throws Exception {
                showCreated((BookGroup) object);
            }

            protected void showCreated(BookGroup bookGroup) throws Exception {
                super.onSuccess(bookGroup);
                BookShelfFragment.this.importBuiltInBook(bookGroup.getGroupId());
            }
        }.execute();
    }

    /**
     * The footer view is created once and reused; its height is fixed when it is first created.
     */
    private void addFooterSpacer() {
        int h = ((MainActivity) getActivity()).getBottomHeight();
        if (footerView == null) {
            footerView = new View(getActivity());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, h);
            footerView.setLayoutParams(layoutParams);
            footerView.setBackgroundColor(Color.parseColor("#00000000"));
        }
        recyclerView.addFooterView(footerView);
    }

    private void removeFooterSpacer() {
        if (footerView != null) {
            recyclerView.removeFooterView(footerView);
        }
        footerView = null;
    }

    /**
     * Inflates the header once, caches its child views and listeners, then adds it to the list; a
     * later call removes the same view and adds it again.
     */
    private void setupHeaderView() {
        if (headerView != null) {
            recyclerView.removeHeaderView(headerView);
        }
        if (headerView == null) {
            View dd = LayoutInflater.from(getActivity()).inflate(R.layout.layout_book_shelf_header, null);
            View statusBar = dd.findViewById(R.id.layout_book_shelf_header_status_bar);
            if (PlatformUtil.isAtLeastLollipop()) {
                this.setViewHeight(statusBar, getHeaderOffset());
            } else {
                this.setViewHeight(statusBar, 0);
            }
            lastReadImage = (ImageView) dd.findViewById(R.id.layout_book_shelf_header_last_read_iv);
            lastReadImage.setOnClickListener(this);
            lastReadImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The DEFAULT placeholder consumes the long press without a menu. Other books
                    // get a menu by download and cartoon state, without the move entry that list
                    // items offer.
                    boolean intercept;
                    if (lastReadBook == null) {
                        intercept = false;
                    } else {
                        LightAlertDialog.Builder builder = LightAlertDialog.Builder.create(getActivity());
                        if (lastReadBook.getBookID().equals("DEFAULT")) {
                            // 点击的是默认图书
                            intercept = true;
                        } else {
                            builder.setTitle(lastReadBook.getBookTitle());
                            String[] items;
                            if (lastReadBook.isDownloadBook()) {
                                // 已下载的书才有详情
                                if (lastReadBook.isCartoonBook()) {
                                    items = new String[]{"阅读", "查看详情", "删除此书"};
                                } else {
                                    items = new String[]{"阅读", "查看详情", "删除此书", "分享"};
                                }
                            } else {
                                items = new String[]{"阅读", "删除此书"};
                            }
                            builder.setItems(items, new BookOptionsListener(lastReadBook, v, items));
                            builder.setNegativeButton("取消", null);
                            builder.show();
                            intercept = true;
                        }
                    }
                    return intercept;
                }
            });
            lastReadText = (TextView) dd.findViewById(R.id.layout_book_shelf_header_last_read_tv);
            lastReadUpdateLayout = dd.findViewById(R.id.layout_book_shelf_header_last_read_update_layout);
            lastReadUpdateText = (TextView) dd.findViewById(R.id.layout_book_shelf_header_last_read_update_tv);
            dailyReadImage = (ImageView) dd.findViewById(R.id.layout_book_shelf_header_ji_ri_bi_du_iv);
            dailyReadImage.setOnClickListener(this);
            dailyReadText = (TextView) dd.findViewById(R.id.layout_book_shelf_header_ji_ri_bi_du_tv);
            coverImage = (ImageView) dd.findViewById(R.id.layout_book_shelf_header_other_iv);
            coverImage.setOnClickListener(this);
            coverText = (TextView) dd.findViewById(R.id.layout_book_shelf_header_other_tv);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView = dd;
            headerView.setLayoutParams(layoutParams);
            headerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    try {
                        // Runs once, at the first draw, when sizes exist: parallax2 starts at the
                        // bottom of the header content, and the pull height is capped at hide
                        // height / multiplier, e.g. 300 px and 0.5 give 600 px. Returning false
                        // skips this one frame.
                        headerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        View contentLayout = headerView.findViewById(R.id.layout_book_shelf_header_content_layout);
                        parallax2.setStartTop(contentLayout.getBottom());
                        int m = (int) (parallax.getHideHeight() / parallax.getParallaxMultiplier());
                        refreshLayout.setPullMaxHeight(m);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }
        recyclerView.addHeaderView(headerView);
    }

    /**
     * 更新最近阅读
     */
    private void updateLastRead(Book book) {
        // A null book shows the placeholder. Imported books use their type's default cover, and
        // other books load the cover URL only when it changed. The badge shows the flag's last
        // chapter count minus the stored chapter count, shown as "..." at 100 or more; for example
        // 120 and 115 show 5.
        int updateVisibility = View.GONE;
        this.lastReadBook = book;
        if (book == null) {
            lastReadImage.setImageResource(R.drawable.bs_zhan_wei_last_read);
            lastReadUpdateLayout.setVisibility(View.GONE);
            lastReadText.setText("暂无阅读记录");
        } else {
            if (book.isImportedBook()) {
                // 已导入的书
                setDefaultCover(book, lastReadImage);
                coverUrl = null;
            } else {
                // 是网络下载书籍
                String bookCoverUrl = lastReadBook.getGenericBookCoverURL();
                if (StringUtil.isEmpty(this.coverUrl) || !this.coverUrl.equalsIgnoreCase(bookCoverUrl)) {
                    ImageLoaderUtil.displayBookImage(bookCoverUrl, book, lastReadImage);
                    this.coverUrl = bookCoverUrl;
                }
            }
            lastReadText.setText("最近阅读");
            if (hasUpdate(book)) {
                BookUpdateFlag bookUpdateFlag = getUpdateFlag(book.getBookID());
                if (bookUpdateFlag != null) {
                    UpdateExtraInfo updateExtraInfo = UpdateExtraInfoDao.getByBookId(book.getBookID());
                    if (updateExtraInfo != null) {
                        int newChapters = bookUpdateFlag.getLastChapterCount() - updateExtraInfo.getChapterCount();
                        if (newChapters > 0) {
                            String num = String.valueOf(newChapters);
                            String text = newChapters >= 100 ? "..." : num;
                            lastReadUpdateText.setText(text);
                            updateVisibility = View.VISIBLE;
                        }
                    }
                }
            }
            lastReadUpdateLayout.setVisibility(updateVisibility);
        }
    }

    /**
     * A null result shows the placeholder image and leaves todayRecommend as it was, so a later
     * click uses the earlier value or opens the recommendation list.
     */
    private void showTodayRecommend(BSRecommendInfo item) {
        dailyReadText.setText("今日必读");
        if (item == null) {
            dailyReadImage.setImageResource(R.drawable.bs_zhan_wei_ji_ri_bi_du);
        } else {
            todayRecommend = item;
            ImageLoaderUtil.displayCdnImage(ApiClient.appendUrlForCDN(item.getImageUrl()), dailyReadImage);
            PlatformUtil.onEvent("Shelf_Today_PV");
        }
    }

    /**
     * 设置默认封面
     */
    private void setDefaultCover(Book book, ImageView bookImageView) {
        // Picks a built-in cover by book type. The DEFAULT placeholder gets the add-book image,
        // and unknown types get the folder icon.
        if ("DEFAULT".equals(book.getBookID())) {
            bookImageView.setImageResource(R.drawable.bookshelf__add_book_view_bg);
        } else if (book.getBookType() == Book.BookType.TXT) {
            bookImageView.setImageResource(R.drawable.cover_default_txt);
        } else if (book.getBookType() == Book.BookType.EPUB) {
            bookImageView.setImageResource(R.drawable.cover_default_epub);
        } else if (book.getBookType() == Book.BookType.PDF) {
            bookImageView.setImageResource(R.drawable.cover_default_pdf);
        } else if (book.getBookType() == Book.BookType.PDFV2) {
            bookImageView.setImageResource(R.drawable.cover_default_pdf);
        } else if (book.getBookType() == Book.BookType.ONLINE) {
            bookImageView.setImageResource(R.drawable.ic_book_default);
        } else if (book.getBookType() == Book.BookType.EBK2) {
            bookImageView.setImageResource(R.drawable.cover_default_ebk2);
        } else if (book.getBookType() == Book.BookType.UMD) {
            bookImageView.setImageResource(R.drawable.cover_default_umd);
        } else {
            // 默认显示文件夹图标
            bookImageView.setImageResource(R.drawable.bookfolder);
        }
    }

    /**
     * A null result becomes the local free recommendation with a bundled image, and an empty title
     * falls back to the default label. A view stat is recorded each time.
     */
    private void showCoverRecommend(BSRecommendInfo item) {
        if (item == null) {
            item = createFreeRecommend();
            coverImage.setImageResource(R.drawable.bs_zhan_wei_free);
        } else {
            ImageLoaderUtil.displayCdnImage(ApiClient.appendUrlForCDN(item.getImageUrl()), coverImage);
        }
        coverRecommend = item;
        String title = item.getTitle();
        if (StringUtil.isEmpty(title)) {
            title = "今日免费";
        }
        coverText.setText(title);
        SFHelper.addToDB(buildStatRecord(StatActionType.view, item, "书封推荐位_button"));
        PlatformUtil.onEventWithParam("Shelf_Cover_Rec_PV", title);
    }

    @Override
    public void onPageHidden() {
    }

    /**
     * Ignored while the open animation runs or for out-of-range positions. In edit mode the click
     * toggles the item's check; otherwise a group opens or a book is read, with the DEFAULT
     * placeholder opening the add popup. readPosition is cleared first and set to the position
     * only for a real book.
     */
    @Override
    public void onRecyclerItemClick(View targetView, int position) {
        boolean readAction = false;
        if (!openingBook && position >= 0 && position < bookAdapter.getItemCount()) {
            readPosition = -1;
            if (editMode) {
                // 编辑模式下切换选中状态
                ShelfItemState state = (ShelfItemState) bookAdapter.getItem(position).getState();
                state.setChecked(!state.isChecked());
                notifyItemsChanged(position, 1, "onItemClick");
                updateDeleteButton();
            } else {
                Book bk;
                if (bookAdapter.getItem(position).getData() instanceof Book) {
                    // 阅读书籍
                    bk = (Book) bookAdapter.getItem(position).getData();
                    String discount = PromotionTask.getDiscountLabel(bk.getBookID());
                    if (StringUtil.isNotEmpty(discount)) {
                        PlatformUtil.onEventWithParam("Shelf_Discounts_Click", discount + "《" + bk.getBookTitle() + "》");
                    }
                    readAction = true;
                } else {
                    if (bookAdapter.getItem(position).getData() instanceof BookGroup) {
                        // 打开书籍分组
                        BookGroup g = (BookGroup) bookAdapter.getItem(position).getData();
                        showGroup(g);
                        openGroup(g);
                    }
                    bk = null;
                }
                if (readAction) {
                    if ("DEFAULT".equals(bk.getBookID())) {
                        showAddPopup();
                    } else {
                        readPosition = position;
                        openBook(bk, targetView);
                    }
                }
            }
        }
    }

    /**
     * Saves a screenshot of the window to the temp path before landing on the recommendation. This
     * runs on the UI thread, and the landing is attempted even when the screenshot fails.
     */
    private void openTodayRecommend(final BSRecommendInfo item) {
        // The screenshot is saved inside try so a failure is only logged, and the landing step in
        // finally runs either way.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 保存当前页面截图
                    if (contentRoot == null) {
                        contentRoot = (ViewGroup) getActivity().findViewById(android.R.id.content);
                    }
                    contentRoot.buildDrawingCache();
                    contentRoot.setDrawingCacheEnabled(true);
                    Bitmap drawingCache = contentRoot.getDrawingCache();
                    IOUtil.saveBitmap(BookShelfFragment.getScreenshotPath(), drawingCache, 0);
                    if (!drawingCache.isRecycled()) {
                        drawingCache.recycle();
                        contentRoot.setDrawingCacheEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (item != null && item.getLand() != null) {
                            MsgLandModel land = item.getLand();
                            // Land type 28 gets the recommendation title as its parameter and SF
                            // "005"; other types keep their values and only receive the intent
                            // params.
                            if (land.getLandType() == 28) {
                                land.setParam1(item.getTitle());
                                land.setSf(SF.create("005"));
                            }
                            PlatformUtil.onEvent("Shelf_Today_Click");
                            land.setTempIntentData(buildLandParams());
                            LandUtil.handLand(getActivity(), land);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Items without a land model do nothing; errors are logged.
     */
    private void openRecommendLand(BSRecommendInfo item) {
        try {
            if (item.getLand() != null) {
                MsgLandModel landModel = item.getLand();
                landModel.setTempIntentData(buildLandParams());
                LandUtil.handLand(getActivity(), landModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags landing intents with the shelf page name and the tab tag.
     */
    private Map<String, String> buildLandParams() {
        Map<String, String> map = new HashMap<>();
        map.put("_s_from_m_address_e_", StatPageType.shu_jia.name());
        map.put("KEY_FROM_URL_PARAMS", getTabTag());
        return map;
    }

    /**
     * Books per row of the shelf grid.
     */
    public static int getRidus() {
        return 3;
    }

    /**
     * Temp file that openTodayRecommend writes the screen capture to.
     */
    public static String getScreenshotPath() {
        return PathUtil.getTempDir() + "bf_temp.jpg";
    }

    /**
     * Returns true (consuming the long press) when a menu is shown, and also for the DEFAULT
     * placeholder and for items that are neither books nor groups. Returns false while a book is
     * opening, for an empty adapter or a bad position, or for an item or data that is null. Group
     * menus list open, delete without books, delete with books and rename, and
     * GroupOptionsListener depends on that order.
     */
    @Override
    public boolean onRecyclerItemLongClick(View view, int position) {
        boolean result;
        if (openingBook) {
            result = false;
        } else if (bookAdapter != null && bookAdapter.getItemCount() > 0) {
            if (position >= 0 && position < bookAdapter.getItemCount()) {
                LightAlertDialog.Builder builder = LightAlertDialog.Builder.create(getActivity());
                AdapterItem item = bookAdapter.getItem(position);
                if (item == null) {
                    result = false;
                } else {
                    AdapterEntity data = (AdapterEntity) item.getData();
                    if (data == null) {
                        result = false;
                    } else {
                        if (data instanceof Book) {
                            Book book = (Book) data;
                            if (book.getBookID().equals("DEFAULT")) {
                                return true;
                            }
                            builder.setTitle(book.getBookTitle());
                            String[] items;
                            if (book.isDownloadBook()) {
                                if (book.isCartoonBook()) {
                                    items = new String[]{"阅读", "查看详情", "删除此书", "移动至其它分组"};
                                } else {
                                    items = new String[]{"阅读", "查看详情", "删除此书", "移动至其它分组", "分享"};
                                }
                            } else {
                                items = new String[]{"阅读", "删除此书", "移动至其它分组"};
                            }
                            builder.setItems(items, new BookOptionsListener(book, view, items));
                        } else {
                            if (!(data instanceof BookGroup)) {
                                return true;
                            }
                            BookGroup group = (BookGroup) data;
                            builder.setTitle(group.getGroupName());
                            builder.setItems(new String[]{"打开", "删除此分组(不包括书籍)", "删除此分组(包括书籍)", "重命名"},
                                    new GroupOptionsListener(group));
                        }
                        builder.setNegativeButton("取消", null);
                        builder.show();
                        result = true;
                    }
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Counts checked books (forcing the DEFAULT placeholder unchecked), groups and recommendation
     * items. The color of both buttons and the delete label follow that count. It does nothing
     * outside edit mode.
     */
    private void updateDeleteButton() {
        if (editMode) {
            int checkedCount = 0;
            for (AdapterItem item : bookAdapter.getItems()) {
                ShelfItemState state = (ShelfItemState) item.getState();
                if (item.getData() instanceof Book) {
                    if ("DEFAULT".equals(((Book) item.getData()).getBookID())) {
                        state.setChecked(false);
                        continue;
                    }
                    if (item.getState() != null && state.isChecked()) {
                        checkedCount++;
                    }
                    continue;
                }
                if (item.getData() instanceof BookGroup) {
                    if (item.getState() != null && state.isChecked()) {
                        checkedCount++;
                    }
                } else if (item.getData() instanceof BSRecommendInfo && item.getState() != null && state.isChecked()) {
                    checkedCount++;
                }
            }
            if (checkedCount <= 0) {
                deleteButton.setTextColor(getResources().getColor(R.color.col_919191));
                moveButton.setTextColor(getResources().getColor(R.color.col_919191));
            } else {
                deleteButton.setTextColor(Color.parseColor("#ff5252"));
                moveButton.setTextColor(Color.parseColor("#529bff"));
            }
            if (checkedCount > 0) {
                deleteButton.setText("删除  (" + checkedCount + ")");
            } else {
                deleteButton.setText("删除");
            }
        }
    }

    /**
     * Loads a group with a progress dialog, subject to the loadingGroups guard.
     */
    private void openGroup(BookGroup g) {
        loadGroup(g, true, false);
    }

    private void loadGroup(BookGroup g, boolean showPb) {
        loadGroup(g, showPb, false);
    }

    /**
     * fromSQLite bypasses the loadingGroups guard and makes the following sort start a built-in
     * book scan; other calls are dropped while a load runs. Loaded groups replace the cached
     * groups only when non-null, and books are cached only while the view exists. The sort in
     * onFinally then fills the adapter and clears loadingGroups.
     */
    private void loadGroup(BookGroup g, final boolean showPb, final boolean fromSQLite) {
        if (fromSQLite || !loadingGroups) {
            loadingGroups = true;
            new GroupBooksTask(getActivity(), g) {
                @Override
                protected void onSuccess(Object object) throws Exception {
                    showBooks((List<Book>) object);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    // Progress is shown only when showPb is set and MainActivity reports tab 0 as
                    // current.
                    if (BookShelfFragment.this.getActivity() instanceof MainActivity
                            && ((MainActivity) BookShelfFragment.this.getActivity()).getCurrentTabIndex() == 0 && showPb) {
                        BookShelfFragment.this.showProgressDialog("加载中...");
                    }
                }

                protected void showBooks(List<Book> books) throws Exception {
                    super.onSuccess(books);
                    if (getGroups() != null) {
                        BookShelfFragment.this.groups = getGroups();
                    }
                    if (!BookShelfFragment.this.viewDestroyed) {
                        List<Book> list = books == null || books.size() == 0 ? new ArrayList<Book>() : books;
                        // 更新Group数据
                        BookShelfFragment.this.showGroup(getGroup());
                        BookShelfFragment.this.books = list;
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    int sortMethod = AppPreferences.getLastSortType();
                    if (!BookShelfFragment.this.sortBooks(sortMethod, false, fromSQLite, "loadBookGroupFromLocal()")) {
                        BookShelfFragment.this.loadingGroups = false;
                        BookShelfFragment.this.closeProgressDialog();
                    }
                }
            }.execute();
        }
    }

    /**
     * With global free access, a visible coupon panel is hidden when coupons exist; the banner
     * switches to the image panel if that one is visible, or is removed if it is not.
     */
    private void refreshAdBanner() {
        if (adSwitcher != null && User.hasGlobalFree()) {
            try {
                // 全局免费时不再显示优惠券
                if (PromotionTask.getCouponCount() > 0 && adSwitcher.getChildAt(0).getVisibility() == View.VISIBLE) {
                    adSwitcher.getChildAt(0).setVisibility(View.GONE);
                    if (adSwitcher.getChildAt(1).getVisibility() == View.VISIBLE) {
                        adSwitcher.setDisplayedChild(1);
                    } else {
                        hideAdBanner();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only for tab 0 after the view is created: it refreshes the banner, flags and avatar and
     * clears the activity flag. A restore state of 1 is consumed once and returns the shelf to the
     * root group.
     */
    @Override
    public void onTabSelected(int tabIndex) {
        if (tabIndex == 0 && viewCreated) {
            refreshAdBanner();
            loadUpdateFlags();
            refreshUserIcon((User) null);
            try {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null && activity.isFlagSet()) {
                    activity.setFlag(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bookAdapter != null && MainActivity.getRestoreState() == 1) {
                MainActivity.setRestoreState();
                onGroupTabSelected(true);
            }
            handleGuide(tabIndex);
        }
    }

    /**
     * The welfare guide is queued once per instance through guideShowState, and its dismissal
     * stores the shown flag. The year-theme tip is queued when the shared counter is 1, which is
     * then set to -1 so the tip is queued once.
     */
    private void handleGuide(int tabIndex) {
        if (tabIndex == 0 && viewCreated) {
            if (!AppPreferences.isWelfareGuideShown() && guideShowState == 0) {
                guideShowState = 1;
                signIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        signIcon.getLocationInWindow(location);
                        guideWorker = new CoverAnimWorker(BookShelfFragment.this, location);
                        WorkerQueue.getInstance().enqueue(guideWorker);
                    }
                });
            }
            if (SupperApplication.counter.get() == 1) {
                SupperApplication.counter.set(-1);
                newYearWorker = new YearThemeWorker(this);
                WorkerQueue.getInstance().enqueue(newYearWorker);
            }
        }
    }

    @Override
    public int getTabIndex() {
        return getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).getTabIndexOf(BookShelfFragment.class) : 0;
    }

    /**
     * Three skins: grain mode (skin mode above 0), year theme, and default. Each sets the divider,
     * parallax images, parallax2 background and coupon background. The colors are then refreshed,
     * and notify redraws the rows.
     */
    private void applySkin(boolean notify) {
        if (recyclerView != null) {
            if (SkinColors.getSkinMode() > 0) {
                recyclerView.setDividerHorizontal(getResources()
                        .getDrawable(R.drawable.ic_tabwidget_driver_grain));
                parallax.setSloganAndBackground(
                        R.drawable.bs_parallax_grain_slogan,
                        R.drawable.skin_book_shelf_bg_grain);
                parallax2.setBackgroundColor(0);
                if (couponLayout != null) {
                    couponLayout.setBackgroundResource(R.drawable.sh_book_shelf_banner_for_mu_wen);
                }
            } else if (SkinColors.isYearTheme()) {
                recyclerView.setDividerHorizontal(getResources()
                        .getDrawable(R.drawable.ic_tabwidget_driver_trans));
                parallax.setSloganAndBackground(
                        R.drawable.bs_parallax_bg_slogan_newyear,
                        R.drawable.bs_parallax_bg_newyear);
                parallax2.setBackgroundColor(0xFFFFFFFF);
                if (couponLayout != null) {
                    couponLayout.setBackgroundResource(R.drawable.sh_book_shelf_banner_for_normal);
                }
            } else {
                recyclerView.setDividerHorizontal(getResources()
                        .getDrawable(R.drawable.ic_tabwidget_driver_trans));
                parallax.setSloganAndBackground(
                        R.drawable.bs_parallax_bg_slogan,
                        R.drawable.bs_parallax_bg);
                parallax2.setBackgroundColor(0xFFFFFFFF);
                if (couponLayout != null) {
                    couponLayout.setBackgroundResource(R.drawable.sh_book_shelf_banner_for_normal);
                }
            }
            textColor = SkinColors.getActionBarTitleColor();
            accentColor = SkinColors.getActionBarBg();
            updateHeaderColors();
            if (notify && bookAdapter != null) {
                notifyAdapterChanged("handOnTabChangedForSkin()");
            }
        }
    }

    /**
     * Applies only after a book was opened with the fly animation. The list scrolls to the top,
     * the animator is pointed at the saved cover location, its overlay is themed for night or day,
     * and onFinally closes the animation.
     */
    private void restoreFlyAnimation() {
        if (flyAnimHelper != null && flyAnimHelper.getOpenFinished().get() && contentRoot != null && lastReadImage != null) {
            recyclerView.smoothScrollToPosition(0);
            if (flyAnimHelper != null) {
                flyAnimHelper.setShelfLocation(new int[]{locationX, locationY});
            }
            new LoadThemeBgResTask(getActivity()) {
                @Override
                protected void onSuccess(Object object) throws Exception {
                    showSkin((Integer) object);
                }

                protected void showSkin(Integer resId) throws Exception {
                    super.onSuccess(resId);
                    ImageView bgView = BookShelfFragment.this.flyAnimHelper.getBackgroundImageView();
                    ImageView loadingView = BookShelfFragment.this.flyAnimHelper.getLoadingImageView();
                    TextView sloganView = BookShelfFragment.this.flyAnimHelper.getSloganView();
                    // Night theme uses fixed dark colors and a night loading image; other themes
                    // use the loaded background resource.
                    boolean nightTheme = ThemeManager.getInstance().getTheme().equals("night");
                    if (bgView != null) {
                        if (nightTheme) {
                            bgView.setBackgroundColor(BookShelfFragment.this.getResources().getColor(R.color.col_101418));
                            sloganView.setTextColor(BookShelfFragment.this.getResources().getColor(R.color.col_1c232c));
                            loadingView.setImageResource(R.drawable.book_read_loading_night);
                        } else {
                            bgView.setBackgroundResource(resId);
                            sloganView.setTextColor(Color.parseColor("#4D252728"));
                            loadingView.setImageResource(R.drawable.book_read_loading);
                        }
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    BookShelfFragment.this.clearAnimationCallback();
                }
            }.execute();
        }
    }

    /**
     * Closes the fly overlay with a callback that does nothing.
     */
    private void clearAnimationCallback() {
        if (flyAnimHelper != null) {
            flyAnimHelper.close(new BookShelfAnimator.CloseFinishedCallback() {
                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Static so the animation callback can open a reader with only the activity. mp3 books go to
     * the audio player with a slide transition; PDF goes to the viewer, or to details when a
     * downloaded file is missing; PDFV2 goes to the plugin; types other than EPUB, TXT, ONLINE,
     * EBK2 and UMD show a toast. The rest open the reader with position, SF, source and page
     * params. Nothing happens when the activity is null or destroyed.
     */
    private static void openBookReader(Book book, MainActivity activity, int position, String from, String pageParams) {
        if (book != null && activity != null && !activity.isSelfDestoryed()) {
            Book.BookType bookType = book.getBookType();
            String callFrom = BookShelfFragment.class.getSimpleName();
            if (book.isMp3Book()) {
                // 有声书
                activity.startActivity(AudioPlayActivity.createIntentForBook(activity, book));
                activity.overridePendingTransition(R.anim.slide_bottom_to_top_enter_reward, R.anim.slide_bottom_to_top_exit_reward);
            } else if (bookType == Book.BookType.PDF) {
                if (book.isDownloadBook() && !IOUtil.fileExist(PathUtil.getEpubBookPath(book))) {
                    activity.startActivity(BookDetailsActivity.newIntentById(SupperApplication.getInstance(), book.getBookID(),
                            book.getBookTitle(), callFrom + "_b"));
                } else {
                    Intent intent = PDFBrowseActivity.newIntent(activity, book);
                    if (position >= 0) {
                        intent.putExtra("book_index", position);
                    }
                    SupperActivity.putFromAddressToIntent(intent, from);
                    SupperActivity.putPageParamsToIntent(intent, pageParams);
                    activity.startActivity(intent);
                }
            } else if (bookType == Book.BookType.PDFV2) {
                try {
                    if (book.isDownloadBook() && !IOUtil.fileExist(PathUtil.getEpubBookPath(book))) {
                        activity.startActivity(BookDetailsActivity.newIntentById(SupperApplication.getInstance(), book.getBookID(),
                                book.getBookTitle(), callFrom + "_c"));
                    } else {
                        PdfPluginUtil.open(activity, book);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (bookType != Book.BookType.EPUB && bookType != Book.BookType.TXT
                    && bookType != Book.BookType.ONLINE && bookType != Book.BookType.EBK2
                    && bookType != Book.BookType.UMD) {
                ToastUtil.show(activity, bookType + "未知书籍类型");
            } else {
                if (book.isDownloadBook() && book.getBookType() == Book.BookType.EPUB
                        && !IOUtil.fileExist(PathUtil.getEpubBookPath(book))) {
                    // A downloaded EPUB missing at its normal path is checked under an alternative
                    // folder on external storage, using the file name from the book URL.
                    String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AIReader/";
                    String otherPath = basePath + StringUtil.getFileName(book.getBookURL());
                    File tf = new File(otherPath);
                    // When the alternative name does not end in .ylepub, the method returns
                    // without opening anything; when the file is missing or empty, the details
                    // page opens instead.
                    if (!otherPath.toLowerCase().endsWith(".ylepub")) {
                        return;
                    }
                    if (!tf.exists() || tf.length() <= 0L) {
                        // epub书不存在，打开详情页
                        Intent intent = BookDetailsActivity.newIntentById(SupperApplication.getInstance(), book.getBookID(),
                                book.getBookTitle(), callFrom + "_d");
                        SupperActivity.putFromAddressToIntent(intent, from);
                        SupperActivity.putPageParamsToIntent(intent, pageParams);
                        activity.startActivity(intent);
                        return;
                    }
                }
                Intent intent = BookReadingActivityNew.createReadIntent(activity, book);
                if (position >= 0) {
                    intent.putExtra("book_index", position);
                }
                SF bookSF = book.getBookSF();
                if (bookSF != null) {
                    SupperActivity.putSfToIntent(bookSF, intent);
                }
                SupperActivity.putFromAddressToIntent(intent, from);
                SupperActivity.putPageParamsToIntent(intent, pageParams);
                activity.startActivityWithAnim(intent);
            }
        }
    }

    /**
     * 计算顶部栏各部分高度，返回状态栏高度
     */
    private int getHeaderOffset() {
        // Values are cached in statics and computed once per process; at density 3, for example,
        // 48 dp gives 144 px and 9 dp gives 27 px.
        if (toolbarHeight == 0) {
            toolbarHeight = ScreenUtil.dip2px(getActivity(), 48.0F);
        }
        if (extraOffset == 0) {
            extraOffset = ScreenUtil.dip2px(getActivity(), 9.0F);
        }
        if (statusBarHeight == 0) {
            statusBarHeight = ScreenUtil.getStatusBarHeight(getActivity());
        }
        // 获取不到状态栏高度时使用默认值
        if (statusBarHeight <= 0) {
            statusBarHeight = ScreenUtil.dip2px(getActivity(), 25.0F);
        }
        return statusBarHeight;
    }

    /**
     * Turns the sort icon from 0 to 90 degrees in 200 ms when the sort popup opens;
     * rotateSortIconDown reverses it on dismiss.
     */
    private void rotateSortIconUp() {
        if (expandAnimator == null) {
            expandAnimator = ObjectAnimator.ofFloat(sortListIcon, "rotation", 0.0F, 90.0F);
            expandAnimator.setDuration(200L);
        }
        expandAnimator.start();
    }

    private void rotateSortIconDown() {
        if (collapseAnimator == null) {
            collapseAnimator = ObjectAnimator.ofFloat(sortListIcon, "rotation", 90.0F, 0.0F);
            collapseAnimator.setDuration(200L);
        }
        collapseAnimator.start();
    }

    /**
     * Loads promotions, one task at a time through adLoading; a positive count builds the banner.
     * onFinally enables and runs exposure reporting, and when a promotion title exists all adapter
     * rows are redrawn.
     */
    private void loadAdBannerData() {
        if (!adLoading) {
            adLoading = true;
            new PromotionTask(getActivity()) {
                @Override
                protected void onSuccess(Object object) throws Exception {
                    showBanner((List<JXImageItem>) object);
                }

                protected void showBanner(List<JXImageItem> list) throws Exception {
                    super.onSuccess(list);
                    BookShelfFragment.this.adCount = getPromotionCount();
                    if (BookShelfFragment.this.adCount > 0) {
                        BookShelfFragment.this.showAdBanner(BookShelfFragment.this.adCount, list, getPromotionTitle());
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    BookShelfFragment.this.incrementLoadCount();
                    BookShelfFragment.this.adLoading = false;
                    if (BookShelfFragment.this.bookAdapter != null) {
                        BookShelfFragment.this.bookAdapter.enableExposureReport();
                        BookShelfFragment.this.bookAdapter.reportExposure(BookShelfFragment.this.recyclerView);
                    }
                    if (StringUtil.isNotEmpty(getPromotionTitle()) && BookShelfFragment.this.adSwitcher != null
                            && BookShelfFragment.this.bookAdapter != null && BookShelfFragment.this.bookAdapter.getItemCount() > 0) {
                        try {
                            BookShelfFragment.this.notifyItemsChanged(0, BookShelfFragment.this.bookAdapter.getItemCount(), "loadAdBanner()");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Adds one to loadCounter after fills, update-flag tasks and banner tasks.
     */
    private void incrementLoadCount() {
        loadCounter.incrementAndGet();
    }

    /**
     * Rotation needs more than one ad. With global free access pending switches are cancelled;
     * otherwise the next switch is queued in 5 s, and the handler calls this again after each
     * switch, so the banner alternates every 5 s.
     */
    private void scheduleBannerSwitch() {
        if (adCount > 1) {
            if (User.hasGlobalFree()) {
                if (bannerHandler != null) {
                    bannerHandler.removeMessages(bannerSwitchMessageId);
                }
            } else {
                if (bannerHandler == null) {
                    bannerHandler = new BannerSwitchHandler(this);
                }
                bannerHandler.sendEmptyMessageDelayed(bannerSwitchMessageId, 5000L);
            }
        }
    }

    /**
     * 创建关联书架的统计数据记录
     */
    private StatRecord buildStatRecord(StatActionType actionType, Object data, String target) {
        // data, when present, is serialized with Gson into the action params; page params come
        // from currentPageParams.
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(StatPageType.shu_jia.name());
        record.setParentPage(null);
        record.setPageParams(currentPageParams());
        record.setAction(actionType.name());
        if (data != null) {
            record.setActionParams(GsonUtil.getGson().toJson(data));
        }
        record.setTarget(target);
        return record;
    }

    private String currentPageParams() {
        return null;
    }

    @Override
    public String getTabTag() {
        return currentPageParams();
    }

    /**
     * Local fallback with a fixed title and land type 29, used when the server returns no cover
     * recommendation.
     */
    private BSRecommendInfo createFreeRecommend() {
        BSRecommendInfo item = new BSRecommendInfo();
        item.setTitle("今日免费");
        MsgLandModel land = new MsgLandModel();
        land.setLandType(29);
        land.setTempIntentData(buildLandParams());
        item.setLand(land);
        return item;
    }

    /**
     * Removes the banner from the list headers; adBannerView keeps its reference.
     */
    private void hideAdBanner() {
        if (adBannerView != null && recyclerView != null) {
            recyclerView.removeHeaderView(adBannerView);
            adBannerView.requestLayout();
        }
    }

    /**
     * Inflates a new banner on each call, then chooses the panel: image (child 1) when data
     * exists, coupon (child 0) when a coupon value exists. With both, rotation starts, and because
     * the coupon branch runs last the coupon panel is shown first. View and stat events are
     * recorded for each panel shown.
     */
    private void showAdBanner(int adCount, List<JXImageItem> data, String couponValue) {
        if (adCount > 0) {
            try {
                adBannerView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_book_shelf_header_banner, null);
                couponLayout = adBannerView.findViewById(R.id.layout_shelf_ad_banner_content_coupon_layout);
                adCloseView = adBannerView.findViewById(R.id.layout_shelf_ad_banner_close_layout_tmp);
                adCloseView.setOnClickListener(this);
                RelativeLayout paddableLayout = (RelativeLayout) adBannerView.findViewById(R.id.layout_shelf_ad_switcher_parent_layout);
                adSwitcher = (ViewSwitcher) adBannerView.findViewById(R.id.layout_shelf_ad_banner_content_layout_switcher);
                adSwitcher.setInAnimation(adBannerView.getContext(), R.anim.hot_in);
                adSwitcher.setOutAnimation(adBannerView.getContext(), R.anim.hot_out);
                adImage = (ImageView) adSwitcher.findViewById(R.id.layout_shelf_ad_banner_img);
                ThemeManager.getInstance().register(adBannerView);
                int h = ScreenUtil.dip2px(getActivity(), 100.0F);
                int w = SupperApplication.getScreenWidth();
                // Extra side padding for 1080 px wide screens where 100 dp is under 300 px. m
                // simplifies to 75 − left; for 275 px, left is 52 and m is 23 px on each side.
                if (h < 300 && w == 1080) {
                    int left = h * 19 / 100;
                    int rightFix = h * 6 / 100;
                    int m = 18 - rightFix + (57 - left + rightFix);
                    paddableLayout.setPadding(m, 0, m, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean showImage;
            if (data != null && data.size() > 0) {
                adItem = data.get(0);
                try {
                    adSwitcher.getChildAt(1).setVisibility(View.VISIBLE);
                    ImageLoaderUtil.displayJXImage(ApiClient.appendUrlForCDN(adItem.getImg()), adItem, adImage);
                    adBannerView.requestLayout();
                    showImage = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while showing the image still counts it as shown, so the image
                    // panel is selected.
                    showImage = true;
                }
            } else {
                showImage = false;
            }
            boolean showCoupon;
            if (StringUtil.isNotEmpty(couponValue) && adSwitcher != null) {
                adSwitcher.getChildAt(0).setVisibility(View.VISIBLE);
                couponText = (TextView) adBannerView.findViewById(R.id.layout_shelf_ad_banner_coupon_text);
                couponText.setText(couponValue);
                showCoupon = true;
            } else {
                showCoupon = false;
            }
            if ((showImage && showCoupon) || showImage) {
                adSwitcher.setDisplayedChild(1);
                if (showImage && showCoupon) {
                    scheduleBannerSwitch();
                }
            } else if (showCoupon) {
                adSwitcher.setDisplayedChild(0);
            }
            adSwitcher.getChildAt(0).setOnClickListener(this);
            adSwitcher.getChildAt(1).setOnClickListener(this);
            if (showImage) {
                SFHelper.addToDB(buildStatRecord(StatActionType.view, adItem, "banner_button"));
                PlatformUtil.onEventWithParam("Shelf_Banner_PV", adItem.getTitle());
            }
            if (showCoupon) {
                SFHelper.addToDB(buildStatRecord(StatActionType.view, null, "banner_button").addParamForAction("title", "优惠"));
                PlatformUtil.onEventWithParam("Shelf_Banner_PV", "优惠");
                adSwitcher.setDisplayedChild(0);
            }
            // Inserted at header index 1, between the main header and the extra header.
            recyclerView.addHeaderView(1, adBannerView);
        }
    }

    private void addExtraHeader() {
        extraHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_book_shelf_header_3, null);
        recyclerView.addHeaderView(extraHeaderView);
    }

    /**
     * Full-screen popup whose mark view highlights the sign icon. The description is placed 65 dp
     * below the icon's y plus the mark's diameter; for example y 100, radius 40 and 65 dp = 195 px
     * give 375. A tap anywhere dismisses it, and dismissal stores the shown flag and completes the
     * guide worker.
     */
    private void showWelfareGuide(int[] location) {
        initInflater();
        int offset = ScreenUtil.dip2px(getActivity(), 2.0F);
        View contentView = inflater.inflate(R.layout.layout_book_shelf_welfare_guide, getPopupParent());
        RelativeLayout descLayout = (RelativeLayout) contentView.findViewById(R.id.layout_welfare_guide_desc_layout);
        GuideMarkView markView = (GuideMarkView) contentView.findViewById(R.id.layout_welfare_guide_mark_view);
        markView.setView(signIcon, 0, getHeaderOffset() - offset);
        setViewHeight(contentView.findViewById(R.id.layout_welfare_temp_iv), getHeaderOffset());
        descLayout.setY(ScreenUtil.dip2px(getActivity(), 65.0F) + (location[1] + markView.getRadius() * 2));
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();
            }
        });
        descLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();
            }
        });
        markView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppPreferences.setWelfareGuideShown(true);
                guideWorker.onComplete();
            }
        });
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setClippingEnabled(false);
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Full-screen tip on a half-transparent black background; dismissal completes the year-theme
     * worker.
     */
    private void showNewYearTip() {
        initInflater();
        View contentView = inflater.inflate(R.layout.popup_new_year_theme_tip, getPopupParent());
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();
            }
        });
        contentView.findViewById(R.id.popup_new_year_theme_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trans_black_50)));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                newYearWorker.onComplete();
            }
        });
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setClippingEnabled(false);
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Holds the fragment weakly, so the queued worker does not keep a destroyed fragment alive; if
     * the fragment is gone it completes at once.
     */
    public static class YearThemeWorker extends Worker {
        private WeakReference<BookShelfFragment> wr;

        public YearThemeWorker(BookShelfFragment f) {
            this.wr = new WeakReference<>(f);
        }

        @Override
        public void run() {
            BookShelfFragment f = wr.get();
            if (f != null) {
                f.showNewYearTip();
            } else {
                onComplete();
            }
        }
    }

    /**
     * location is the sign icon's window position captured when the worker was created.
     */
    public static class CoverAnimWorker extends Worker {
        private WeakReference<BookShelfFragment> wr;
        final int[] location;

        public CoverAnimWorker(BookShelfFragment f, int[] location) {
            this.wr = new WeakReference<>(f);
            this.location = location;
        }

        @Override
        public void run() {
            BookShelfFragment f = wr.get();
            if (f != null) {
                f.showWelfareGuide(location);
            } else {
                onComplete();
            }
        }
    }

    /**
     * Static handler with a weak fragment reference. It drops duplicates of the message first,
     * switches between the children tagged "tag_0" and "tag_1", and schedules the next switch; it
     * stops when the banner is gone or global free access is on.
     */
    private static class BannerSwitchHandler extends Handler {
        WeakReference<BookShelfFragment> fragmentRef;

        public BannerSwitchHandler(BookShelfFragment fragment) {
            fragmentRef = new WeakReference<BookShelfFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            removeMessages(msg.what);
            BookShelfFragment f = fragmentRef.get();
            if (f != null) {
                try {
                    if (f.adBannerView != null && !User.hasGlobalFree() && msg.what == 6425 && f.adSwitcher != null) {
                        // 在图片和优惠券之间轮播
                        String tag = (String) f.adSwitcher.getCurrentView().getTag();
                        if ("tag_0".equals(tag)) {
                            f.adSwitcher.setDisplayedChild(1);
                        } else if ("tag_1".equals(tag)) {
                            f.adSwitcher.setDisplayedChild(0);
                        }
                        f.scheduleBannerSwitch();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * deleteBooks is passed to deleteItems as its third argument.
     */
    private class DeleteGroupsCallBack implements ProxyOnClickListener.DialogCallBack {
        List<Integer> groupIds;
        boolean deleteBooks;

        @Override
        public void onOK(Bundle data) {
            deleteItems(groupIds, null, deleteBooks);
        }

        @Override
        public void onCancel(Bundle data) {
        }

        public DeleteGroupsCallBack(List<Integer> groupIds, boolean deleteBooks) {
            this.groupIds = groupIds;
            this.deleteBooks = deleteBooks;
        }
    }

    /**
     * Deletes one book without online recursion after the user confirms.
     */
    private class DeleteBookCallBack implements ProxyOnClickListener.DialogCallBack {
        private Book book;

        @Override
        public void onOK(Bundle data) {
            List<String> bookIds = new ArrayList<String>();
            bookIds.add(book.getBookID());
            deleteItems(null, bookIds, false);
        }

        @Override
        public void onCancel(Bundle data) {
        }

        public DeleteBookCallBack(Book book) {
            this.book = book;
        }
    }

    /**
     * position indexes groupChoices, which showMoveGroupDialog built in the same order as the
     * dialog items.
     */
    private class MoveGroupClickListener implements DialogInterface.OnClickListener {
        private List<BookGroup> groupChoices = null;
        private List<String> bookIds;

        public MoveGroupClickListener(List<String> bookIds, List<BookGroup> groupChoices) {
            this.bookIds = bookIds;
            this.groupChoices = groupChoices;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int position) {
            BookGroup sGroup = groupChoices.get(position);
            if (sGroup.getGroupId() == -1) {
                // 新建分组
                showGroupEditDialog((BookGroup) null, this.bookIds);
            } else {
                moveBooks(this.bookIds, sGroup.getGroupId());
            }
        }
    }

    /**
     * Positions follow the group menu order built in onRecyclerItemLongClick: open, delete without
     * books, delete with books, rename.
     */
    private class GroupOptionsListener implements DialogInterface.OnClickListener {
        List<Integer> groupIds = new ArrayList<Integer>();
        private BookGroup group;

        public GroupOptionsListener(BookGroup group) {
            this.group = group;
            groupIds.add(group.getGroupId());
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int position) {
            if (position == 0) {
                //进入展开此目录
                showGroup(group);
                openGroup(group);
            } else if (position == 1) {
                //删除分组(保留书)
                showConfirmDialog(getActivity(), "提示",
                        "确认要删除" + group.getGroupName() + "这个分组吗？不包括该分组里面的书籍",
                        new DeleteGroupsCallBack(groupIds, false));
            } else if (position == 2) {
                //删除分组(包括书)
                showConfirmDialog(getActivity(), "提示",
                        "确认要删除" + group.getGroupName() + "这个分组吗？包括该分组里面的书籍",
                        new DeleteGroupsCallBack(groupIds, true));
            } else if (position == 3) {
                //重命名
                showGroupNameDialog(group);
            }
        }
    }

    /**
     * Actions are chosen by label text rather than position, because the menus differ by book
     * state and type.
     */
    private class BookOptionsListener implements DialogInterface.OnClickListener {
        private Book book;
        View view;
        String[] items;

        public BookOptionsListener(Book book, View view, String[] menuItems) {
            this.book = book;
            this.view = view;
            this.items = menuItems;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int position) {
            String op = items[position];
            if ("阅读".equals(op)) {
                openBook(book, view);
            } else if ("查看详情".equals(op)) {
                if (book.isDownloadBook()) {
                    //已下载
                    String bookId = book.getBookID();
                    if (!StringUtil.isEmpty(bookId)) {
                        String generateStatfrom = BookShelfFragment.class.getSimpleName()
                                + "_e_" + book.getBookTitle()
                                + "_" + book.getBookType().name() + "_" + book.getBookFrom();
                        startActivity(BookDetailsActivity.newIntentById(getActivity(),
                                bookId, book.getBookTitle(), generateStatfrom));
                    }
                } else {
                    //导入的书
                    LogUtil.d(tag, book.getBookTitle() + " is imported book");
                }
            } else if ("删除此书".equals(op)) {
                showConfirmDialog(getActivity(), "提示", "确认要删除"
                        + book.getBookTitle() + "这本书吗？", new DeleteBookCallBack(book));
            } else if ("分享".equals(op)) {
                shareHelper.setBook(book);
                shareHelper.onShareClicked();
            } else if ("移动至其它分组".equals(op)) {
                List<String> books = new ArrayList<String>();
                books.add(book.getBookID());
                showMoveGroupDialog(books);
            }
        }
    }

    /**
     * Forwards the text of WHAT_PROGRESS_MESSAGE messages to updateProgressMessage on the fragment
     * held weakly.
     */
    private static class ProgressMessageHandler extends Handler {
        WeakReference<BookShelfFragment> fragmentRef = null;

        public ProgressMessageHandler(BookShelfFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == SettingService.WHAT_PROGRESS_MESSAGE) {
                String msg = message.obj.toString();
                fragmentRef.get().updateProgressMessage(msg);
            }
        }
    }
}
