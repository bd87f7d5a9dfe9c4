/*
 * Builds and runs the featured book home screen for one reading channel. The screen has a banner
 * carousel header, rows of channel shortcuts, notice items, book cards in several layouts, and a
 * recommendation feed that pages in below them. reloadChannel resets all load state and starts two
 * JXModelTask page requests; each result is merged into homeModel. Only when the shared
 * pendingLoads counter drops back to zero does onDataLoaded rebuild the HotAdapter model list, in
 * a fixed order. Scrolling drives feed paging near the list end, exposure statistics for newly
 * visible cards and books, and the title bar fade through HeaderScrollListener. A Handler and a
 * weakly held BannerAutoScrollTask step the carousel every five seconds while the fragment is
 * resumed, and free-channel radio tabs set freeSubType, which feeds titles, statistics and
 * requests.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.AdvPager;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.HotActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.HotAdapter;
import com.pelverix.adapter.JXImageItemAdapter;
import com.pelverix.divider.RefreshHeaderLayout;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.holder.HotModelClickListener;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.BookHobby;
import com.pelverix.model.HotModel;
import com.pelverix.model.HotModelByBag;
import com.pelverix.model.HotModelByCardTitle;
import com.pelverix.model.HotModelByTag;
import com.pelverix.model.HotStat;
import com.pelverix.model.JXBags;
import com.pelverix.model.JXBanner;
import com.pelverix.model.JXBookBag;
import com.pelverix.model.JXBookItem;
import com.pelverix.model.JXBookTagInfo;
import com.pelverix.model.JXBuglet;
import com.pelverix.model.JXExtraInfo;
import com.pelverix.model.JXImageItem;
import com.pelverix.model.JXModel;
import com.pelverix.model.JXPlateInfo;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.NoticeTmpModel;
import com.pelverix.model.TempCard;
import com.pelverix.model.User;
import com.pelverix.model.resp.PinterestTagInfo;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.PinterestTagTask;
import com.pelverix.task.JXModelTask;
import com.pelverix.task.FreeCoinTask;
import com.pelverix.task.pv.AddDGTask;
import com.pelverix.task.HobbyBookAddTask;
import com.pelverix.util.LandUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.SkinColors;
import com.pelverix.util.PlatformUtil;
import com.pelverix.widget.HotListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

/**
 * 精选主页
 */
public class BookHotFragment extends SuperFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, MainActivity.TabSelectListener,
        MainActivity.TabSameClickListener, HotModelClickListener,
        HotModel.ClickCallBack {

    /**
     * Argument key whose string value getSourceFrom returns.
     */
    public static final String WHERE_FROM_KEY = "WHERE_ARE_YOU_FROM";
    /**
     * Argument key read by initHobbyId; when a bundle is present but lacks this key, the saved
     * preference id is used instead.
     */
    public static final String HOBBY_ID_KEY = "CURRENT_BOOK_HOBBY_ID";
    /**
     * Delay in milliseconds before each queued BannerAutoScrollTask run; every postDelayed call in
     * this class uses it.
     */
    private static final int BANNER_INTERVAL_MS = 5000;
    private static final int WOMAN_HOBBY_ID = 2;
    private static final int FREE_HOBBY_ID = 3;
    public static String FRAGMENT_TAG = BookHotFragment.class.getName();
    /**
     * Static, so it outlives view recreation and is shared by all instances; the static
     * reportCardClick has no instance and reads this to pick its event key. It is updated whenever
     * currentHobbyId is set in onViewCreated or by a hobby-change event.
     */
    private static int lastHobbyId = WOMAN_HOBBY_ID;
    /**
     * Process-wide flag: once any FreeCoinTask started by checkHobbyTint has finished, later calls
     * skip the remote hint check entirely.
     */
    private static final AtomicBoolean tintTipShown = new AtomicBoolean(false);
    @InjectView(R.id.main_tab_bar_layout_title)
    TextView titleTv;
    @InjectView(R.id.main_tab_bar_layout_back_iv)
    ImageView backIcon;
    @InjectView(R.id.main_tab_bar_layout_back_iv_hot)
    ImageView backIconHot;
    @InjectView(R.id.main_tab_bar_layout_right)
    ImageView searchIcon;
    @InjectView(R.id.main_tab_bar_layout_right_for_hot)
    ImageView searchIconHot;
    @InjectView(R.id.fg_book_hot_child_err_layout)
    ViewGroup errLayout;
    @InjectView(R.id.fg_book_hot_frame_layout)
    PtrFrameLayout refreshLayout;
    @InjectView(R.id.fg_book_hot_child_status_bar_tv)
    TextView statusBarTv;
    @InjectView(R.id.fg_book_hot_bar_line)
    View barLine;
    @InjectView(R.id.main_tab_bar_rlayout)
    View titleBar;
    @InjectView(R.id.main_tab_bar_layout_radio_group)
    RadioGroup radioGroup;
    @InjectView(R.id.main_tab_bar_layout_radio_button_separate_1)
    View separatorMan;
    @InjectView(R.id.main_tab_bar_layout_radio_button_separate_2)
    View separatorWoman;
    /**
     * Taken from refreshLayout's content view in onViewCreated, so it is null before that point.
     */
    HotListView listView;
    HotAdapter adapter;
    AdvPager bannerPager;
    View headerView;
    LinearLayout dotsLayout;
    JXImageItemAdapter bannerAdapter = null;
    /**
     * Maps an adapter index to the card whose first model sits there; putCardAt stores the adapter
     * count taken just before that model is added, and reportExposedRange looks visible positions
     * up here.
     */
    final SparseArray<TempCard> cardsByPosition = new SparseArray<>();
    /**
     * Looked up from hobbies by currentHobbyId; null when the id was not registered in onAttach,
     * and then loadHomeModel sends no request.
     */
    private volatile BookHobby currentHobby = null;
    /**
     * -1 outside the free channel, otherwise 4, 5 or 6 as set by toFreeSubType or the radio tabs;
     * passed to JXModelTask and to HotAdapter.setItemSpace.
     */
    private int freeSubType = -1;
    protected volatile int currentHobbyId = WOMAN_HOBBY_ID;
    private SparseArray<BookHobby> hobbies = new SparseArray<>();
    /**
     * Keys of statistics records already written since the last reloadChannel; markTracked stores
     * "-" as a placeholder, so only key presence matters.
     */
    private volatile Map<String, String> trackedKeys = new HashMap<>();
    /**
     * Banner pager height computed in initBannerHeader; HeaderScrollListener divides the first
     * child's scroll offset by it to get the title bar alpha.
     */
    int headerHeight = 0;
    /**
     * Number of JXModelTask requests still running; incremented before each execute and
     * decremented in onFinally, so the list is rebuilt only after both pages of a reload have
     * ended, whether they succeeded or failed.
     */
    private final AtomicInteger pendingLoads = new AtomicInteger(0);
    /**
     * Union of the page responses of the current reload, filled by mergeModel; null after
     * resetLoadState until the first non-null response arrives.
     */
    private volatile JXModel homeModel = null;
    @SuppressWarnings("unused")
    private final int manHobbyId = 1;
    @SuppressWarnings("unused")
    private final int womanHobbyId = 2;
    @SuppressWarnings("unused")
    private final int defaultColumns = 4;
    /**
     * Set to 1 in onResume and 2 in onPause; autoScrollBanner does nothing while it is 2, and
     * onResume restarts the carousel only when coming back from 2.
     */
    private int resumeState = 1;
    private HeaderScrollListener headerScrollListener = null;
    /**
     * Type-2 model wrapping the focus image list; reportExposedRange recognises it by identity to
     * report its items.
     */
    private volatile HotModel<List<JXImageItem>> focusModel = null;
    List<HotModel<List<HotModelByTag>>> channelModels = null;
    private List<HotModelByTag> channelTags;
    HotModel<List<HotModelByBag>> bagModel = null;

    /**
     * Start index for the next getRotatingBags call; -1 means no rotation yet and is turned into
     * 3, because buildBagCard already shows bags 0 to 2.
     */
    private AtomicInteger bagOffset = new AtomicInteger(-1);

    /*轮播方向*/
    BannerDirection bannerDirection = BannerDirection.TO_UP;
    /*轮播状态*/
    private volatile int bannerScrollState = 2;
    private Handler handler = null;
    private BannerAutoScrollTask bannerTask = null;
    /**
     * Card data by tag id, rebuilt in buildHotContent; a "more" click on a card title reads the
     * list title and source title from here.
     */
    private Map<String, TempCard> tempCardsById = new HashMap<>();
    /**
     * Send-from titles whose card exposure event has already been sent in this load, so
     * reportCardExposure fires once per title even when the card scrolls in and out repeatedly.
     */
    final Map<String, String> reportedCardTitles = new HashMap<>();
    /**
     * Number of carousel images in the current model; 0 selects the padded, solid title bar layout
     * in onTabSelected and the plain scroll listener in bindModel.
     */
    volatile int bannerCount = 0;
    View footerView;
    int footerHeight;
    /**
     * Guard so that a second changeHobby call is ignored until the first HobbyBookAddTask reaches
     * onFinally.
     */
    boolean hobbyChanging = false;

    /**
     * Inclusive position window already handled by the last reportExposedRange call; -1/-1 means
     * nothing has been reported yet.
     */
    private int exposedFirst = -1;
    private int exposedLast = -1;
    /**
     * Updated from onScroll; lastVisibleItem is first plus visible count, so it points one past
     * the last visible position.
     */
    private int firstVisibleItem = -1;
    private int lastVisibleItem = -1;
    /* feed流分页 */
    private int feedPage = 0;
    /**
     * Prevents overlapping PinterestTagTask requests; set before execute and cleared in onFinally.
     */
    private AtomicBoolean feedLoading = new AtomicBoolean(false);
    /* feed 起始位置 */
    private volatile int feedStart = 0;
    /* 二级频道位置 */
    private int secondaryPos = -1;
    /* Banner的Map<pos,"-"> */
    private volatile Map<String, String> bannerSlots = new HashMap<>();
    /**
     * Reset to 0 on every reload and again when the first feed page arrives.
     */
    private AtomicInteger feedCounter = new AtomicInteger(0);

    /**
     * Handles two events. A skin change recolors the title bar, title text and icons and refreshes
     * HeaderScrollListener's cached color. A hobby change switches the channel and reloads. Both
     * are posted through postRunOnUi so every view access happens on the main thread.
     */
    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event != null) {
            if (event.getWhat() == SettingService.EVENT_SKIN_CHANGED) {
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        titleBar.setBackgroundColor(SkinColors.getBarColor());
                        int color = SkinColors.getBarTextColor();
                        titleTv.setTextColor(color);
                        searchIcon.setColorFilter(color);
                        backIcon.setColorFilter(color);
                        if (headerScrollListener != null) {
                            headerScrollListener.refreshColors();
                        }
                    }
                });
            } else if (event.getWhat() == SettingService.EVENT_HOBBY_CHANGED) {
                postRunOnUi(new UITask(getActivity(), event.getData()) {
                    @Override
                    public void run() {
                        try {
                            // On the free hot page the event data is a tab id (1, 2 or 22) rather
                            // than a channel id: the channel stays 3 and the id only picks the
                            // sub-type, e.g. 22 gives sub-type 6 and checks the publishing radio
                            // button.
                            if (isFreeHotPage()) {
                                currentHobbyId = FREE_HOBBY_ID;
                                int tabId = (Integer) getData();
                                int subType = toFreeSubType(tabId);
                                setFreeSubType(subType);
                                checkFreeTab(tabId);
                                updateTabSeparators(radioGroup.getCheckedRadioButtonId());
                            } else {
                                currentHobbyId = (Integer) getData();
                            }
                            // Keeps the static copy in step so reportCardClick reports under the
                            // new channel.
                            lastHobbyId = currentHobbyId;
                            currentHobby = hobbies.get(currentHobbyId);
                            titleTv.setText(getHobbyTitle());
                            // The old banner header would otherwise stay above a list built for
                            // the new channel; a new header is added only when the new data
                            // carries banners.
                            if (listView != null) {
                                if (listView.getHeaderViewsCount() > 0 && headerView != null) {
                                    listView.removeHeaderView(headerView);
                                }
                            }
                            // Models are cleared before the reload so stale cards are not shown
                            // while the progress dialog is up.
                            adapter.clearModels();
                            reloadChannel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_hot_child;
    }

    /**
     * Registers the four channels by id (2, 1, 22, 3) with their display names; every later lookup
     * of currentHobby goes through this SparseArray, so an id outside these four yields null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BookHobby b1 = new BookHobby(2, "女频");
        BookHobby b2 = new BookHobby(1, "男频");
        BookHobby b3 = new BookHobby(22, "出版");
        BookHobby b4 = new BookHobby(3, "免费");
        hobbies.put(b1.getID(), b1);
        hobbies.put(b2.getID(), b2);
        hobbies.put(b3.getID(), b3);
        hobbies.put(b4.getID(), b4);
    }

    private final int getFreeSubType() {
        return freeSubType;
    }

    private void setFreeSubType(int freeSubType) {
        this.freeSubType = freeSubType;
    }

    /**
     * In the free channel the sub-type comes from the last saved tag id through toFreeSubType,
     * e.g. a saved 1 gives 4; in any other channel it is -1.
     */
    private void resetFreeSubType() {
        if (isFreeHobby() || isFreeHotPage()) {
            freeSubType = toFreeSubType(AppPreferences
                    .getHobbyLastSendTagId());
        } else {
            freeSubType = -1;
        }
    }

    /**
     * Returns "" when no channel is resolved, otherwise the channel name; in the free channel
     * sub-types 4, 5 and 6 replace it with an audience-specific title, and any other sub-type
     * keeps the plain name.
     */
    private String getHobbyTitle() {
        String t = "";
        if (currentHobby == null) {
            return t;
        }
        t = currentHobby.getName();

        if (isFreeHobby()) {
            if (freeSubType == 4) {
                return "男生免费";
            }
            if (freeSubType == 5) {
                return "女生免费";
            }
            if (freeSubType == 6) {
                return "出版免费";
            }
        }

        return t;
    }

    /**
     * Radio tab change in the free channel: maps the checked button to sub-type 4 (man), 5 (woman)
     * or 6 for any other id, records the tab switch, then reloads with the new sub-type.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int subType;
        String tabName;
        if (checkedId == R.id.main_tab_bar_layout_radio_button_man) {
            subType = 4;
            tabName = "男生免费";
        } else if (checkedId == R.id.main_tab_bar_layout_radio_button_woman) {
            subType = 5;
            tabName = "女生免费";
        } else {
            subType = 6;
            tabName = "出版免费";
        }
        updateTabSeparators(checkedId);
        // Strips the free suffix so statistics carry only the audience part, e.g. "男生免费" becomes
        // "男生".
        tabName = tabName.replace("免费", "");
        SFHelper.addToDB(buildStatRecord(StatActionType.click, null,
                "频道切换" + "_tab").addParamForAction("title", tabName));
        PlatformUtil.onEventWithParam("Feature_Free_Pre", tabName);
        // Must be set before reloadChannel, which reads freeSubType for item spacing, the title
        // and the request.
        setFreeSubType(subType);
        reloadChannel();
    }

    /**
     * Hides the dividers next to the checked button: man hides only the first, woman hides both,
     * any other id hides only the second.
     */
    private void updateTabSeparators(int checkedId) {
        if (checkedId == R.id.main_tab_bar_layout_radio_button_man) {
            separatorMan.setVisibility(View.GONE);
            separatorWoman.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.main_tab_bar_layout_radio_button_woman) {
            separatorMan.setVisibility(View.GONE);
            separatorWoman.setVisibility(View.GONE);
        } else {
            separatorMan.setVisibility(View.VISIBLE);
            separatorWoman.setVisibility(View.GONE);
        }
    }

    /**
     * With arguments, the id comes from HOBBY_ID_KEY, defaulting to the saved tag id; without
     * arguments, the saved id is used and the home-open event is sent with that channel's name.
     */
    protected void initHobbyId() {
        Bundle bundle = getArguments();
        int savedId = AppPreferences.getHobbyLastSendTagId();
        if (bundle != null) {
            currentHobbyId = bundle.getInt(HOBBY_ID_KEY, savedId);
        } else {
            currentHobbyId = savedId;
            String hobbyName = hobbies.get(currentHobbyId).getName();
            HashMap<String, String> params = new HashMap<>();
            params.put("Feature_Home", hobbyName);
            PlatformUtil.onEventWithMap(getActivity(), "Feature_Home", params);
        }
    }

    /**
     * Wires the screen in order: listeners, initial channel and sub-type, footer, adapter,
     * pull-to-refresh, free tabs, then the first reloadChannel. The adapter must exist before
     * reloadChannel, which calls adapter.setItemSpace.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (HotListView) refreshLayout.getContentView();
        // Registered in MainActivity's static listener lists; onDestroyView removes both again.
        MainActivity.addTabSelectListener(this);
        MainActivity.addTabClickListener(this);
        titleBar.setOnClickListener(this);
        int color = SkinColors.getBarTextColor();
        titleTv.setTextColor(color);
        searchIcon.setColorFilter(color);
        // Resets the exposure window so the first report after the view is recreated covers every
        // visible row.
        exposedFirst = -1;
        exposedLast = -1;
        initHobbyId();
        lastHobbyId = currentHobbyId;
        currentHobby = hobbies.get(currentHobbyId);
        resetFreeSubType();
        titleTv.setText(getHobbyTitle());
        // Both search icons open the same screen and send the same event; HeaderScrollListener
        // shows one or the other depending on scroll position.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(BookSearchActivity
                        .newIntent(getActivity()));
                HashMap<String, String> params = new HashMap<>();
                params.put("Search_PV", "Feature");
                PlatformUtil.onEventWithMap(getActivity(), "Search_PV", params);
            }
        });

        searchIconHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(BookSearchActivity
                        .newIntent(getActivity()));
                HashMap<String, String> params = new HashMap<>();
                params.put("Search_PV", "Feature");
                PlatformUtil.onEventWithMap(getActivity(), "Search_PV", params);
            }
        });

        // The refresh footer is added before bindModel sets the adapter and starts hidden by
        // negative bottom padding.
        addRefreshFooter();
        adapter = new HotAdapter(getActivity());
        adapter.setColumnCount(currentHobbyId);
        adapter.setItemSpace(freeSubType);
        // Inside MainActivity a spacer footer from MainActivity.createSpacerView is appended;
        // inside HotActivity the over-banner back icon is shown and moved up by 3dp.
        if (isInMainActivity()) {
            backIconHot.setVisibility(View.GONE);
            addVipFooter();
        } else if (isInHotActivity()) {
            backIconHot.setVisibility(View.VISIBLE);
            backIconHot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            // Moving 3dp of padding from the top to the bottom shifts the icon up while keeping
            // its total height.
            int ofs = ScreenUtil.dip2px(getActivity(), 3.0f);
            backIconHot.setPadding(backIconHot.getPaddingLeft(),
                    backIconHot.getPaddingTop() - ofs,
                    backIconHot.getPaddingRight(),
                    backIconHot.getPaddingBottom() + ofs);
        }
        // backIconHot's listener set above is replaced here by this fragment's onClick, which
        // finishes the activity only when it is a HotActivity.
        listView.setOnItemClickListener(this);
        backIcon.setOnClickListener(this);
        backIconHot.setOnClickListener(this);
        // Pull-to-refresh tuning: resistance 1.7, refresh after pulling the full header height,
        // refresh on release, ignore horizontal drags, and keep the header shown while a reload
        // runs; onRefreshBegin reuses reloadChannel, whose onDataLoaded calls refreshComplete.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setInterceptEventWhileWorking(true);
        RefreshHeaderLayout header = new RefreshHeaderLayout(getActivity());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // A pull refresh may start only when the list content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                reloadChannel();
            }
        });
        // The free tab bar is set up only on the free hot page or in HotActivity on the free
        // channel; the title text is hidden there because the radio group takes its place.
        if (isFreeHotPage() || (isInHotActivity() && isFreeHobby())) {
            titleTv.setVisibility(View.GONE);
            checkFreeTab(AppPreferences
                    .getHobbyLastSendTagId());
            updateTabSeparators(radioGroup.getCheckedRadioButtonId());
        }
        // Starts the first load; the page view record is written right after the requests are
        // sent.
        reloadChannel();
        SFHelper.addToDB(buildStatRecord(StatActionType.view, null, StatPageType.page_self.name()));
    }

    /**
     * The stored value is only a placeholder; isTracked checks key presence.
     */
    private void markTracked(String tag) {
        trackedKeys.put(tag, "-");
    }

    /**
     * Called at the start of every reloadChannel, so view records are written again for the new
     * content.
     */
    private void clearTracked() {
        trackedKeys.clear();
    }

    private boolean isTracked(String tag) {
        return trackedKeys.containsKey(tag);
    }

    /**
     * Produces JSON with one "channel" entry: the channel name, or in the free channel the
     * audience of the sub-type, e.g. sub-type 5 gives {"channel":"女频"}. Reads currentHobby's name,
     * so it needs a resolved channel.
     */
    private String buildPageParams() {
        Map<String, String> map = new HashMap<>();
        String channel = currentHobby.getName();
        if (isFreeHobby()) {
            if (freeSubType == 4) {
                channel = "男频";
            }
            if (freeSubType == 5) {
                channel = "女频";
            }
            if (freeSubType == 6) {
                channel = "出版";
            }
        }
        map.put("channel", channel);
        String json = GsonUtil.getGson().toJson(map);
        return json;
    }

    /**
     * Forces match-parent width and the given height, creating layout params when the view has
     * none yet.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /**
     * Only the two back icons act, and only inside HotActivity, where they finish the activity; a
     * click on the title bar itself does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != titleBar && (backIcon == v || backIconHot == v)
                && (getActivity() instanceof HotActivity)) {
            getActivity().finish();
        }
    }

    /**
     * Restarts the carousel only when returning from onPause (state 2), then brings the
     * global-free card in line with the user's current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        int oldResumeState = resumeState;
        resumeState = 1;
        try {
            if (oldResumeState != 1) {
                autoScrollBanner();
            }
            updateGlobalFreeCard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a type-17 model at index 0 in step with User.hasGlobalFree(): removes it when the flag
     * is gone and inserts one stamped with the current time when the flag appears. Does nothing
     * with an empty adapter or no stored user.
     */
    private void updateGlobalFreeCard() {
        if (adapter == null || adapter.getCount() < 1) {
            return;
        }
        User u = AppPreferences.getUser();
        if (u == null) {
            return;
        }
        if (adapter.getModel(0).getItemViewType() == 17) {
            if (!User.hasGlobalFree()) {
                adapter.removeModel(0);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (User.hasGlobalFree()) {
                HotModel<String> hotModel = new HotModel<String>(17);
                hotModel.setData(System.currentTimeMillis() + "");
                adapter.insertModel(0, hotModel);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks the fragment paused and drops every queued message, so no banner step runs while
     * paused; autoScrollBanner also checks resumeState for a run that is already under way.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumeState = 2;
        if (handler != null) {
            if (bannerTask != null) {
                handler.removeCallbacks(bannerTask);
            }
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases the adapter holders and banner images, nulls the handler and task so any later
     * autoScrollBanner call returns early, and unregisters from MainActivity's listener lists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.destroyHolders();
        }
        if (bannerTask != null && handler != null) {
            handler.removeCallbacks(bannerTask);
            handler.removeCallbacksAndMessages(null);
        }
        if (bannerAdapter != null) {
            try {
                bannerAdapter.clearAll();
                bannerAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        handler = null;
        bannerTask = null;
        MainActivity.removeTabSelectListener(this);
        MainActivity.removeTabClickListener(this);
    }

    /**
     * Inflates a fresh header with the pager and dot strip, wires page and click listeners, sizes
     * the pager and adds the header to the list. Any older header is removed first so only one is
     * attached at a time.
     */
    private void initBannerHeader() {
        if (listView != null) {
            if (listView.getHeaderViewsCount() > 0 && headerView != null) {
                listView.removeHeaderView(headerView);
            }
        }
        headerView = LayoutInflater.from(SupperApplication.getInstance())
                .inflate(R.layout.layout_hot_header, null);
        dotsLayout = (LinearLayout) headerView
                .findViewById(R.id.layout_hot_header_dots_layout);
        bannerPager = (AdvPager) headerView
                .findViewById(R.id.layout_hot_header_view_pager);
        bannerPager.setDuration(500);

        // onPageSelected writes one view record per image, keyed by the MD5 of its image URL, so
        // revisiting a page adds nothing until the next reload.
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                try {
                    List<JXImageItem> items = bannerAdapter.getItems();
                    JXImageItem t = items.get(arg0);
                    String k = StatActionType.view + "_" + MD5Util.toMd5(t.getImg());
                    if (!isTracked(k)) {
                        SFHelper.addToDB(buildStatRecord(StatActionType.view, t, "轮播图_item"));
                        markTracked(k);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // The pixel offset is kept as the pager's tag, and the dot follows the page index;
                // setSelectedDot wraps indexes past the last dot.
                if (bannerPager != null) {
                    bannerPager.setTag(Integer.valueOf(arg2));
                }
                setSelectedDot(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Stored for autoScrollBanner, which will not jump pages while the user is
                // dragging.
                bannerScrollState = arg0;
            }
        });
        // Ignores clicks with no adapter, no items or an out-of-range position. Otherwise opens
        // the item's landing target with a channel-specific SF and the shared land parameters,
        // sends the focus event with the item title, and writes a click record.
        bannerPager.setOnItemClickListener(new AdvPager.OnItemClickListener() {

            @Override
            public void onItemClick(int pos) {
                if (bannerAdapter == null || bannerAdapter.getCount() == 0) {
                    return;
                }
                List<JXImageItem> items = bannerAdapter.getItems();
                if (items == null || items.size() == 0) {
                    return;
                }
                if (pos < 0 || pos >= items.size()) {
                    return;
                }
                JXImageItem item = items.get(pos);
                SF sf = null;
                HashMap<String, String> params = new HashMap<>();
                String value = item.getTitle();
                String key = "";
                // SF and event key depend on the channel; in the free channel only sub-types 4, 5
                // and 6 get an SF, and any other sub-type leaves it null.
                switch (currentHobbyId) {
                    case 1:
                        key = "Feature_Focus_Man";
                        sf = SF.create("030");
                        break;
                    case 2:
                        key = "Feature_Focus_WoMan";
                        sf = SF.create("029");
                        break;
                    case 22:
                        key = "Feature_Focus_Publish";
                        sf = SF.create("031");
                        break;
                    case 3:
                        key = "Feature_Focus_Free";
                        if (isFreeHobby()) {
                            if (freeSubType == 4) {
                                sf = SF.create("033");
                            }
                            if (freeSubType == 5) {
                                sf = SF.create("032");
                            }
                            if (freeSubType == 6) {
                                sf = SF.create("034");
                            }
                        }
                        break;
                    default:
                        break;
                }
                MsgLandModel land = item.getLand();
                if (land != null) {
                    land.setSf(sf);
                    land.setTempIntentData(getLandParams());
                    LandUtil.handLand(getActivity(), land);
                }
                // The event is skipped when the channel gave no key (an id other than 1, 2, 3 or
                // 22) or the item has no title.
                if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)) {
                    params.put(key, value);
                    PlatformUtil.onEventWithMap(getActivity(), key, params);
                }
                try {
                    JXImageItem t = bannerAdapter.getItems().get(pos);
                    SFHelper.addToDB(buildStatRecord(StatActionType.click, t, "轮播图_item"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        int mw = SupperApplication.getScreenWidth();
        // The height keeps a 360:192 ratio to the screen width, e.g. a 1080 px screen gives
        // round(192 * 1080 / 360) = 576 px; headerHeight then drives the title bar fade.
        int mh = Math.round(((192) * mw * 1.0f / 360));
        this.headerHeight = mh;
        ViewGroup.LayoutParams lalp = bannerPager.getLayoutParams();
        if (lalp == null) {
            lalp = new ViewGroup.LayoutParams(mw, mh);
        } else {
            lalp.width = mw;
            lalp.height = mh;
        }
        bannerPager.setLayoutParams(lalp);

        // The header takes list position 0, which is why list positions must have
        // getHeaderViewsCount subtracted to become adapter indexes.
        listView.addHeaderView(headerView);
    }


    /**
     * With more than one banner, becoming visible queues the next step and becoming hidden cancels
     * it; with zero or one banner nothing is queued or cancelled.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (bannerAdapter != null && bannerAdapter.getCount() > 1) {
            if (isVisibleToUser) {
                handler.postDelayed(bannerTask, BANNER_INTERVAL_MS);
            } else {
                handler.removeCallbacks(bannerTask);
            }
        }
    }


    /**
     * Clears everything tied to the previous content: the merged model, card maps, feed paging,
     * exposure window and pending count. pendingLoads is zeroed here, before the two requests
     * increment it again; the adapter's own models are cleared later, in onDataLoaded.
     */
    private void resetLoadState() {
        homeModel = null;
        channelModels = null;
        focusModel = null;
        headerScrollListener = null;
        reportedCardTitles.clear();
        cardsByPosition.clear();
        feedPage = 0;
        feedStart = 0;
        secondaryPos = -1;
        bannerSlots.clear();
        exposedFirst = -1;
        exposedLast = -1;
        firstVisibleItem = -1;
        lastVisibleItem = -1;
        feedCounter.set(0);
        pendingLoads.set(0);
    }

    /**
     * Order matters: tracked keys and load state are cleared before the page requests start, so
     * results of the new requests never meet leftovers of the old content. A progress dialog that
     * ignores outside touches stays up until onDataLoaded sees both requests finished.
     */
    private void reloadChannel() {
        clearTracked();
        adapter.setItemSpace(freeSubType);
        resetLoadState();
        AlertDialog alertDialog = showProgressDialog("");
        if (alertDialog != null) {
            alertDialog.setCanceledOnTouchOutside(false);
        }
        titleTv.setText(getHobbyTitle());
        // Pages 0 and 1 are requested in parallel; mergeModel combines whatever each returns into
        // homeModel.
        loadHomeModel(0);
        loadHomeModel(1);
    }

    /**
     * Called as each request finishes, but acts only once pendingLoads is 0. It then ends the pull
     * refresh and dialog, shows the error view if no book tags arrived, and otherwise rebuilds the
     * adapter in order: banner and focus in bindModel, shortcut rows, notices, book cards, then
     * the global-free card at index 0.
     */
    private void onDataLoaded() {
        if (pendingLoads.get() == 0) {
            // Ends a pull refresh only if one is running; reloads started in other ways have no
            // refresh to close.
            if (refreshLayout != null && refreshLayout.getmStatus() == PtrFrameLayout.PTR_STATUS_LOADING) {
                refreshLayout.refreshComplete();
            }
            closeProgressDialog();
            // Without book tags the page counts as failed even if banners or icons arrived; this
            // also guarantees that buildHotContent sees at least one tag, which its
            // Random.nextInt(tagCount) calls require.
            if (homeModel == null
                    || (homeModel != null
                    && (homeModel.getBookTags() == null || homeModel
                    .getBookTags().size() == 0))) {
                showErrorView(errLayout, new Exception("jxModel is null"));
                return;
            }
            if (homeModel.getBookTags() != null
                    && homeModel.getBookTags().size() > 0) {
                removeErrorView();
            }
            try {
                // The header is detached and forgotten here; setupBanner adds a new one only when
                // carousel data exists.
                if (headerView != null) {
                    listView.removeHeaderView(headerView);
                    headerView = null;
                }
                adapter.clearModels();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shortcut rows appear only inside MainActivity, and the current channel's own
            // shortcut is left out by comparing its name with the shortcut title.
            if (homeModel != null && getActivity() instanceof MainActivity) {
                List<JXPlateInfo> chnTags = homeModel.getIcons();
                if (chnTags != null && chnTags.size() > 0) {
                    channelTags = new ArrayList<>();
                    for (JXPlateInfo JXPlateInfo : chnTags) {
                        HotModelByTag hm = JXPlateInfo.toHotModelByTag();
                        if (!currentHobby.getName().equals(hm.getTitle())) {
                            channelTags.add(hm);
                        }
                    }
                    // Groups the shortcuts into rows of five; clicks on them come back to this
                    // fragment through onItemClick2.
                    buildChannelModels();
                    adapter.setTagClickCallback(this);
                }
            }
            bindModel();
            addChannelCards();
            addBugletCards();
            buildHotContent();
            insertGlobalFreeCard(false);
            adapter.notifyDataSetChanged();
            try {
                // Reports exposures for the rows visible right after the rebuild, without waiting
                // for the first scroll.
                reportExposedRange(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setTabBarVisible(boolean visible) {
        radioGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds the merged model: sets up the carousel, attaches the adapter, fills the focus model
     * and installs the scroll listener. With banners, HeaderScrollListener wraps the plain
     * listener so the title bar fades; without, the plain listener is used directly.
     */
    private void bindModel() {
        if (homeModel == null) {
            // Even with no model the free tab bar is shown on free pages, so the sub-type can
            // still be switched after a failed load.
            if (isFreeHobby() && (isFreeHotPage() || isInHotActivity())) {
                setTabBarVisible(true);
            }
            return;
        }
        setupBanner(homeModel.getCarousels());
        listView.setAdapter(adapter);
        setFocusData(homeModel.getFocus());
        AbsListView.OnScrollListener delegate = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The activity's bottom bar is hidden while the list moves and shown again when it
                // comes to rest.
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity)
                            .setBottomGone(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The next feed page is requested once the last visible adapter row is within
                    // four of the end, e.g. with one header and 40 models, lastVisibleItem 36
                    // gives 35 >= 35.
                    if (lastVisibleItem - listView.getHeaderViewsCount() >= adapter.getCount() - 1 - 4) {
                        loadFeedPage(feedPage + 1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                BookHotFragment.this.firstVisibleItem = firstVisibleItem;
                // Stores one past the last visible position; the exposure range passed on ends at
                // that value minus one.
                BookHotFragment.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
                reportExposedRange(firstVisibleItem, lastVisibleItem - 1);
            }
        };
        // HeaderScrollListener is created per bind and dropped by resetLoadState, so its header
        // height always matches the current pager.
        if (bannerCount > 0) {
            headerScrollListener = new HeaderScrollListener(this, listView, titleTv,
                    titleBar, headerHeight, delegate, statusBarTv);
            listView.setOnScrollListener(headerScrollListener);
        } else {
            listView.setOnScrollListener(delegate);
            if (isFreeHobby() && (isFreeHotPage() || isInHotActivity())) {
                setTabBarVisible(true);
            }
        }
    }

    /**
     * True only for the free channel, id 3.
     */
    private boolean isFreeHobby() {
        return currentHobby != null && currentHobby.getID() == 3;
    }

    /**
     * Null or empty data leaves focusModel as it is; otherwise it is created once as a type-2
     * model and its data replaced.
     */
    private void setFocusData(List<JXImageItem> focusData) {
        if (focusData == null || focusData.size() == 0) {
            return;
        }
        if (focusModel == null) {
            focusModel = new HotModel<List<JXImageItem>>(2);
        }
        focusModel.setData(focusData);
    }

    /**
     * Splits channelTags into type-10 models of up to five entries each, e.g. 12 shortcuts give
     * rows of 5, 5 and 2; an existing list is cleared and reused.
     */
    private void buildChannelModels() {
        if (channelTags == null || channelTags.size() == 0) {
            return;
        }
        if (channelModels == null) {
            channelModels = new ArrayList<>();
        } else {
            channelModels.clear();
        }
        int maxPer = 5;
        List<HotModelByTag> sl = null;
        for (HotModelByTag JXPlateInfo : channelTags) {
            if (sl == null) {
                sl = new ArrayList<>();
            }
            sl.add(JXPlateInfo);
            if (sl.size() == maxPer) {
                HotModel<List<HotModelByTag>> model = new HotModel<>(10);
                model.setData(sl);
                channelModels.add(model);
                sl = null;
            }
        }
        if (sl != null && sl.size() > 0) {
            HotModel<List<HotModelByTag>> model = new HotModel<>(10);
            model.setData(sl);
            channelModels.add(model);
        }
    }


    /**
     * Folds one page response into homeModel, creating it on the first call. A response carrying
     * book tags contributes only those tags and returns; otherwise each non-empty part (bags,
     * notices, carousel, focus, banners, extra info, icons) overwrites the stored one.
     */
    private void mergeModel(JXModel jxModel) {
        if (this.homeModel == null) {
            this.homeModel = new JXModel();
        }
        if (jxModel == null) {
            return;
        }
        List<JXBookTagInfo> bookTag = jxModel.getBookTags();
        if (bookTag != null && bookTag.size() > 0) {
            this.homeModel.setBookTags(bookTag);
            return;
        }
        if (jxModel.getBags() != null && jxModel.getBags().getBookBags() != null && jxModel.getBags().getBookBags().size() > 0) {
            this.homeModel.setBags(jxModel.getBags());
        }
        List<JXBuglet> buglets = jxModel.getBuglets();
        if (buglets != null && buglets.size() > 0) {
            this.homeModel.setBuglets(buglets);
        }
        List<JXImageItem> caroseuls = jxModel.getCarousels();
        if (caroseuls != null && caroseuls.size() > 0) {
            this.homeModel.setCarousels(caroseuls);
        }
        List<JXImageItem> focusData = jxModel.getFocus();
        if (focusData != null && focusData.size() > 0) {
            this.homeModel.setFocus(focusData);
        }
        List<JXBanner> banners = jxModel.getBanners();
        if (banners != null && banners.size() > 0) {
            this.homeModel.setBanners(banners);
        }
        JXExtraInfo extraInfo = jxModel.getExtraInfo();
        if (extraInfo != null) {
            this.homeModel.setExtraInfo(extraInfo);
        }
        List<JXPlateInfo> icons = jxModel.getIcons();
        if (icons != null && icons.size() > 0) {
            this.homeModel.setIcons(icons);
        }
    }

    /**
     * Starts one JXModelTask for the current channel, page and sub-type, counted in pendingLoads;
     * without a resolved channel no request is made and the counter is untouched.
     */
    private void loadHomeModel(int page) {
        if (currentHobby != null) {
            pendingLoads.incrementAndGet();
            new JXModelTask(getActivity(), currentHobby.getID(), page, getFreeSubType()) {
                @Override
                protected JXModel run() throws Exception {
                    return fetchJXModel();
                }

                @Override
                protected void onSuccess(JXModel object) throws Exception {
                    super.onSuccess(object);
                    onModelLoaded(object);
                }

                protected void onModelLoaded(JXModel model) throws Exception {
                    if (model != null) {
                        mergeModel(model);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // Decrement and check run in onFinally, so a failed or empty page still lets
                    // the rebuild happen once the other page is done.
                    pendingLoads.decrementAndGet();
                    onDataLoaded();
                }

                @Override
                protected JXModel fetchJXModel() throws Exception {
                    // When no network is available, the fetch waits one second before calling
                    // through.
                    if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
                        SystemClock.sleep(1 * 1000);
                    }
                    return super.fetchJXModel();
                }
            }.setAlternate(isFreeHotPage()).execute();
        }
    }

    /**
     * Requires all three: MainActivity's free tab switch enabled, hosting by HotActivity, and the
     * free channel.
     */
    protected boolean isFreeHotPage() {
        return MainActivity.isFreeTabEnabled()
                && isInHotActivity()
                && isFreeHobby();
    }

    private boolean isInMainActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof MainActivity;
    }

    private boolean isInHotActivity() {
        Activity activity = getActivity();
        return activity instanceof HotActivity;
    }

    private String getSourceFrom() {
        Bundle bundle = getArguments();
        return bundle != null ? bundle.getString(WHERE_FROM_KEY) : null;
    }

    /**
     * Returns the next three bags, wrapping to the start, or null when there are no bags or three
     * or fewer. With 5 bags and offset 3: bag 3 is added, then bag 4; at the last index with only
     * two collected the step expression resets i to 0, bag 0 is added, giving bags 3, 4, 0 and
     * offset 1.
     */
    private List<HotModelByBag> getRotatingBags() {
        List<HotModelByBag> allBagTypes = null;
        if (homeModel != null && homeModel.getBags() != null) {
            JXBags jxBags = homeModel.getBags();
            if (jxBags.getBookBags() == null
                    || jxBags.getBookBags().size() == 0) {
                return allBagTypes;
            }
            List<JXBookBag> bagItems = jxBags.getBookBags();
            int total = bagItems.size();
            if (total <= 3) {
                return allBagTypes;
            }
            // The first rotation starts at 3 because buildBagCard already shows bags 0 to 2; an
            // offset at or past the end wraps to 0.
            if (bagOffset.get() == -1) {
                bagOffset.set(3);
            }
            if (bagOffset.get() >= total) {
                bagOffset.set(0);
            }
            allBagTypes = new ArrayList<>();
            // 取三个书包，到末尾后从头继续
            for (int i = bagOffset.get(); i < total;
                 i = (i == total - 1 && allBagTypes.size() < 3 ? -1 : i) + 1) {
                JXBookBag b = bagItems.get(i);
                allBagTypes.add(b.toHotModelByBag());
                if (allBagTypes.size() >= 3) {
                    bagOffset.set(i + 1);
                    break;
                }
            }

        }
        return allBagTypes;
    }

    /**
     * 书包
     */
    private void buildBagCard() {
        // Adds the bag card: a type-5 model, a type-3 title and a type-12 model with the first
        // three bags. The title's right-hand "换一换" text appears only with more than three bags.
        // Failures are printed and keep whatever models were already added.
        try {
            if (homeModel == null || homeModel.getBags() == null || homeModel.getBags().getBookBags() == null
                    || homeModel.getBags().getBookBags().size() == 0) {
                return;
            }
            List<JXBookBag> bagItems = homeModel.getBags().getBookBags();
            List<HotModelByBag> allBagTypes = new ArrayList<>();
            for (JXBookBag b : bagItems) {
                allBagTypes.add(b.toHotModelByBag());
                if (allBagTypes.size() >= 3) {
                    break;
                }
            }
            bagModel = new HotModel<>(12);
            bagModel.setData(allBagTypes);
            if (bagModel != null) {
                HotModel bagSpacer = new HotModel(5);
                adapter.addModel(bagSpacer);
                HotModelByCardTitle hchb = new HotModelByCardTitle<>(
                        homeModel.getBags().getName(), "",
                        getTitleColor(), bagItems.size() > 3);
                hchb.setCard(homeModel.getBags());
                // This marker string is how onItemClick tells the bag title apart from "more"
                // titles and routes it to getRotatingBags.
                hchb.setData("12_change_book_bag");
                if (bagItems.size() > 3) {
                    hchb.setRightText("换一换");
                } else {
                    hchb.setRightText("");
                }
                hchb.setTitle(homeModel.getBags().getName());
                HotModel<HotModelByCardTitle> tHotModel = new HotModel<>(3);
                tHotModel.setData(hchb);
                adapter.addModel(tHotModel);
                adapter.addModel(bagModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any channel id other than 2, 3 or 22 keeps the first color.
     */
    private int getTitleColor() {
        int titleColor = 0xFF529BFF; // 男生频道
        if (currentHobbyId != 1) {
            if (currentHobbyId == 2) {
                titleColor = 0xFFFF87BA; // 女生频道
            } else if (currentHobbyId == 3) {
                titleColor = 0xFF5EC1F9; // 免费频道
            } else if (currentHobbyId == 22) {
                titleColor = 0xFF7CD96E; // 出版频道
            }
        }
        return titleColor;
    }

    /**
     * Appends the shortcut rows; a "子频道" card is keyed at the index of the first row so its
     * exposure is reported when it scrolls into view. Each shortcut gets one view record keyed by
     * the MD5 of its icon URL.
     */
    private void addChannelCards() {
        if (channelModels != null && channelModels.size() > 0) {
            putCardAt(adapter.getCount(), TempCard.getInstance("子频道", 1, null));
            for (HotModel<List<HotModelByTag>> ls : channelModels) {
                adapter.addModel(ls);
                if (ls == null) {
                    continue;
                }
                List<HotModelByTag> vl = ls.getData();
                for (HotModelByTag hmt : vl) {
                    try {
                        String k = StatActionType.view + "_" + MD5Util.toMd5(hmt.getIconUrl());
                        if (!isTracked(k)) {
                            SFHelper.addToDB(buildStatRecord(StatActionType.view, hmt, "子频道_item"));
                            markTracked(k);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds a statistics record: page "免费频道" in the free channel, otherwise the jin_xuan page
     * name; a parent page only outside MainActivity; page params from buildPageParams; action
     * params as JSON of data when data is given. Needs a resolved currentHobby because
     * buildPageParams reads its name.
     */
    private StatRecord buildStatRecord(StatActionType action, Object data, String target) {
        StatRecord rc = StatRecord.getNewInstance();
        String page = StatPageType.jin_xuan.name();
        rc.setPage(isFreeHobby() ? "免费频道" : page);
        if (getActivity() instanceof MainActivity) {
            rc.setParentPage(null);
        } else {
            rc.setParentPage(getParentPage());
        }
        String params = buildPageParams();
        rc.setPageParams(params);
        String af = action.name();
        rc.setAction(af);
        if (data != null) {
            String ap = GsonUtil.getGson().toJson(data);
            rc.setActionParams(ap);
        }
        rc.setTarget(target);
        return rc;
    }

    /**
     * Adds one type-11 model holding all notices, preceded by a type-7 model only when shortcut
     * rows exist above it. Writes one card view record and one view record per notice id.
     */
    private void addBugletCards() {
        if (homeModel != null
                && homeModel.getBuglets() != null
                && homeModel.getBuglets().size() > 0) {
            if (channelModels != null && channelModels.size() > 0) {
                HotModel spacer = new HotModel(7);
                adapter.addModel(spacer);
            }
            HotModel<NoticeTmpModel> model = new HotModel<>(11);
            NoticeTmpModel ntm = new NoticeTmpModel();
            ntm.setLst(homeModel.getBuglets());
            model.setData(ntm);
            adapter.addModel(model);
            List<JXBuglet> lst = ntm.getLst();
            if (lst != null && lst.size() > 0) {
                String k = StatActionType.view + "_" + "小喇叭_card";
                if (!isTracked(k)) {
                    SFHelper.addToDB(buildStatRecord(StatActionType.view, null, "小喇叭_card"));
                    markTracked(k);
                }
                for (JXBuglet j : lst) {
                    try {
                        k = StatActionType.view + "_xiao_la_ba_" + j.getId();
                        if (!isTracked(k)) {
                            SFHelper.addToDB(buildStatRecord(StatActionType.view, j, "小喇叭_item"));
                            markTracked(k);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Acts only for this fragment's own tab. On Lollipop and above, with banners the list starts
     * under the bar and the status strip is shown; without, the list is padded 48dp and the bar
     * gets its solid skin color. The host activity then adjusts its status bar from bannerCount,
     * and the global-free card is inserted with a refresh.
     */
    @Override
    public void onTabSelected(int tab) {
        if (tab == getTabIndex()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                titleBar.setVisibility(View.VISIBLE);
                if (bannerCount > 0) {
                    listView.setPadding(0, 0, 0, 0);
                    statusBarTv.setVisibility(View.VISIBLE);
                } else {
                    statusBarTv.setVisibility(View.GONE);
                    int pt = ScreenUtil.dip2px(getActivity(), 48.0f);
                    listView.setPadding(0, pt, 0, 0);
                    titleBar.setBackgroundColor(SkinColors.getBarColor());
                }
                Activity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).updateStatusBarForTab(bannerCount);
                } else if (activity instanceof HotActivity) {
                    ((HotActivity) activity).applyStatusBarStyle(bannerCount);
                }
            } else {
                titleBar.setVisibility(View.VISIBLE);
            }
            insertGlobalFreeCard(true);
        }
    }

    /**
     * Outside MainActivity the index is 1, the value onTabSelected and buildHotContent treat as
     * this tab.
     */
    @Override
    public int getTabIndex() {
        Activity activity = getActivity();
        return activity instanceof MainActivity ? ((MainActivity) activity).getTabIndexOf(this.getClass()) : 1;
    }

    /**
     * Inserts the type-17 model at index 0 only when the user has global free, the adapter is
     * non-empty and index 0 is not already type 17, so repeated calls add at most one.
     * update=false lets onDataLoaded notify once for the whole rebuild.
     */
    private void insertGlobalFreeCard(boolean update) {
        if (!User.hasGlobalFree() || adapter == null || adapter.getCount() <= 0) {
            return;
        }
        if (adapter.getModel(0).getItemViewType() == 17) {
            return;
        }
        HotModel<String> hotModel = new HotModel<String>(17);
        hotModel.setData(System.currentTimeMillis() + "");
        adapter.insertModel(0, hotModel);
        if (update) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each run moves the pager one page in the current direction and queues the next run. It
     * returns early without a task or handler, after the view is destroyed, or while paused. When
     * the header is scrolled off screen it only re-queues itself.
     */
    private void autoScrollBanner() {
        if (bannerTask == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        if (viewDestroyed || resumeState == 2) {
            return;
        }
        int firstVisible = listView.getFirstVisiblePosition();
        if (firstVisible > 0) {
            handler.removeCallbacks(bannerTask);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(bannerTask, BANNER_INTERVAL_MS);
            return;
        }
        // With one banner or none the timer is cancelled and not queued again.
        int total = bannerAdapter.getCount();
        if (total <= 1) {
            handler.removeCallbacks(bannerTask);
        } else {
            int index = bannerPager.getCurrentItem();
            // The pager bounces rather than wraps: with 4 pages, going up from 0 it visits 1, 2
            // and 3; then 4 is out of range, so it goes to 2 and turns down; it continues to 1 and
            // 0, and below 0 it stays at 0 and turns up.
            if (bannerDirection == BannerDirection.TO_UP) {
                index++;
            } else {
                index--;
            }
            if (index >= total) {
                index = total - 2;
                bannerDirection = BannerDirection.TO_DOWN;
            }
            if (index < 0) {
                index = 0;
                bannerDirection = BannerDirection.TO_UP;
            }
            // 拖动中不切换
            if (bannerScrollState != 1) {
                // The page is left alone during a drag, but the next run is still queued below.
                bannerPager.setCurrentItem(index);
            }
            // Removing before posting keeps at most one run queued.
            handler.removeCallbacks(bannerTask);
            if (!viewDestroyed) {
                handler.postDelayed(bannerTask, BANNER_INTERVAL_MS);
            }
        }
    }

    /**
     * Cancels any queued run, then queues one unless there are no banners or the fragment is not
     * visible to the user. Needs a non-null handler, which setupBanner creates before calling
     * this.
     */
    private void restartBannerTimer() {
        handler.removeCallbacks(bannerTask);
        if (bannerAdapter == null || bannerAdapter
                .getCount() < 1 || !getUserVisibleHint()) {
            return;
        }
        handler.postDelayed(bannerTask, BANNER_INTERVAL_MS);
    }

    /**
     * Ignored while a reload is still running; otherwise hides the error view and reloads.
     */
    @Override
    public void onRetry() {
        if (pendingLoads.get() == 0) {
            errLayout.setVisibility(View.GONE);
            adapter.clearModels();
            reloadChannel();
        }
    }

    /**
     * Dispatches a list click on the model's view type. Book rows open details. Card titles open
     * the full list or rotate bags, and notices and banners open their landing targets. Types 0,
     * 2, 5, 7 and 9 and any unlisted type do nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                            long id) {
        // List positions include the header, so it is subtracted to get the adapter index.
        pos = pos - listView.getHeaderViewsCount();
        if (pos < 0 || pos >= adapter.getCount()) {
            return;
        }
        HotModel model = adapter.getModel(pos);
        SF sf = null;
        if (model == null) {
            return;
        }
        int viewType = model.getItemViewType();
        switch (viewType) {
            case 5:
            case 7:
            case 0:
            case 2:
            case 9:
                break;
            case 1:
            case 4:
            case 6:
            case 8:
                Book b = (Book) model.getData();
                onBookClick(pos, b, model.getStat());
                break;
            case 3: {
                HotModelByCardTitle hchb = (HotModelByCardTitle) model.getData();
                Object data = hchb.getData();
                // A card title whose data is not a String is a "more" link: the card is looked up
                // by id in tempCardsById for the list title and the source title used in the
                // event.
                if (data == null || !(data instanceof String)) {
                    //从临时表中恢复该字段
                    String cardId = hchb.getCardTypeId();
                    TempCard tempCard = tempCardsById.get(cardId);
                    String title = tempCard.getTitle();
                    Intent intent = BookListActivity.createHotTypeIntent(getActivity(),
                            cardId, title);
                    if (isFreeHotPage()) {
                        intent.putExtra("is_free_tab", true);
                    }
                    startActivity(intent);
                    String key = "";
                    switch (currentHobbyId) {
                        case 1:
                            key = "Feature_More_Man";
                            break;
                        case 2:
                            key = "Feature_More_WoMan";
                            break;
                        case 22:
                            key = "Feature_More_Publish";
                            break;
                        case 3:
                            key = "Feature_More_Free";
                            break;
                        default:
                            break;
                    }
                    if (StringUtil.isNotEmpty(key)) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(key, tempCard.getSendFromTitle());
                        PlatformUtil.onEventWithMap(getActivity(), key, params);
                    }
                    try {
                        SFHelper.addToDB(buildStatRecord(StatActionType.click, hchb.getCard(),
                                hchb.getTitle() + "_更多_button"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (data.toString().equals("12_change_book_bag")) {
                    if (currentHobby != null) {
                        PlatformUtil.onEventWithParam("Feature_Bag_Exchange", getHobbyTitle());
                    }
                    List<HotModelByBag> bags = getRotatingBags();
                    if (bags != null && bags.size() > 0) {
                        bagModel.setData(bags);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 11: {
                // The clicked notice is whichever item the notice model reports as selected.
                NoticeTmpModel ntm = (NoticeTmpModel) model.getData();
                JXBuglet jxBuglet = ntm.getSelItem();
                HashMap<String, String> params = new HashMap<>();
                String key = "";
                // SF and event key by channel; in the free channel sub-types 4 to 6 each get their
                // own SF, and other sub-types get none.
                switch (currentHobbyId) {
                    case 1:
                        key = "Feature_Trumpet_Man";
                        sf = SF.create("042");
                        break;
                    case 2:
                        key = "Feature_Trumpet_WoMan";
                        sf = SF.create("041");
                        break;
                    case 22:
                        key = "Feature_Trumpet_Publish";
                        sf = SF.create("043");
                        break;
                    case 3:
                        key = "Feature_Trumpet_Free";
                        if (isFreeHobby()) {
                            if (freeSubType == 4) {
                                sf = SF.create("045");
                            }
                            if (freeSubType == 5) {
                                sf = SF.create("044");
                            }
                            if (freeSubType == 6) {
                                sf = SF.create("046");
                            }
                        }
                        break;
                    default:
                        break;
                }
                MsgLandModel land = jxBuglet.getLand();
                if (land != null) {
                    land.setSf(sf);
                    land.setTempIntentData(getLandParams());
                    LandUtil.handLand(getActivity(), land);
                }
                if (StringUtil.isNotEmpty(key)) {
                    params.put(key, jxBuglet.getTitle());
                    PlatformUtil.onEventWithMap(getActivity(), key, params);
                }
                try {
                    SFHelper.addToDB(buildStatRecord(StatActionType.click, jxBuglet, "小喇叭_item"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 15: {
                // A banner click reports the banner tag with its stat's tag name, then opens the
                // landing target with an SF chosen the same way as the other click paths.
                JXBanner banner = (JXBanner) model.getData();
                HotStat po = model.getStat();
                if (po != null) {
                    PlatformUtil.onEventWithParam(getBannerTag(), po.getTagName());
                }
                switch (currentHobbyId) {
                    case 1:
                        sf = SF.create("036");
                        break;
                    case 2:
                        sf = SF.create("035");
                        break;
                    case 22:
                        sf = SF.create("037");
                        break;
                    case 3:
                        if (isFreeHobby()) {
                            if (freeSubType == 4) {
                                sf = SF.create("039");
                            }
                            if (freeSubType == 5) {
                                sf = SF.create("038");
                            }
                            if (freeSubType == 6) {
                                sf = SF.create("040");
                            }
                        }
                        break;
                    default:
                        break;
                }
                MsgLandModel land = banner.getLand();
                if (land != null) {
                    land.setSf(sf);
                    land.setTempIntentData(getLandParams());
                    LandUtil.handLand(getActivity(), land);
                }
                SFHelper.addToDB(buildStatRecord(StatActionType.click, banner,
                        banner.getTitle() + "_item"));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Does nothing and returns null when the model has no stat. Feed books (index at or past
     * feedStart, once a feed has loaded) get feed SF codes and the flow event; other books get
     * card SF codes and a card-click event. AddDGTask then records Rec_click or View, the details
     * screen opens with the SF, and a click record is written.
     */
    private SF onBookClick(int pos, Book b, HotStat po) {
        SF sf = null;
        if (po != null) {
            // The feed switch has no free-channel case; loadFeedPage never loads a feed in the
            // free channel, so feedStart stays 0 there.
            if (feedStart > 0 && pos >= feedStart) {
                switch (currentHobbyId) {
                    case 1:
                        sf = SF.create("060");
                        break;
                    case 2:
                        sf = SF.create("059");
                        break;
                    case 22:
                        sf = SF.create("061");
                        break;
                    default:
                        break;
                }
                PlatformUtil.onEventWithParam(getFlowTag(), po.getTagName());
            } else {
                switch (currentHobbyId) {
                    case 1:
                        sf = SF.create("048");
                        break;
                    case 2:
                        sf = SF.create("047");
                        break;
                    case 22:
                        sf = SF.create("049");
                        break;
                    case 3:
                        if (isFreeHobby()) {
                            if (freeSubType == 4) {
                                sf = SF.create("051");
                            }
                            if (freeSubType == 5) {
                                sf = SF.create("050");
                            }
                            if (freeSubType == 6) {
                                sf = SF.create("052");
                            }
                        }
                        break;
                    default:
                        break;
                }
                reportCardClick(po.getSendFromTitle(), b.getBookTitle());
            }
            // po.isDG() decides which ACTION_TYPE is submitted for the book and its request id.
            if (po.isDG()) {
                AddDGTask.submit(b.getBookID(), ACTION_TYPE.Rec_click, b.getRequestId());
            } else {
                AddDGTask.submit(b.getBookID(), ACTION_TYPE.View, b.getRequestId());
            }
            Intent intent = BookDetailsActivity.newIntentFromSource(
                    getActivity(), b,
                    BookHotFragment.class.getSimpleName());
            // The SF is attached only when one was chosen; ids with no code leave the intent
            // without it.
            if (sf != null) {
                SupperActivity.putSfToIntent(sf, intent);
            }
            startActivity(intent);
            try {
                StatRecord record = buildStatRecord(StatActionType.click, null,
                        b.getTempCardName() + "_item");
                record.addParamForAction(b.buildParamsMap());
                SFHelper.addToDB(record);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sf;
    }

    /**
     * Stores the card under the adapter index it is given; callers pass adapter.getCount() just
     * before adding the card's first model, so the key is that model's index.
     */
    private void putCardAt(int pos, TempCard card) {
        int key = toCardKey(pos);
        cardsByPosition.put(key, card);
    }

    /**
     * Identity mapping; every card key and lookup goes through it, so positions and keys are the
     * same numbers.
     */
    private final int toCardKey(int pos) {
        return pos;
    }

    /**
     * Walks the book tags in order and appends one card per tag, inserting the focus model, bag
     * card and banners before the card at the tag indexes the model asks for. Each card is a
     * type-5 model, a type-3 title keyed in cardsByPosition, then book models shaped by the tag
     * layout. Ends by asking for the hobby hint when MainActivity shows tab 1.
     */
    private void buildHotContent() {
        if (this.homeModel == null) {
            return;
        }
        List<JXBookTagInfo> tags = this.homeModel.getBookTags();
        int tagCount = tags.size();
        // Rebuilt per load so "more" clicks only find cards of the current content.
        tempCardsById.clear();
        // JXBags位置
        int bagIndex = -1;
        if (homeModel.getBags() != null) {
            // A requested index beyond the tag list is replaced by a random valid one; tagCount is
            // at least 1 here because onDataLoaded stops on empty tags.
            bagIndex = homeModel.getBags().getPosition();
            if (bagIndex >= tagCount) {// 超出位置
                Random random = new Random();
                bagIndex = random.nextInt(tagCount);
            }
        }
        // 二级频道位置
        int focusPosition = -1;
        JXExtraInfo extraInfo = this.homeModel.getExtraInfo();
        if (extraInfo != null) {
            // The same random fallback applies to the focus model's index.
            focusPosition = extraInfo.getFocusPosition();
            if (focusPosition >= tagCount) {
                Random random = new Random();
                focusPosition = random.nextInt(tagCount);
            }
        }
        // Banner位置
        List<JXBanner> banners = homeModel.getBanners();
        Map<String, JXBanner> banMap = null;
        // Banners are keyed by tag index as a string; a negative position drops the banner, and
        // when two share an index the later one replaces the earlier.
        if (banners != null && banners.size() > 0) {
            banMap = new LinkedHashMap<String, JXBanner>();
            for (JXBanner j : banners) {
                int pos = j.getPosition();
                if (pos >= 0) {
                    if (pos >= tagCount) {
                        pos = new Random().nextInt(tagCount);
                    }
                    banMap.put("" + pos, j);
                }
            }
        }
        for (int i = 0; i < tags.size(); i++) {
            JXBookTagInfo tag = tags.get(i);
            String tagId = "" + tag.getId();
            String name = tag.getName();
            TempCard tc = tag.getTempCard();
            tempCardsById.put(tagId, tc);
            HotStat po = new HotStat();
            po.setFrom(tag.getTagDataSource());
            po.setTagName(name);
            String tn = getHobbyTitle();
            po.setTabName(tn);
            // Number of books in the first row of the default layout.
            int rowCount = BookShelfFragment.getShelfTabId();
            int layout = tag.getLayout();
            // The focus model goes before the card at its index; its card is keyed at the focus
            // model's own index.
            if (i == focusPosition && focusModel != null) {
                adapter.addModel(new HotModel(5));
                putCardAt(adapter.getCount(), TempCard.getInstance("二级频道", 1, focusModel.getData()));
                adapter.addModel(focusModel);
                secondaryPos = toCardKey(adapter.getCount());
            }
            if (i == bagIndex) {
                buildBagCard();
            }
            String fStr = "" + i;
            // The banner card is keyed at its own index, and the count right after it is recorded
            // in bannerSlots for exposure reporting.
            if (banMap != null && banMap.containsKey(fStr)) {
                JXBanner b = banMap.get(fStr);
                HotModel spacer = new HotModel(5);
                adapter.addModel(spacer);
                putCardAt(adapter.getCount(), TempCard.getInstance(b.getTitle(), 1, b));
                HotModel bModel = new HotModel(15);
                bModel.setData(b);
                bModel.setStat(po);
                adapter.addModel(bModel);
                banMap.remove(fStr);
                bannerSlots.put("" + toCardKey(adapter.getCount()), "-");
            }
            List<JXBookItem> objBooks = tag.getBooks();
            if (objBooks == null || objBooks.size() == 0) {
                continue;
            }
            // Only tags with 3 to 15 books get a card, e.g. a tag with 2 books adds nothing of its
            // own, though a focus model, bag card or banner placed at its index is still added.
            if (objBooks.size() < 3 || objBooks.size() > 15) {
                continue;
            }
            // Each book keeps its card name and a card copy; exposure and click records later read
            // them.
            for (JXBookItem objBook : objBooks) {
                objBook.setTempCardName(name);
                objBook.setTempCard(tag.getSimpleClone());
            }
            // hideMore 0 shows the "more" link on the title.
            boolean showMore = tag.getHideMore() == 0;
            // Layouts 1 and 12 to 17: every book gets its own type-4 row, with type-7 models
            // between rows but none after the last.
            if (layout == 1 || (layout >= 12 && layout <= 17)) {
                HotModel model = new HotModel(5);
                adapter.addModel(model);
                HotModel title = new HotModel(3);
                HotModelByCardTitle ht = new HotModelByCardTitle<>(
                        name, tagId, getTitleColor(), showMore);
                ht.setCard(tag.getSimpleClone());
                title.setData(ht);
                putCardAt(adapter.getCount(), tag.getTempCard());
                adapter.addModel(title);
                if (objBooks.size() > 0) {
                    for (int j = 0; j < objBooks.size(); j++) {
                        JXBookItem b = objBooks.get(j);
                        Book book = b.toBook();
                        HotModel hotModel = new HotModel(4);
                        hotModel.setStat(po);
                        hotModel.setData(book);
                        adapter.addModel(hotModel);
                        if (j != objBooks.size() - 1) {
                            model = new HotModel(7);
                            adapter.addModel(model);
                        }
                    }
                }
            } else if (layout == 2) {
                HotModel model = new HotModel(5);
                adapter.addModel(model);
                HotModel title = new HotModel(3);
                HotModelByCardTitle ht = new HotModelByCardTitle<>(
                        name, tagId, getTitleColor(), showMore);
                ht.setCard(tag.getSimpleClone());
                title.setData(ht);
                putCardAt(adapter.getCount(), tag.getTempCard());
                adapter.addModel(title);
                if (objBooks.size() > 0) {
                    JXBookItem b = objBooks.get(0);
                    Book book = b.toBook();
                    HotModel hotModel = new HotModel(4);
                    hotModel.setStat(po);
                    hotModel.setData(book);
                    adapter.addModel(hotModel);
                    JXBookItem b2 = null;
                    Book book2 = null;
                    for (int j = 1; j < objBooks.size(); j++) {
                        b2 = objBooks.get(j);
                        book2 = b2.toBook();
                        hotModel = new HotModel(8);
                        hotModel.setStat(po);
                        hotModel.setData(book2);
                        adapter.addModel(hotModel);
                        if (j != objBooks.size() - 1) {
                            model = new HotModel(7);
                            adapter.addModel(model);
                        }
                    }
                }
            } else if (layout == 3) {
                HotModel model = new HotModel(5);
                adapter.addModel(model);
                HotModel title = new HotModel(3);
                HotModelByCardTitle ht = new HotModelByCardTitle<>(
                        name, tagId, getTitleColor(), showMore);
                ht.setCard(tag.getSimpleClone());
                title.setData(ht);
                putCardAt(adapter.getCount(), tag.getTempCard());
                adapter.addModel(title);
                if (objBooks.size() > 0) {
                    // 展示第一个推荐书籍
                    JXBookItem b = objBooks.get(0);
                    Book book = b.toBook();
                    HotModel hotModel = new HotModel(6);
                    hotModel.setStat(po);
                    hotModel.setData(book);
                    adapter.addModel(hotModel);
                    List<Book> books = new ArrayList<Book>();
                    for (int j = 1; j < objBooks.size(); j++) {
                        b = objBooks.get(j);
                        books.add(b.toBook());
                    }
                    hotModel = new HotModel(0);
                    hotModel.setCcb(this);
                    hotModel.setStat(po);
                    hotModel.setData(books);
                    adapter.addModel(hotModel);
                }
            } else if (layout == 6 || layout == 7) {
                HotModel model = new HotModel(5);
                adapter.addModel(model);
                HotModel title = new HotModel(3);
                HotModelByCardTitle ht = new HotModelByCardTitle<>(
                        name, tagId, getTitleColor(), showMore);
                ht.setCard(tag.getSimpleClone());
                title.setData(ht);
                putCardAt(adapter.getCount(), tag.getTempCard());
                adapter.addModel(title);
                if (objBooks.size() > 0) {
                    List<List<Book>> bl = new ArrayList<>();
                    List<Book> books = null;
                    for (int j = 0; j < objBooks.size(); j++) {
                        if (books == null) {
                            books = new ArrayList<>();
                        }
                        books.add(objBooks.get(j).toBook());
                        if (books.size() >= 3) {
                            bl.add(books);
                            books = null;
                        }
                    }
                    HotModel loadHot = null;
                    for (int j = 0; j < bl.size(); j++) {
                        List<Book> bcl = bl.get(j);
                        int viewType = 14;
                        if (j == 0) {
                            viewType = 0;
                        }
                        loadHot = new HotModel(viewType);
                        loadHot.setCcb(this);
                        loadHot.setStat(po);
                        loadHot.setData(bcl);
                        adapter.addModel(loadHot);
                    }
                }
            } else if (layout == 9) {// 九宫格
                HotModel model = new HotModel(5);
                adapter.addModel(model);
                HotModel title = new HotModel(3);
                HotModelByCardTitle ht = new HotModelByCardTitle<>(
                        name, tagId, getTitleColor(), showMore);
                ht.setCard(tag.getSimpleClone());
                title.setData(ht);
                putCardAt(adapter.getCount(), tag.getTempCard());
                adapter.addModel(title);
                if (objBooks.size() > 0) {
                    List<List<Book>> bl = new ArrayList<>();
                    List<Book> books = null;
                    for (int j = 0; j < objBooks.size(); j++) {
                        if (books == null) {
                            books = new ArrayList<>();
                        }
                        books.add(objBooks.get(j).toBook());
                        if (books.size() >= 3) {
                            bl.add(books);
                            books = null;
                        }
                    }
                    HotModel loadHot = null;
                    for (int j = 0; j < bl.size(); j++) {
                        List<Book> bcl = bl.get(j);
                        int viewType = 14;
                        if (j == 0) {
                            viewType = 0;
                        }
                        loadHot = new HotModel(viewType);
                        loadHot.setCcb(this);
                        loadHot.setStat(po);
                        loadHot.setData(bcl);
                        adapter.addModel(loadHot);
                    }
                }
            } else {// 默认横排展示
                // Default layout: the first rowCount books share one type-0 row, and the rest
                // follow as single type-1 rows separated by type-7 models, e.g. rowCount 4 and 7
                // books give one row of 4 then three single rows.
                List<Book> books = new ArrayList<Book>();
                List<Book> leftBooks = new ArrayList<Book>();
                for (JXBookItem book : objBooks) {
                    if (books.size() < rowCount) {
                        books.add(book.toBook());
                    } else {
                        leftBooks.add(book.toBook());
                    }
                }
                HotModel model = new HotModel(5);
                adapter.addModel(model);
                HotModel title = new HotModel(3);
                HotModelByCardTitle ht = new HotModelByCardTitle<>(
                        name, tagId, getTitleColor(), showMore);
                ht.setCard(tag.getSimpleClone());
                title.setData(ht);
                putCardAt(adapter.getCount(), tag.getTempCard());
                adapter.addModel(title);
                model = new HotModel(0);
                model.setCcb(this);
                model.setData(books);
                model.setStat(po);
                adapter.addModel(model);
                model = new HotModel(7);
                adapter.addModel(model);
                for (int j = 0; j < leftBooks.size(); j++) {
                    Book book = leftBooks.get(j);
                    model = new HotModel(1);
                    model.setStat(po);
                    model.setData(book);
                    adapter.addModel(model);
                    if (j != leftBooks.size() - 1) {
                        model = new HotModel(7);
                        adapter.addModel(model);
                    }
                }
            }
        }
        // The hobby hint check runs only while MainActivity shows tab index 1.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            int tabIndex = activity.getCurrentTabIndex();
            if (tabIndex == 1) {
                checkHobbyTint();
            }
        }
    }

    /**
     * Once per process, asks FreeCoinTask for a suggested channel id; when it is positive and
     * differs from the saved id, shows the change dialog. Confirming calls changeHobby with the id
     * carried in the dialog bundle.
     */
    private void checkHobbyTint() {
        if (tintTipShown.get()) {
            return;
        }
        new FreeCoinTask(getActivity()) {
            @Override
            protected void onSuccess(Integer remoteHobbyId) throws Exception {
                onHintLoaded(remoteHobbyId);
            }

            protected void onHintLoaded(Integer newHobbyId) throws Exception {
                int savedHobbyId = AppPreferences
                        .getHobbyLastSendTagId();
                if (newHobbyId > 0 && newHobbyId != savedHobbyId) {
                    Bundle data = new Bundle();
                    data.putInt("new_id", newHobbyId);
                    PlatformUtil.onEvent("Pre_Tint_PV");
                    showHobbyChangeDialog(
                            getActivity(),
                            newHobbyId.intValue(),
                            data,
                            new ProxyOnClickListener.DialogCallBack() {

                                @Override
                                public void onOK(Bundle values) {
                                    PlatformUtil.onEventWithParam("Pre_Tint_Click", "立即修改");
                                    int hobbyId = values.getInt("new_id");
                                    changeHobby(hobbyId);
                                }

                                @Override
                                public void onCancel(Bundle values) {
                                    PlatformUtil.onEventWithParam("Pre_Tint_Click", "暂不修改");
                                }

                            });
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Set whatever the task's result, so a failed request also stops further checks.
                tintTipShown.set(true);
            }
        }.execute();
    }

    /**
     * Chooses the event key by position: the second-level slot, the feed region, a banner slot, or
     * otherwise the channel's card key ("default" for an unknown channel). Each send-from title is
     * reported once per load, and each card title's view record once per load.
     */
    private void reportCardExposure(TempCard card, int pos) {
        if (card == null) {
            return;
        }
        String key = "default";
        if (pos == secondaryPos) {
            key = getSecondPvTag();
        } else if (feedStart > 0 && pos >= feedStart) {
            // feed流
            key = getFlowPvTag();
        } else if (bannerSlots.containsKey("" + pos)) {
            // Banner位置
            key = getBannerPvTag();
        } else {
            switch (currentHobbyId) {
                case 1:
                    key = "Feature_CardPV_Man";
                    break;
                case 2:
                    key = "Feature_CardPV_WoMan";
                    break;
                case 22:
                    key = "Feature_CardPV_Publish";
                    break;
                case 3:
                    key = "Feature_CardPV_Free";
                    break;
                default:
                    break;
            }
        }
        String n = card.getSendFromTitle();
        if (!reportedCardTitles.containsKey(n)) {
            HashMap<String, String> params = new HashMap<>();
            params.put(key, n);
            reportedCardTitles.put(n, key);
            PlatformUtil.onEventWithMap(getActivity(), key, params);
            try {
                String t = card.getTitle();
                String k = StatActionType.view + "_" + t + "_card";
                if (!isTracked(k)) {
                    SFHelper.addToDB(buildStatRecord(StatActionType.view, card.getCard(),
                            card.getTitle() + "_card"));
                    markTracked(k);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no images it sets bannerCount to 0 and reruns onTabSelected so the list is padded under
     * a solid bar. Otherwise it creates the timer task and handler once, relayouts for banners,
     * and sizes the status strip on Lollipop and above outside the free channel. It then rebuilds
     * the header and adapter, lays out dots and starts the timer; the carousel card view record is
     * written once per channel per load.
     */
    private void setupBanner(final List<JXImageItem> bannerRawData) {
        if (bannerRawData == null || bannerRawData.size() == 0) {
            bannerCount = 0;
            onTabSelected(getTabIndex());
            return;
        }
        if (bannerTask == null) {
            bannerTask = new BannerAutoScrollTask(this);
        }
        if (handler == null) {
            handler = new Handler();
        }
        bannerCount = bannerRawData.size();
        onTabSelected(getTabIndex());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isFreeHobby()) {
            int sbh = ScreenUtil.getStatusBarHeight(getActivity());
            setViewHeight(statusBarTv, sbh);
        }
        // The old adapter is dropped; initBannerHeader builds a new pager, so the old adapter is
        // no longer attached anywhere.
        if (bannerAdapter != null) {
            bannerAdapter = null;
        }
        try {
            initBannerHeader();
            bannerAdapter = new JXImageItemAdapter(bannerRawData, getActivity());
            bannerAdapter.setLimit(currentHobbyId);
            bannerPager.setAdapter(bannerAdapter);
            setDotCount(bannerAdapter.getCount());
            restartBannerTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String k = StatActionType.view + "_" + currentHobbyId + "_轮播图_card";
        if (!isTracked(k)) {
            SFHelper.addToDB(buildStatRecord(StatActionType.view, null, "轮播图_card"));
            markTracked(k);
        }
    }

    /**
     * Static so it can run without an instance; the key comes from lastHobbyId and the value joins
     * source and book title, e.g. source A and title B give "A《B》". Unknown ids use the key
     * "default".
     */
    public static void reportCardClick(String source, String title) {
        HashMap<String, String> params = new HashMap<>();
        String k = "default";
        switch (lastHobbyId) {
            case 1:
                k = "Feature_Card_Man";
                break;
            case 2:
                k = "Feature_Card_WoMan";
                break;
            case 3:
                k = "Feature_Card_Free";
                break;
            case 22:
                k = "Feature_Card_Publish";
                break;
            default:
                break;
        }
        params.put(k, source + "《" + title + "》");
        PlatformUtil.onEventWithMap(SupperApplication.getInstance(), k, params);

    }

    /**
     * Always sends a main refresh event with data "1" to MainActivity's location; the hot refresh
     * event is sent only when a message handler is registered under this class's name.
     */
    public static void postHobbyRefresh() {
        BaseEvent event = new BaseEvent(Location.any, findLocation(MainActivity.class));
        event.setWhat(SettingService.EVENT_MAIN_REFRESH);
        event.setData("1");
        BaseApplication.getDefaultMessageSender().sendEvent(event);

        if (BaseApplication.containsMessageHandListener(
                BookHotFragment.class.getName()
        )) {
            BaseEvent event1 = new BaseEvent(Location.any, findLocation(BookHotFragment.class));
            event1.setWhat(SettingService.EVENT_HOT_REFRESH);
            BaseApplication.getDefaultMessageSender().sendEvent(event1);
        }

    }

    /**
     * Does nothing when the shortcut has no landing target; position 3 also gets a fixed SF. Then
     * it opens the target, sends the channel event with the shortcut title and writes a click
     * record.
     */
    @Override
    public void onItemClick2(View v, int pos, HotModelByTag model) {
        if (model.getLand() != null) {
            MsgLandModel md = model.getLand();
            if (pos == 3) {
                md.setSf(SF.create("11"));
            }
            md.setTempIntentData(getLandParams());
            LandUtil.handLand(getActivity(), md);
            HashMap<String, String> params = new HashMap<>();
            params.put("Feature_Channel", model.getTitle());
            PlatformUtil.onEventWithMap(getActivity(), "Feature_Channel", params);
            try {
                SFHelper.addToDB(buildStatRecord(StatActionType.click, model, "子频道_item"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 共用的Land参数
     */
    private Map<String, String> getLandParams() {
        // Two entries passed to every landing target: the jin_xuan page name and the JSON page
        // params from buildPageParams.
        Map<String, String> params = new HashMap<>();
        String value = StatPageType.jin_xuan.name();
        String p = getPageParams();
        params.put("_s_from_m_address_e_", value);
        params.put("KEY_FROM_URL_PARAMS", p);
        return params;
    }


    /**
     * Rebuilds one dot per banner with 4dp side margins and the first dot selected; skipped when
     * the dot strip is missing or not visible.
     */
    protected final void setDotCount(int count) {
        if (dotsLayout == null || dotsLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (dotsLayout.getChildCount() > 0) {
            dotsLayout.removeAllViews();
        }
        int mar = ScreenUtil.dip2px(getActivity(), 4.0f);
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(lp);
            lp.leftMargin = mar;
            lp.rightMargin = mar;
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            styleDot(iv, i == 0);
            dotsLayout.addView(iv);

        }
    }

    /**
     * Positions past the last dot wrap by modulo, e.g. 5 dots and position 7 select dot 2; an
     * empty strip does nothing.
     */
    protected void setSelectedDot(int pos) {
        if (dotsLayout == null) {
            return;
        }
        int childCount = dotsLayout.getChildCount();
        if (childCount == 0) {
            return;
        }
        if (pos > (childCount - 1)) {
            pos = pos % childCount;
        }
        for (int i = 0; i < childCount; i++) {
            ImageView id = (ImageView) dotsLayout.getChildAt(i);
            styleDot(id, i == pos);
        }
    }

    /**
     * Both states use the same drawable; only the tint differs, white when selected and col_gary
     * otherwise.
     */
    private void styleDot(ImageView iv, boolean selected) {
        if (selected) {
            iv.setImageResource(R.drawable.point_tab_normal);
            iv.setColorFilter(getResources().getColor(R.color.white));
        } else {
            iv.setImageResource(R.drawable.point_tab_normal);
            iv.setColorFilter(getResources().getColor(R.color.col_gary));
        }
    }

    /*  上报 */
    private void reportExposedRange(int from, int to) {
        // Handles an inclusive position range, skipping positions inside the previous window, e.g.
        // after 3..8 a call with 5..10 handles only 9 and 10; an identical range returns at once.
        // For each new position it reports a card keyed there, then the model's books, or the
        // focus items once per load.
        if (cardsByPosition == null || cardsByPosition.size() == 0) {
            return;
        }
        if (exposedFirst == from && exposedLast == to) {
            return;
        }
        for (int index = from; index <= to; index++) {
            if (index >= exposedFirst && index <= exposedLast) {
                continue;
            }
            int key = toCardKey(index);
            TempCard card = cardsByPosition.get(key);
            if (card != null) {
                reportCardExposure(card, index);
            }
            // Positions past the adapter still get their card checked but have no model to read.
            if (index >= adapter.getCount()) {
                continue;
            }
            HotModel model = adapter.getModel(index);
            Object data = model.getData();
            if (model == focusModel) {
                try {
                    StatActionType view = StatActionType.view;
                    String k = view.name() + "_" + "二级频道_item";
                    if (!isTracked(k) && model.getData() != null) {
                        List<JXImageItem> lst = (List<JXImageItem>) focusModel.getData();
                        if (lst != null && lst.size() > 0) {
                            for (JXImageItem t : lst) {
                                SFHelper.addToDB(buildStatRecord(view, t, "二级频道_item"));
                                markTracked(k);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            // Once the range start is past feedStart, single books and book lists are reported
            // without checking the view type.
            if (feedStart > 0 && from > feedStart) {
                try {
                    if (data instanceof Book) {
                        Book b = (Book) data;
                        addBookExposure(b);
                    } else if (data instanceof List) {
                        List<Book> ls = (List<Book>) data;
                        if (ls.size() > 0) {
                            for (Book b : ls) {
                                addBookExposure(b);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (data instanceof Book) {
                Book b = (Book) data;
                try {
                    addBookExposure(b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Outside the feed, lists are reported only for types 0 and 14, the row types
                // built from book lists.
                if (model.getItemViewType() == 0 || model.getItemViewType() == 14) {
                    try {
                        List<Book> books = (List<Book>) data;
                        if (books != null && books.size() > 0) {
                            for (Book b : books) {
                                addBookExposure(b);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The window is saved even if nothing was reported, so the next call compares against this
        // range.
        this.exposedFirst = from;
        this.exposedLast = to;
    }

    /**
     * One view record per book id per load, named after the book's card name, with the book's own
     * parameters attached.
     */
    private void addBookExposure(Book b) {
        try {
            StatActionType view = StatActionType.view;
            String t = "_item";
            String act = b.getTempCardName() + t;
            String k = view.name() + "_" + b.getBookID();
            if (!isTracked(k)) {
                StatRecord sc = buildStatRecord(view, null, act);
                sc.addParamForAction(b.buildParamsMap());
                SFHelper.addToDB(sc);
                markTracked(k);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The line shows only when requested and the current theme name is "wb"; every other case
     * hides it.
     */
    private void setBarLineVisible(boolean visible) {
        if (visible) {
            if ("wb".equals(app.resource.ThemeManager.getInstance().getThemeName())) {
                barLine.setVisibility(View.VISIBLE);
            } else {
                barLine.setVisibility(View.GONE);
            }
        } else {
            barLine.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the hobby-change dialog. Ids 1 and 2 get their own image, color and label; any other
     * id gets the publishing label, with image and color only for 22. labels optionally replace
     * the button texts, the first for cancel and the second for OK. ProxyOnClickListener passes
     * data to the callback with 1 for OK and 0 for cancel.
     */
    public static void showHobbyChangeDialog(final Activity context, int hobby, Bundle data,
                                             final ProxyOnClickListener.DialogCallBack cb, String... labels) {
        AlertDialog builder = LightAlertDialog.create(context);
        String cancelText = "暂不修改";
        String okText = "立即修改";
        if (labels != null && labels.length > 0) {
            cancelText = labels[0];
            if (labels.length >= 2) {
                okText = labels[1];
            }
        }
        String message = null;
        // The layout is inflated twice: one copy is set on the dialog before show, the other
        // replaces the window content after show, and only that second copy's views are filled in.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_skin_change_hobby, null);
        View viewR = context.getLayoutInflater().inflate(R.layout.dialog_skin_change_hobby, null);
        builder.setView(viewR);
        builder.show();
        builder.getWindow().setContentView(view);
        Button ok = (Button) view.findViewById(R.id.dialog_ok);
        final Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
        TextView ts = (TextView) view.findViewById(R.id.dialog_content);
        ImageView iv = (ImageView) view.findViewById(R.id.dialog_iv);
        final View ivBg = view.findViewById(R.id.dialog_iv_bg_view);
        GradientDrawable background = (GradientDrawable) ivBg.getBackground();
        ok.setText(okText);
        cancel.setText(cancelText);
        String target;
        if (hobby == 1) {
            iv.setImageResource(R.drawable.hobby_choice_man);
            background.setColor(Color.parseColor("#90C1FE"));
            target = " 男生 ";
        } else if (hobby == 2) {
            iv.setImageResource(R.drawable.hobby_choic_wowan);
            background.setColor(Color.parseColor("#F8A4C6"));
            target = " 女生 ";
        } else {
            if (hobby == 22) {
                iv.setImageResource(R.drawable.hobby_choice_pub);
                background.setColor(Color.parseColor("#5FE6A1"));
            }
            target = " 出版 ";
        }
        ivBg.setBackgroundDrawable(background);
        String head = "我们发现您最近偏爱看" + target;
        String middle = head + "小说，是否将阅读偏好修改为";
        String tail = middle + target;
        message = tail + "，方便您找书？";
        // The target label appears twice and each occurrence is bolded; span bounds come from the
        // lengths of the partial strings, e.g. the first span runs from the end of the fixed
        // prefix to the end of head.
        SpannableString s = new SpannableString(message);
        s.setSpan(new StyleSpan(Typeface.BOLD), "我们发现您最近偏爱看".length(),
                head.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(Typeface.BOLD), middle.length(),
                tail.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ts.setText(s);
        ok.setOnClickListener(new ProxyOnClickListener(cb,
                1, data, builder));
        cancel.setOnClickListener(new ProxyOnClickListener(cb,
                0, data, builder));
    }

    /**
     * Ignored while another change is running. On success it sends EVENT_HOBBY_CHANGED carrying
     * the new id and broadcasts the change action; hobbyChanging is cleared in onFinally whatever
     * the outcome.
     */
    private void changeHobby(final int hobby) {
        if (hobbyChanging) {
            return;
        }
        hobbyChanging = true;
        HobbyBookAddTask task = new HobbyBookAddTask(getActivity(), hobby) {
            @Override
            protected void onSuccess(Boolean t) throws Exception {
                onChanged(t);
            }

            protected void onChanged(Boolean t) throws Exception {
                super.onSuccess(t);
                try {
                    PlatformUtil.onEvent("Pre_Tint_Done");
                    BaseEvent event = new BaseEvent(getLocation(), SettingService.EVENT_HOBBY_CHANGED);
                    event.setData(hobby);
                    sendEvent(event);
                    Intent it = new Intent("com.pelverix.HOBBY_TAG_ID_CHANGED");
                    getActivity().sendBroadcast(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                hobbyChanging = false;
            }
        };
        task.setNeedUpdate(false);
        task.execute();
    }

    /**
     * 加载书城feed流
     */
    private void loadFeedPage(int page) {
        // One feed request at a time and never in the free channel. Shows the loading footer, and
        // appends the results below everything built so far; onFinally clears the flag and hides
        // the footer whether or not the request succeeded.
        if (feedLoading.get()) {
            return;
        }
        if (isFreeHobby()) {
            return;
        }
        feedLoading.set(true);
        updateFooter(2);
        new PinterestTagTask(getActivity(), currentHobby.getID(), page) {

            @Override
            protected List<PinterestTagInfo> run() throws Exception {
                return loadTags();
            }

            @Override
            protected void onSuccess(final List<PinterestTagInfo> object) throws Exception {
                onTagsLoaded(object);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            protected void onTagsLoaded(List<PinterestTagInfo> object) throws Exception {
                super.onSuccess(object);
                if (object == null || object.size() == 0) {
                    return;
                }
                // The task's own count becomes the page number used in card names.
                feedPage = getCount();
                if (feedPage == 1) {
                    feedCounter.set(0);
                }
                // On the first page the feed card view is recorded and a type-16 model opens the
                // feed; feedStart is set to the index after it, which switches click and exposure
                // handling to feed rules from there on.
                if (getCount() == 1) {
                    String k = StatActionType.view + "_" + currentHobbyId + "_达观信息流_card";
                    if (!isTracked(k)) {
                        SFHelper.addToDB(buildStatRecord(StatActionType.view, null, "达观信息流_card"));
                        markTracked(k);
                    }
                    HotModel spacer = new HotModel(16);
                    adapter.addModel(spacer);
                    feedStart = adapter.getCount();
                }
                for (int i = 0; i < object.size(); i++) {
                    PinterestTagInfo po = object.get(i);
                    // Feed cards are named by page and one-based index, e.g. page 2, third entry
                    // ends in "_p2_3".
                    String ht = "达观信息流_p" + feedPage + "_" + (i + 1);
                    HotStat hotStat = new HotStat();
                    hotStat.setFrom(po.getTagDataSource());
                    hotStat.setTagName(ht);
                    hotStat.setTabName(getHobbyTitle());
                    List<JXBookItem> tags = po.getBooks();
                    if (tags == null || tags.size() == 0) {
                        continue;
                    }
                    // The same 3 to 15 book rule as the home cards.
                    if (tags.size() < 3 || tags.size() > 15) {
                        continue;
                    }
                    for (JXBookItem t : tags) {
                        t.setTempCardName(ht);
                        t.setTempCard(po.getTempCard(ht).getCard());
                    }
                    int rowCount = BookShelfFragment.getShelfTabId();
                    int layout = po.getLayout();
                    HotModel model = null;
                    // No type-5 model before the very first feed card, which directly follows the
                    // type-16 model.
                    if (i != 0 || feedPage != 1) {
                        model = new HotModel(5);
                        adapter.addModel(model);
                    }
                    // Layouts mirror buildHotContent without title rows: the card key sits on the
                    // first book model, and row models get "KEY_SHOW_OR_HIDDEN_DISCOUNT_BOOK" set
                    // to "0".
                    if (layout == 1 || (layout >= 12 && layout <= 17)) {
                        if (tags.size() > 0) {
                            putCardAt(adapter.getCount(), po.getTempCard(ht));
                            for (int j = 0; j < tags.size(); j++) {
                                JXBookItem b = tags.get(j);
                                Book book = b.toBook();
                                HotModel hotModel = new HotModel(4);
                                hotModel.setStat(hotStat);
                                hotModel.setData(book);
                                adapter.addModel(hotModel);
                                if (j != tags.size() - 1) {
                                    model = new HotModel(7);
                                    adapter.addModel(model);
                                }
                            }
                        }
                    } else if (layout == 2) {
                        if (tags.size() > 0) {
                            putCardAt(adapter.getCount(), po.getTempCard(ht));
                            JXBookItem b = tags.get(0);
                            Book book = b.toBook();
                            HotModel hotModel = new HotModel(4);
                            hotModel.setStat(hotStat);
                            hotModel.setData(book);
                            adapter.addModel(hotModel);
                            JXBookItem b2 = null;
                            Book book2 = null;
                            for (int j = 1; j < tags.size(); j++) {
                                b2 = tags.get(j);
                                book2 = b2.toBook();
                                hotModel = new HotModel(8);
                                hotModel.setStat(hotStat);
                                hotModel.setData(book2);
                                adapter.addModel(hotModel);
                                if (j != tags.size() - 1) {
                                    model = new HotModel(7);
                                    adapter.addModel(model);
                                }
                            }
                        }
                    } else if (layout == 3) {
                        putCardAt(adapter.getCount(), po.getTempCard(ht));
                        if (tags.size() > 0) {
                            // 展示第一个推荐书籍
                            JXBookItem b = tags.get(0);
                            Book book = b.toBook();
                            HotModel hotModel = new HotModel(6);
                            hotModel.setStat(hotStat);
                            hotModel.setData(book);
                            adapter.addModel(hotModel);
                            List<Book> books = new ArrayList<Book>();
                            for (int j = 1; j < tags.size(); j++) {
                                b = tags.get(j);
                                books.add(b.toBook());
                            }
                            hotModel = new HotModel(0);
                            hotModel.put("KEY_SHOW_OR_HIDDEN_DISCOUNT_BOOK", "0");
                            hotModel.setCcb(BookHotFragment.this);
                            hotModel.setStat(hotStat);
                            hotModel.setData(books);
                            adapter.addModel(hotModel);
                        }
                    } else if (layout == 6 || layout == 7) {
                        if (tags.size() > 0) {
                            putCardAt(adapter.getCount(), po.getTempCard(ht));
                            List<List<Book>> bl = new ArrayList<>();
                            List<Book> books = null;
                            for (int j = 0; j < tags.size(); j++) {
                                if (books == null) {
                                    books = new ArrayList<>();
                                }
                                books.add(tags.get(j).toBook());
                                if (books.size() >= 3) {
                                    bl.add(books);
                                    books = null;
                                }
                            }
                            HotModel loadHot = null;
                            for (int j = 0; j < bl.size(); j++) {
                                List<Book> bcl = bl.get(j);
                                int viewType = 14;
                                if (j == 0) {
                                    viewType = 0;
                                }
                                loadHot = new HotModel(viewType);
                                loadHot.put("KEY_SHOW_OR_HIDDEN_DISCOUNT_BOOK", "0");
                                loadHot.setCcb(BookHotFragment.this);
                                loadHot.setStat(hotStat);
                                loadHot.setData(bcl);
                                adapter.addModel(loadHot);
                            }
                        }
                    } else if (layout == 9) {// 九宫格
                        if (tags.size() > 0) {
                            putCardAt(adapter.getCount(), po.getTempCard(ht));
                            List<List<Book>> bl = new ArrayList<>();
                            List<Book> books = null;
                            for (int j = 0; j < tags.size(); j++) {
                                if (books == null) {
                                    books = new ArrayList<>();
                                }
                                books.add(tags.get(j).toBook());
                                if (books.size() >= 3) {
                                    bl.add(books);
                                    books = null;
                                }
                            }
                            HotModel loadHot = null;
                            for (int j = 0; j < bl.size(); j++) {
                                List<Book> bcl = bl.get(j);
                                int viewType = 14;
                                if (j == 0) {
                                    viewType = 0;
                                }
                                loadHot = new HotModel(viewType);
                                loadHot.put("KEY_SHOW_OR_HIDDEN_DISCOUNT_BOOK", "0");
                                loadHot.setCcb(BookHotFragment.this);
                                loadHot.setStat(hotStat);
                                loadHot.setData(bcl);
                                adapter.addModel(loadHot);
                            }
                        }
                    } else {
                        putCardAt(adapter.getCount(), po.getTempCard(ht));
                        List<Book> hl = new ArrayList<Book>();
                        List<Book> books = new ArrayList<Book>();
                        for (JXBookItem book : tags) {
                            if (hl.size() < rowCount) {
                                hl.add(book.toBook());
                            } else {
                                books.add(book.toBook());
                            }
                        }
                        model = new HotModel(0);
                        model.setCcb(BookHotFragment.this);
                        model.put("KEY_SHOW_OR_HIDDEN_DISCOUNT_BOOK", "0");
                        model.setData(hl);
                        model.setStat(hotStat);
                        adapter.addModel(model);
                        model = new HotModel(7);
                        adapter.addModel(model);
                        for (int j = 0; j < books.size(); j++) {
                            Book book = books.get(j);
                            model = new HotModel(1);
                            model.setStat(hotStat);
                            model.setData(book);
                            adapter.addModel(model);
                            if (j != books.size() - 1) {
                                model = new HotModel(7);
                                adapter.addModel(model);
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected List<PinterestTagInfo> loadTags() throws Exception {
                // In debug mode the fetch is delayed two seconds before calling through.
                if (AppContast.isDebugModel()) {
                    SystemClock.sleep(2 * 1000);
                }
                return super.loadTags();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                feedLoading.set(false);
                updateFooter(3);
            }
        }.execute();
    }

    /**
     * Adds MainActivity's spacer view as a list footer below the refresh footer.
     */
    private void addVipFooter() {
        final View spacer = MainActivity.createSpacerView(getActivity());
        listView.addFooterView(spacer);
    }

    /**
     * Inflates and measures the footer once, then hides it with a bottom padding of minus its
     * height, e.g. a 120 px footer gets -120; updateFooter toggles that padding.
     */
    private void addRefreshFooter() {
        if (inflater == null) {
            initInflater();
        }
        if (footerView == null) {
            footerView = inflater.inflate(
                    R.layout.refresh_footer_2, null);
            measureView(footerView);
        }
        footerHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, 0, 0, 0 - footerHeight);
        footerView.invalidate();
        listView.addFooterView(footerView, null, false);
    }

    /**
     * Mode 2 shows the footer and, if the last adapter row is visible, jumps to the last list row
     * so the footer is seen; mode 3 hides it again; any other mode does nothing.
     */
    private void updateFooter(int mode) {
        if (mode == 2) {
            footerView.setPadding(0, 0, 0, 0);
            try {
                int footOffset = 0;
                if (listView.getLastVisiblePosition() - listView
                        .getHeaderViewsCount() >= adapter
                        .getCount() - 1) {
                    // Last list index is headers + models + footers - 1.
                    footOffset = listView.getHeaderViewsCount() + adapter
                            .getCount() + listView.getFooterViewsCount() - 1;
                    listView.setSelection(footOffset);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (mode == 3) {
            footerView.setPadding(0, 0, 0, 0 - footerHeight);
        }
    }

    /**
     * Measures with a zero parent spec for width and either the exact height from the layout
     * params or an unspecified one, so getMeasuredHeight gives the natural height before the view
     * is attached.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Tapping tab 1 again smooth-scrolls the list back to the top.
     */
    @Override
    public void onTabSameClicked(View tab, int tabIndex) {
        if (tabIndex == 1) {
            if (listView != null) {
                listView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Event names are a fixed prefix plus a channel letter from appendHobbySuffix, e.g. channel 22
     * gives "Feature_Banner_P".
     */
    private String getBannerTag() {
        StringBuilder item = new StringBuilder();
        item.append("Feature_Banner_");
        return appendHobbySuffix(item);
    }

    private String getBannerPvTag() {
        StringBuilder item = new StringBuilder();
        item.append("Feature_BannerPV_");
        return appendHobbySuffix(item);
    }

    private String getFlowTag() {
        StringBuilder item = new StringBuilder();
        item.append("Feature_Flow_");
        return appendHobbySuffix(item);
    }

    private String getFlowPvTag() {
        StringBuilder item = new StringBuilder();
        item.append("Feature_FlowPV_");
        return appendHobbySuffix(item);
    }

    private String getSecondPvTag() {
        StringBuilder item = new StringBuilder();
        item.append("Feature_SecondPV_");
        return appendHobbySuffix(item);
    }

    /**
     * 1 gives M, 2 gives W, 3 gives F and 22 gives P; any other id leaves the prefix bare, e.g.
     * "Feature_FlowPV_". Needs a resolved currentHobby.
     */
    private String appendHobbySuffix(StringBuilder item) {
        if (currentHobby.getID() == 1) {
            item.append("M");
        } else if (currentHobby.getID() == 2) {
            item.append("W");
        } else if (currentHobby.getID() == FREE_HOBBY_ID) {
            item.append("F");
        } else if (currentHobby.getID() == 22) {
            item.append("P");
        }
        return item.toString();
    }

    /**
     * Maps a layout number to its description: negatives count as 0, and numbers past the 18
     * entries give "unknown-" plus the number, e.g. 20 gives "unknown-20".
     */
    private static String getSortStyleName(int sortType) {
        if (sortType < 0) {
            sortType = 0;
        }
        String[] styleNames = new String[]{
                "默认横排展示",
                "纵排展示",
                "纵排展示（显示第一张图片）",
                "第一本单本一排，后面三本一排",
                "横向三本，纵向三本",
                "横排三张图片，竖排二个标题",
                "双横排图片",
                "横排三张图片",
                "纵排展示（显示第一张图片）无简介",
                "九宫格",
                "两个大图（漫画专用）",
                "排行样式（漫画专用）",
                "竖排3本",
                "竖排6本",
                "竖排9本",
                "竖排12本",
                "竖排15本",
                "竖排5本"
        };

        if (sortType >= styleNames.length) {
            return "unknown-" + sortType;
        }

        return styleNames[sortType];
    }

    /**
     * Shows a full-screen popup below the title bar with the three free filters; the selected
     * sub-type's item gets the accent text color and shows its second child. Any open popup is
     * dismissed first, tapping outside the items dismisses this one, and item clicks go to this
     * fragment's onClick.
     */
    private void showFreeFilterPopup() {
        initInflater();
        View v = inflater.inflate(
                R.layout.popup_hot_free_filter, null);
        ViewGroup manItem = (ViewGroup) v
                .findViewById(R.id.popup_hot_free_filter_man);
        manItem.setOnClickListener(this);
        ViewGroup womanItem = (ViewGroup) v
                .findViewById(R.id.popup_hot_free_filter_woman);
        womanItem.setOnClickListener(this);
        ViewGroup pubItem = (ViewGroup) v
                .findViewById(R.id.popup_hot_free_filter_pub);
        pubItem.setOnClickListener(this);
        int selectedSubType = getFreeSubType();
        int selectedColor = getResources()
                .getColor(R.color.col_529bff);
        if (selectedSubType == 4) {
            ((TextView) manItem.getChildAt(0)).setTextColor(selectedColor);
            manItem.getChildAt(1).setVisibility(View.VISIBLE);
        } else if (selectedSubType == 5) {
            ((TextView) womanItem.getChildAt(0)).setTextColor(selectedColor);
            womanItem.getChildAt(1).setVisibility(View.VISIBLE);
        } else if (selectedSubType == 6) {
            ((TextView) pubItem.getChildAt(0)).setTextColor(selectedColor);
            pubItem.getChildAt(1).setVisibility(View.VISIBLE);
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        popupWindow
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation_alpha);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        popupWindow.showAsDropDown(titleBar, 0, 0);
    }

    /**
     * Row models report book clicks here, so they follow the same path as single book rows.
     */
    @Override
    public void callback(Book b, int pos, int from, HotStat po) {
        onBookClick(pos, b, po);
    }

    /**
     * Public entry to the same JSON channel parameters used in statistics records.
     */
    public String getPageParams() {
        return buildPageParams();
    }

    /**
     * 1 gives 4, 2 gives 5 and 22 gives 6; any other tab id falls back to 5.
     */
    private int toFreeSubType(int tabId) {
        int subType = 5;
        if (tabId == 1) {
            subType = 4;
        } else if (tabId == 2) {
            subType = 5;
        } else if (tabId == 22) {
            subType = 6;
        }
        return subType;
    }

    /**
     * The listener is detached while checking, so the programmatic change does not trigger
     * onCheckedChanged's reload; 1 checks man, 2 checks woman, anything else checks publishing.
     */
    private void checkFreeTab(int tabId) {
        radioGroup.setOnCheckedChangeListener(null);
        if (tabId == 1) {
            radioGroup.check(R.id.main_tab_bar_layout_radio_button_man);
        } else if (tabId == 2) {
            radioGroup.check(R.id.main_tab_bar_layout_radio_button_woman);
        } else {
            radioGroup.check(R.id.main_tab_bar_layout_radio_button_pub);
        }
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Holds the fragment weakly so a queued run does not keep a discarded fragment alive; once the
     * reference is cleared, a run does nothing.
     */
    private static class BannerAutoScrollTask implements Runnable {

        WeakReference<BookHotFragment> fragmentRef = null;

        public BannerAutoScrollTask(BookHotFragment f) {
            fragmentRef = new WeakReference<BookHotFragment>(f);
        }

        @Override
        public void run() {
            if (fragmentRef.get() != null) {
                fragmentRef.get().autoScrollBanner();
            }
        }

    }

    /**
     * Passes every scroll callback to the delegate first, then fades the title bar and status
     * strip with how far the banner header has scrolled and swaps between the over-banner and
     * normal icon sets.
     */
    private static class HeaderScrollListener implements AbsListView.OnScrollListener {
        private WeakReference<BookHotFragment> fragmentRef;
        private AbsListView listView;
        private TextView freeLabel;
        private View titleBar;
        private int headerHeight;
        private int red, green, blue;
        private AbsListView.OnScrollListener delegate = null;
        private TextView statusBarTv;

        private void initColors() {
            int color = SkinColors.getBarColor();
            red = Color.red(color);
            blue = Color.blue(color);
            green = Color.green(color);
        }

        /**
         * Re-reads the skin bar color after a skin change and repaints immediately.
         */
        public void refreshColors() {
            int color = SkinColors.getBarColor();
            red = Color.red(color);
            blue = Color.blue(color);
            green = Color.green(color);
            updateHeaderAlpha();
        }

        public HeaderScrollListener(BookHotFragment fragment, AbsListView listView,
                                    TextView freeLabel, View titleBar,
                                    int headerHeight, AbsListView.OnScrollListener delegate,
                                    TextView statusBarTv) {
            this.fragmentRef = new WeakReference<BookHotFragment>(fragment);
            this.listView = listView;
            this.freeLabel = freeLabel;
            this.titleBar = titleBar;
            this.headerHeight = headerHeight;
            this.delegate = delegate;
            this.statusBarTv = statusBarTv;
            initColors();
        }

        /**
         * Scroll state changes only go to the delegate; the fade depends on positions, not on
         * state.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegate != null) {
                delegate.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (delegate != null) {
                delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            BookHotFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            updateHeaderAlpha();
        }

        /**
         * Past the first list row the bar is fully opaque and shows the normal icons, title and
         * line. On the first row the alpha follows the top child's offset: with headerHeight 576,
         * a top of -288 gives 288 / 576 × 255 = 127.5, cast to 127.
         */
        private void updateHeaderAlpha() {
            if (listView.getFirstVisiblePosition() > 0) {
                int alpha = 255;
                int color = Color.argb(alpha, red, green, blue);
                titleBar.setBackgroundColor(color);
                statusBarTv.setBackgroundColor(color);
                BookHotFragment f = fragmentRef.get();
                if (f != null) {
                    // In the free channel the title text stays hidden because the radio group
                    // takes its place.
                    if (f.isFreeHobby()) {
                        if (freeLabel.getVisibility() != View.GONE) {
                            freeLabel.setVisibility(View.GONE);
                        }
                    } else {
                        if (freeLabel.getVisibility() != View.VISIBLE) {
                            freeLabel.setVisibility(View.VISIBLE);
                        }
                    }
                    f.searchIcon.setVisibility(View.VISIBLE);
                    f.searchIconHot.setVisibility(View.GONE);
                    if (f.isInMainActivity()) {
                        f.backIconHot.setVisibility(View.GONE);
                        f.backIcon.setVisibility(View.GONE);
                    } else {
                        f.backIconHot.setVisibility(View.GONE);
                        f.backIcon.setVisibility(View.VISIBLE);
                    }
                    if (f.isFreeHobby() && f.radioGroup.getVisibility() != View.VISIBLE) {
                        f.radioGroup.setVisibility(View.VISIBLE);
                    }
                    f.setBarLineVisible(true);
                }
            } else {
                freeLabel.setVisibility(View.GONE);
                BookHotFragment f = fragmentRef.get();
                if (f != null) {
                    f.searchIcon.setVisibility(View.GONE);
                    f.searchIconHot.setVisibility(View.VISIBLE);

                    f.setBarLineVisible(false);

                    if (f.isInMainActivity()) {
                        f.backIconHot.setVisibility(View.GONE);
                        f.backIcon.setVisibility(View.GONE);
                    } else {
                        f.backIconHot.setVisibility(View.VISIBLE);
                        f.backIcon.setVisibility(View.GONE);
                    }
                    if (f.isFreeHobby() && f.radioGroup.getVisibility() != View.GONE) {
                        f.radioGroup.setVisibility(View.GONE);
                    }
                }
                View child = listView.getChildAt(0);
                if (child != null) {
                    float val = Math.abs(child.getTop()) / (headerHeight * 1.00f) * 255;
                    int color = Color.argb((int) val, red, green, blue);
                    titleBar.setBackgroundColor(color);
                    statusBarTv.setBackgroundColor(color);
                }
            }
        }

    }

    /**
     * TO_UP moves to higher page indexes and TO_DOWN to lower ones; autoScrollBanner flips it at
     * either end.
     */
    enum BannerDirection {
        TO_UP, TO_DOWN
    }
}
