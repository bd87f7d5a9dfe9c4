/*
 * Builds a community home screen inside a pull-to-refresh list: one home task loads carousel
 * banners, channel shortcuts, topics, pinned posts and the message/create-post targets, then a
 * paged posts task fills the main list. Each non-empty section adds its own header view to the
 * WrapRecyclerView, and pinned posts, dividers and posts go into one adapter. The needed order is
 * onViewCreated, then initRefreshLayout, then loadHomePage; the home task's success path binds the
 * sections, adds the footer, sets the adapter and requests page one. A shared `loading` flag keeps
 * refresh, load-more and tab switches from overlapping. A Handler with a weakly held Runnable
 * auto-advances the carousel; it stops in onPause and restarts in onResume. View and click
 * statistics are written through SFHelper.addToDB, and view events are deduplicated by string keys
 * held in recordedStats.
 */
package com.pelverix.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.AdvPager;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.JXImageItemAdapter;
import com.pelverix.adapter.CommunityHomePageAdapter;
import com.pelverix.adapter.CommunityNavAdapter;
import com.pelverix.adapter.CommunityPostAdapter;
import com.pelverix.divider.RefreshHeaderLayout;
import com.pelverix.divider.WrapRecyclerView;
import com.pelverix.audio.AudioPlayService;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.CommunityHomePageInfo;
import com.pelverix.model.CommunityHomePageItem;
import com.pelverix.model.CommunityHomePagePost;
import com.pelverix.model.CommunityHomePagePostItem;
import com.pelverix.model.CommunityHomePagePostResult;
import com.pelverix.model.Divider_B;
import com.pelverix.model.Divider_S;
import com.pelverix.model.JXImageItem;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.task.CommunityHomeTask;
import com.pelverix.task.CommunityPostTask;
import com.pelverix.task.CountTask;
import com.pelverix.util.LandUtil;
import com.pelverix.util.SkinColors;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 社区首页
 */
public class CommunityHomePageFragment extends SuperFragment implements
        View.OnClickListener, MainActivity.KeyDownListener, MainActivity.TabSelectListener{

    // 广告位自动轮播间隔（毫秒）
    private static final int AUTO_SCROLL_DELAY_MS = 5000;
    // 圆点间距（dp）
    private static final int DOT_MARGIN_DP = 4;

    /**
     * Title bar background; it is painted from SkinColors here in onViewCreated and again when a
     * skin-change event arrives.
     */
    @InjectView(R.id.main_tab_bar_rlayout)
    View titleBarLayout;

    /**
     * Pull-to-refresh container; its content view is the list that is stored in recyclerView, so
     * this must be injected before onViewCreated reads it.
     */
    @InjectView(R.id.id_community_hp_frame_layout)
    PtrFrameLayout refreshLayout;

    /**
     * Not injected: it is taken from refreshLayout's content view in onViewCreated, so it is null
     * before then. The carousel, channel and topic headers and the load-more footer and spacer are
     * all attached to it.
     */
    WrapRecyclerView recyclerView;

    /**
     * Assigned only in initAdvHeader, so it stays null until a non-empty carousel is bound;
     * selectDot and buildDots return early while it is null.
     */
    LinearLayout dotsLayout;

    /**
     * Its child at index 1 is handled as the arrow ImageView: it is rotated to 180 while the
     * filter panel is open, to 0 when closed, and tinted on skin change.
     */
    @InjectView(R.id.main_tab_bar_layout_title_layout)
    LinearLayout titleLayout;

    // 消息中心（小红点）
    @InjectView(R.id.main_tab_bar_layout_right_point)
    View rightPointView;

    // 消息中心（图标）
    @InjectView(R.id.main_tab_bar_layout_right)
    ImageView rightImage;

    // 标题
    @InjectView(R.id.main_tab_bar_layout_title)
    TextView titleText;

    // 返回按钮
    @InjectView(R.id.main_tab_bar_layout_back_iv)
    ImageView backImage;

    // 选择
    @InjectView(R.id.id_community_hp_choice_layout)
    LinearLayout choiceLayout;

    // 精华
    @InjectView(R.id.id_community_hp_choice_jh_layout)
    LinearLayout choiceJhLayout;

    // 全部
    @InjectView(R.id.id_community_hp_choice_all_layout)
    LinearLayout choiceAllLayout;

    /**
     * Floating create-post button; onResume moves its bottom and right margins depending on
     * whether audio is playing.
     */
    @InjectView(R.id.id_community_hp_release_comment)
    ImageView releaseCommentButton;

    // 头部广告位
    private View advHeaderView;
    // 头部频道导航
    private View navHeaderView;
    // 话题
    private View postHeaderView;

    // 网络错误布局
    @InjectView(R.id.fg_chp_err_layout)
    RelativeLayout errLayout;

    // 广告位管理
    private AdvPager advPager;

    // 消息中心
    private MsgLandModel messageLand;

    /**
     * Filled by the home task; until then openCreatePost does nothing.
     */
    private MsgLandModel createPostLand;

    // 页签（0，精华  1，全部）
    private int tabType = 1;

    // 页码
    private int pageNumber = 1;
    // 是否是最后一页
    private boolean endReached = false;
    // 是否正在加载数据
    private boolean loading = false;

    // 页面状态
    private int resumeState = 1;

    /**
     * Value of tabType meaning all posts; tabType is passed as the recommend argument of
     * CommunityPostTask, and the essence tab is selected in onClick with the literal 0.
     */
    final private int TAB_ALL = 1;
    final private int TAB_ESSENCE = 2;

    // posts适配器
    private CommunityHomePageAdapter postsAdapter;
    // 子频道导航适配器
    private CommunityNavAdapter navAdapter;
    // 话题适配器
    private CommunityPostAdapter postAdapter;

    // 广告适配器
    private JXImageItemAdapter advAdapter = null;

    // 自动轮播广告位任务
    private AutoScrollTask autoScrollTask = null;
    // 自动轮播广告位Handle
    private Handler handler=null;
    // 广告位滚动模式（为1时不自动切换）
    private volatile int autoScrollMode = 2;

    // 已记录过的统计标识
    private volatile Map<String,String> recordedStats = new HashMap<>();

    // 滚动方向，往上还是往下
    BookHotFragment.BannerDirection scrollDirection = BookHotFragment.BannerDirection.TO_UP;

    // 置顶帖个数
    private int topPostCount = 0 ;
    // 记录上一次话题列表最后一个显示的itemposition
    private int lastPostVisibleIndex = -1;
    // 记录上一次posts的最后一个显示的itemposition
    private int lastVisibleIndex = -1;

    /**
     * Serves two jobs on the main list: when scrolling stops at the bottom it asks for the next
     * page, and while scrolling it records one view statistic per pinned post and post that comes
     * into view.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Only the idle state is acted on, so a fling triggers at most one bottom check, made once
        // it has stopped.
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);

            // 当滑动停止，获取当前显示项的下标，加载数据
            if ( newState == RecyclerView.SCROLL_STATE_IDLE ) {
                // 通过layoutManager 获得lastVisibleItemPosition
                // 判断lastVisibleItemPosition是否为adapter的item总数-1 表示到达底部
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当前显示最后一行的下标
                int NowVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // 内容项总数
                int total = postsAdapter.getItemCount();
                // 减去headerview及footerview
                int realNowVisiblePosition = NowVisiblePosition - (recyclerView.getHeaderViewCount() + recyclerView.getFooterViewCount());
                // 到达底部
                if ( realNowVisiblePosition == (total - 1) ) {
                    // Example: with 3 headers and 2 footers, last visible position 24 gives 24 - 5
                    // = 19; with 20 adapter items, 19 equals 20 - 1 and the next page is
                    // requested. loadMorePosts returns when endReached, and loadPosts returns
                    // while a load is running.
                    loadMorePosts();
                }
            }
        }

        // Runs for every scroll frame, so the work below is guarded by a high-water mark to keep
        // it cheap.
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {

            super.onScrolled(view, dx, dy);

            // 记录向上滚动过的顶部条目（置顶帖不止一个）
            if(null == postsAdapter || postsAdapter.getItemCount() < 1){
                // Nothing can be recorded before the posts adapter holds at least one entry.
                return;
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            // This local shadows the field of the same name; the field, written at the end, is the
            // largest last position already handled.
            int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();

            // Logs the visible range on each scroll frame.
            LogUtil.e(tag,"parent " + firstVisiblePosition + " : " + lastVisibleIndex);

            // 头部的筛选栏不计入，一个headerview一个headerView的计算
            if(firstVisiblePosition < recyclerView.getHeaderViewCount() - 1){
                // With 3 headers, a first visible position of 0 or 1 leaves before recording; from
                // position 2 on, the list rows are counted.
                return ;
            }
            if(lastVisibleIndex <= CommunityHomePageFragment.this.lastVisibleIndex){
                // Only scrolling that shows a row beyond the previous maximum records anything;
                // scrolling back up does nothing, and the mark is only ever raised.
                return;
            }
            // 头部的筛选栏不计入，一个headerview一个headerView的计算
            firstVisiblePosition -= (recyclerView.getHeaderViewCount() - 1);
            // Any exception inside the loop is printed and the field is left unchanged, so the
            // same range is tried again on the next scroll frame.
            try {
                // 记录显示过的条目
                for (int p = firstVisiblePosition; p < lastVisibleIndex; p++) {
                    Object item = postsAdapter.getItem(p).getData();
                    if( item instanceof Divider_B || item instanceof Divider_S){
                        // Divider rows carry no data worth recording.
                        continue;
                    }
                    if(item instanceof CommunityHomePagePost){
                        // 实体对象
                        CommunityHomePagePost post = (CommunityHomePagePost) item;
                        // Pinned posts are keyed by title with a "_top_" prefix and posts by id
                        // with "_post_", so a title and an id with equal text do not collide.
                        String key = StatActionType.view + "_top_" + post.getTitle();
                        if (!hasStatRecorded(key)) {
                            // The whole post object is serialised to JSON into the record's action
                            // params by buildStatRecord.
                            SFHelper.addToDB(buildStatRecord(StatActionType.view, post, "置顶帖_item"));
                            markStatRecorded(key);
                        }
                    }
                    if(item instanceof CommunityHomePagePostItem){
                        CommunityHomePagePostItem postItem = (CommunityHomePagePostItem) item;
                        String key = StatActionType.view + "_post_" + postItem.getId();
                        if (!hasStatRecorded(key)) {
                            SFHelper.addToDB(buildStatRecord(StatActionType.view, postItem, "帖子_item"));
                            markStatRecorded(key);
                        }

                    }
                }

                // Written only after the whole range succeeded, so a failed pass is retried later.
                CommunityHomePageFragment.this.lastVisibleIndex = lastVisibleIndex;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.community_hp_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One page-view record per view creation, with no params and the page_self name as target.
        SFHelper.addToDB(buildStatRecord(StatActionType.view, null, StatPageType.page_self.name()));

        // The adapter must exist before loadHomePage runs, because the bind steps add pinned posts
        // to it before it is attached to the list.
        postsAdapter = new CommunityHomePageAdapter(getActivity());
        // 列表
        recyclerView = (WrapRecyclerView) refreshLayout.getContentView();
        // Title bar colour comes from the current skin; executeEvent repaints it when the skin
        // changes later.
        titleBarLayout.setBackgroundColor(SkinColors.getActionBarBg());
        // Initial title matches the initial tabType of 1, the all-posts tab.
        titleText.setText("全部");

        // 消息中心事件
        rightImage.setOnClickListener(this);
        // All these clicks go to onClick, which tells the sources apart by view identity.
        backImage.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        choiceLayout.setOnClickListener(this);
        releaseCommentButton.setOnClickListener(this);
        choiceAllLayout.setOnClickListener(this);
        choiceJhLayout.setOnClickListener(this);

        // posts列表项点击
        recyclerView.setOnItemClickListener(itemClickListener);
        // posts 列表滚动监听（可用于统计滚动到的条目）
        recyclerView.addOnScrollListener(scrollListener);

        // Inside MainActivity the fragment registers a back-key listener under "4" and a static
        // tab listener, both removed in onDestroyView; in any other activity a visible back button
        // is shown that finishes that activity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).addKeyListener("4", this);
            // Static registration, so the removal in onDestroyView is what releases this fragment
            // from MainActivity's listener set.
            MainActivity.addTabSelectListener(this);
        } else {
            backImage.setVisibility(View.VISIBLE);
            backImage.setBackgroundResource(SkinColors.getBackRippleId());
        }

        // The refresh handler is set up before the first load so a pull can start a reload as soon
        // as content shows.
        initRefreshLayout();
        // 第一步加载首页数据
        loadHomePage();
    }

    /**
     * 初始化下拉刷新
     */
    private void initRefreshLayout(){

        // Resistance 1.7 makes the header move slower than the finger, ratio 1.0 means the pull
        // must reach the full header height, and setPullToRefresh(false) starts the refresh on
        // release rather than on reaching that height.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.0f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);
        // The header stays shown while refreshing, and touch events are intercepted until
        // refreshComplete is called in loadPosts' onFinally.
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setInterceptEventWhileWorking(true);

        // The same header object is both the shown view and a UI handler, so it receives the pull
        // progress and state callbacks it draws.
        RefreshHeaderLayout header = new RefreshHeaderLayout(
                getActivity());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);

        refreshLayout.setPtrHandler(new PtrHandler() {

            // Asks for page 1 with the current time in milliseconds as the sort argument; this is
            // the only call that passes a non-empty sort.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 刷新数据
                loadPosts(1, tabType, System.currentTimeMillis() + "");
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The library's default check: a pull is allowed only when the list content is
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * Loads the whole page structure: a progress dialog is shown first and closed in onFinally
     * whatever the result; a failure shows errLayout, and onRetry hides it and calls this again.
     */
    private void loadHomePage() {
        new CommunityHomeTask(getActivity()) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在加载...");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showErrorView(errLayout, e);
            }

            @Override
            protected void onSuccess(CommunityHomePageInfo o) throws Exception {
                super.onSuccess(o);
                // A null result binds nothing, leaving an empty screen with the dialog closed.
                if (o != null) {

                    // 消息中心实体
                    messageLand = o.getMessageLand();
                    // 创建帖子实体
                    createPostLand = o.getCreatePostLand();

                    // 顶部广告轮播
                    List<JXImageItem> carousels = o.getCarousels();
                    // Each bind step with data adds its own header, so headers are added in the
                    // order carousel, channels, topics; an empty list adds no header for that
                    // section.
                    bindCarousels(carousels);

                    // 子频道
                    List<CommunityHomePageItem> navs = o.getNavigations();
                    bindNavItems(navs);

                    // 全部话题
                    List<CommunityHomePageItem> topics = o.getTopics();
                    bindTopics(topics);

                    // post列表顶部的置顶贴
                    // 置顶帖列表绑定数据
                    bindTopPosts(o.getTopPosts());

                    // 初始化底部加载更多
                    initFooter();

                    // 頁面數據加載完畢時，才顯示出來
                    recyclerView.setAdapter(postsAdapter);

                    // 加载第一页帖子数
                    loadPosts(pageNumber, tabType, "");

                    // Unread count is requested after the first posts page has been started.
                    loadUnreadCount();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Shows the red dot only when the count is above 0; nothing in this code hides it again.
     */
    private void loadUnreadCount() {
        new CountTask(getActivity()) {
            @Override
            protected void onSuccess(Integer data) throws Exception {
                super.onSuccess(data);
                if (data > 0) {
                    rightPointView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Shared by first load, pull refresh, tab switch and load more; tabType travels as the
     * recommend argument and sort is passed through unchanged.
     */
    private void loadPosts(final int page, int recommend, String sort) {
        if (loading) {
            return;
        }
        // Set before the task starts and cleared in its onFinally, so a second request made
        // meanwhile is dropped rather than queued.
        loading = true;
        new CommunityPostTask(getActivity(), page, 0, recommend, sort) {
            @Override
            protected void onSuccess(CommunityHomePagePostResult o) throws Exception {
                super.onSuccess(o);
                if (o != null) {
                    // 帖子列表
                    List<CommunityHomePagePostItem> items = o.getPosts();
                    // An empty page returns before touching endReached, pageNumber or the list, so
                    // the current rows stay; onFinally still runs.
                    if (items == null || items.size() == 0) {
                        return;
                    }
                    // Once the server reports the end, loadMorePosts stops asking for further
                    // pages.
                    endReached = o.isEnd();
                    // pageNumber takes the task's getForumId() value, and loadMorePosts asks for
                    // that value plus one.
                    pageNumber = getForumId();

                    // A value of 1 rebuilds the list: it is cleared, the pinned posts kept from
                    // the home load are added again, then one Divider_B separates them from the
                    // posts.
                    if (getForumId() == 1) {
                        // 重置post列表
                        postsAdapter.clearItems();
                        postsAdapter.notifyDataSetChanged();

                        // 置顶帖列表绑定数据
                        bindTopPosts(topPosts);
                        postsAdapter.addItem(new Divider_B(), null);
                    }

                    // Example: 3 items become item, Divider_S, item, Divider_S, item; no divider
                    // follows the last, so the next page's first item is appended straight after
                    // it.
                    for (int i = 0; i < items.size(); i++) {
                        postsAdapter.addItem(items.get(i), null);
                        if (i < items.size() - 1) {
                            postsAdapter.addItem(new Divider_S(), null);
                        }
                    }
                }
            }

            // Always clears loading, refreshes the adapter and ends any pull refresh; for values
            // other than 1 the load-more footer is hidden again.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loading = false;
                postsAdapter.notifyDataSetChanged();
                refreshLayout.refreshComplete();
                if (getForumId() != 1) {
                    setFooterState(FOOTER_IDLE_MODE);
                }
            }
        }.execute();
    }

    /**
     * onPause sets resumeState to 2 and cancels the carousel timer, so only a resume that follows
     * a pause restarts it; the first resume keeps the timer from scheduleAutoScroll.
     */
    @Override
    public void onResume() {
        super.onResume();
        int oldResumeState = this.resumeState;
        this.resumeState = 1;
        if (oldResumeState != 1) {
            try {
                // autoScrollNext returns at once when no carousel was bound, since the task and
                // handler are then still null.
                autoScrollNext();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Repeated on every resume because playback may have started or stopped while the screen
        // was away.
        adjustReleaseButtonMargin();
    }

    /**
     * 当播放器出现时，应该改变 写评论 的距离屏幕的位置
     */
    private void adjustReleaseButtonMargin() {
        // Example: not playing gives a 49 dp bottom margin and 0 right; playing gives 132 dp
        // bottom and 5 dp right. Left and top margins are kept as they were.
        final boolean isPlaying = AudioPlayService.getInstance() != null && AudioPlayService.getInstance()
                .isPlaying();
        int height = isPlaying ? ScreenUtil.dip2px(getActivity(), 132) : ScreenUtil.dip2px(getActivity(), 49);
        int marginRight = isPlaying ? ScreenUtil.dip2px(getActivity(), 5) : 0;
        RelativeLayout.LayoutParams commentButtonParams = (RelativeLayout.LayoutParams) releaseCommentButton
                .getLayoutParams();
        commentButtonParams.setMargins(commentButtonParams.leftMargin, commentButtonParams.topMargin, marginRight, height);
        releaseCommentButton.setLayoutParams(commentButtonParams);
    }

    /**
     * Stops the carousel while hidden; resumeState 2 also makes autoScrollNext return if a run
     * still fires.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.resumeState = 2;

        if(handler != null){
            if(autoScrollTask != null){
                handler.removeCallbacks(autoScrollTask);
            }
            // Passing null clears every callback and message posted to this handler, which also
            // covers the removal just above.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Hides the error view and reruns the full home load from the start.
     */
    @Override
    protected void onRetry() {
        super.onRetry();
        errLayout.setVisibility(View.GONE);
        loadHomePage();
    }

    /**
     * Sources are told apart by identity; the essence option passes 0 and the all option passes 1,
     * matching the values kept in tabType.
     */
    @Override
    public void onClick(View v) {
        if (v == titleLayout) {
            toggleChoicePanel();
        } else if (v == choiceAllLayout){
            // 点击全部
            switchTab(TAB_ALL);
        } else if (v == choiceJhLayout){
            // 点击精华
            switchTab(0);
        } else if (v == releaseCommentButton) {
            // 发帖
            openCreatePost();
        } else if (v == rightImage) {
            // 打开消息中心
            openMessageCenter();
        }else if(v == backImage){
            // The back button is only made visible when the host is not MainActivity.
            getActivity().finish();
        } else if (v == choiceLayout){
            // A tap on the panel itself, outside its two options, closes it; taps on the options
            // reach their own branches above.
            if (choiceLayout.getVisibility() == View.VISIBLE){
                // 关闭筛选面板
                toggleChoicePanel();
            }
        }
    }

    /**
     * 打开消息中心
     */
    private void openMessageCenter() {
        // Nothing happens until the home load supplied a message target; the land is only opened
        // from CheckLoginTask's onSuccess.
        if (messageLand != null) {
            new CheckLoginTask(getActivity()) {
                @Override
                protected void onSuccess(Void data) throws Exception {
                    super.onSuccess(data);
                    // Source-page parameters are attached to the target before it is opened.
                    messageLand.setTempIntentData(buildLandParams());
                    LandUtil.handLand(getActivity(), messageLand);
                    // The click record is written after the message centre has been opened.
                    SFHelper.addToDB(buildStatRecord(StatActionType.click, null, "消息中心_button"));
                }
            }.execute();
        }
    }

    /**
     * 打开创建帖子页面
     */
    private void openCreatePost(){
        // Same flow as the message centre, but no click record is written.
        if (createPostLand != null) {
            new CheckLoginTask(getActivity()) {
                @Override
                protected void onSuccess(Void data) throws Exception {
                    super.onSuccess(data);
                    createPostLand.setTempIntentData(buildLandParams());
                    LandUtil.handLand(getActivity(), createPostLand);
                }
            }.execute();
        }
    }

    /**
     * 显示全部、精华筛选面板
     */
    private void toggleChoicePanel() {
        // 开启关闭筛选面板
        if (choiceLayout.getVisibility() != View.VISIBLE) {
            // 打开筛选面板，标题箭头向下
            choiceLayout.setVisibility(View.VISIBLE);
            // Child 1 of the title layout is the arrow; 180 shows the open state and 0 the closed
            // state.
            titleLayout.getChildAt(1).setRotation(180);
        } else {
            // 关闭筛选面板，标题箭头向上
            choiceLayout.setVisibility(View.INVISIBLE);
            titleLayout.getChildAt(1).setRotation(0);
        }
    }

    /**
     * 切换页签
     *
     * @param tabIndex （0，精华  1，全部）
     */
    private void switchTab(final int tabIndex) {

        // The click record is written even when the chosen tab is already active.
        Map<String, String> data = new HashMap<>();
        data.put("key", tabIndex == 1 ? "全部" : "精华");
        SFHelper.addToDB(buildStatRecord(StatActionType.click, data, "切换_button"));

        // 相同页签不处理
        if (this.tabType == tabIndex) {
            // 更新选择框
            choiceLayout.setVisibility(View.INVISIBLE);
            // Choosing the current tab only closes the panel and resets the arrow; no reload is
            // made.
            titleLayout.getChildAt(1).setRotation(0);
            return;
        }

        // 标题改变
        String title = tabIndex == 1 ? "全部" : "精华";
        // Title text follows the chosen tab: 1 gives the all-posts label, anything else the
        // essence label.
        titleText.setText(title);

        // Selected option text is blue and the other dark; each option's child 1 is an indicator
        // shown only for the selected one.
        int blackColor = Color.parseColor("#353c46");
        int blueColor = Color.parseColor("#529bff");
        // 当前切换精华
        if (tabIndex == 0) {
            ((TextView)choiceAllLayout.getChildAt(0)).setTextColor(blackColor);
            ((TextView) choiceJhLayout.getChildAt(0)).setTextColor(blueColor);
            choiceAllLayout.getChildAt(1).setVisibility(View.INVISIBLE);
            choiceJhLayout.getChildAt(1).setVisibility(View.VISIBLE);
        } else {
            // 当前切换全部
            ((TextView)choiceAllLayout.getChildAt(0)).setTextColor(blueColor);
            ((TextView) choiceJhLayout.getChildAt(0)).setTextColor(blackColor);
            choiceAllLayout.getChildAt(1).setVisibility(View.VISIBLE);
            choiceJhLayout.getChildAt(1).setVisibility(View.INVISIBLE);
        }

        // 关闭精华筛选面板
        choiceLayout.setVisibility(View.INVISIBLE);
        // Panel closes and the arrow resets before the reload starts.
        titleLayout.getChildAt(1).setRotation(0);
        // 修改页签类型
        this.tabType = tabIndex;
        // 重置posts列表
        this.pageNumber = 1 ;
        // tabType and pageNumber are set before this call, so later load-more requests use the new
        // tab; if a load is running this call is dropped while tabType has already changed.
        loadPosts(this.pageNumber, tabType, "");
    }

    /**
     * Undoes what onViewCreated and the bind steps registered: key and tab listeners, and the
     * adapters that were created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).removeKeyListener("4");
        }
        // Called whatever the host is; for a fragment never added as a listener there is simply
        // nothing to remove.
        MainActivity.removeTabSelectListener(this);
        if (postAdapter != null) {
            postAdapter.destroy();
        }
        if (navAdapter != null) {
            navAdapter.destroy();
        }
        // The carousel adapter is cleared rather than destroyed like the other three.
        if (advAdapter != null) {
            advAdapter.clearAll();
        }
        if (postsAdapter != null) {
            postsAdapter.destroy();
        }
    }

    /**
     * 绑定顶部轮播广告
     */
    private void bindCarousels(List<JXImageItem> carousels){
        // 轮播广告数据
        if(carousels== null || carousels.size() == 0){
            return ;
        }

        // One carousel view record is written each time a non-empty carousel is bound.
        SFHelper.addToDB(buildStatRecord(StatActionType.view, null, "轮播图_card"));

        // Task and handler are created once and reused; new Handler() binds to the Looper of the
        // calling thread.
        if(autoScrollTask == null){
            autoScrollTask = new AutoScrollTask(this);
        }
        if(handler == null){
            handler = new Handler();
        }
        // Any failure while building the carousel header is printed, and the later bind steps in
        // the home task still run.
        try {
            initAdvHeader();
            advAdapter = new JXImageItemAdapter(carousels, getActivity());
            advPager.setAdapter(advAdapter);
            // One dot per banner, with the first one selected.
            buildDots(advAdapter.getCount());
            scheduleAutoScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the carousel header view, wires its page and click listeners, sizes the pager to the
     * screen width and appends it to the list headers.
     */
    private void initAdvHeader(){
        if(inflater == null){
            initInflater();
        }
        // Inflated with attach set to false, because the view is attached later through
        // addHeaderView.
        advHeaderView = inflater.inflate(R.layout.layout_community_hp_adv_header,
                recyclerView, false);

        // 圓點
        dotsLayout = (LinearLayout) advHeaderView.findViewById(R.id.layout_hot_header_dots_layout);
        // 广告位
        advPager = (AdvPager) advHeaderView.findViewById(R.id.layout_hot_header_view_pager);
        // 广告位自动滚动（动画时间毫秒）
        advPager.setDuration(500);

        // Updates the dots while pages move and writes one view record per distinct banner image.
        advPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (advPager != null){
                    advPager.setTag(positionOffsetPixels);
                }
                // Dots follow the page during a drag; position here is the page at the left edge.
                selectDot(position);
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Keys use the MD5 of the image string, so returning to a banner already
                    // recorded writes nothing.
                    JXImageItem item = (JXImageItem) advAdapter.getItems().get(position);
                    String key = StatActionType.view + "_" + MD5Util.toMd5(item.getImg());
                    if (!hasStatRecorded(key)) {
                        SFHelper.addToDB(buildStatRecord(StatActionType.view, item, "轮播图_item"));
                        markStatRecorded(key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        advPager.setOnItemClickListener(new AdvPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Guards against taps arriving before or after the adapter holds banners.
                if (advAdapter == null || advAdapter.getCount() == 0) return;
                //  在这里处理广告位事件
                List<JXImageItem> jxImageItems = advAdapter.getItems();
                // Position must fall inside the banner list; a tap outside writes neither a
                // navigation nor a record.
                if(jxImageItems != null && jxImageItems.size() != 0
                        && position >= 0 && position < jxImageItems.size()){
                    MsgLandModel land = jxImageItems.get(position).getLand();
                    if(null != land){
                        land.setTempIntentData(buildLandParams());
                        LandUtil.handLand(getActivity(), land);
                    }
                    try {
                        // The click record is written whether or not the banner has a land to
                        // open.
                        JXImageItem item = (JXImageItem) advAdapter.getItems().get(position);
                        SFHelper.addToDB(buildStatRecord(StatActionType.click, item, "轮播图_item"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // 广告位宽高比 360 : 113
        int screenWidth = SupperApplication.getScreenWidth();
        // Keeps a 360:113 ratio; for example a 1080 px screen gives 113 * 1080 / 360 = 339 px
        // height.
        int screenHeight = Math.round(113 * screenWidth * 1.0f / 360);

        ViewGroup.LayoutParams params = advPager.getLayoutParams();
        // Freshly inflated views may have no layout params yet, so new ones are created in that
        // case.
        if(null == params){
            params = new ViewGroup.LayoutParams(screenWidth, screenHeight);
        }else{
            params.width = screenWidth;
            params.height = screenHeight;
        }

        advPager.setLayoutParams(params);
        // Added only after sizing, so the list measures the header at its final height.
        recyclerView.addHeaderView(advHeaderView);
    }

    /**
     * 标记统计事件为已记录
     */
    private void markStatRecorded(String key){
        // Only the key's presence matters; the stored value is a placeholder.
        recordedStats.put(key , "-");
    }

    /**
     * 清空已记录的统计事件
     */
    private void clearStatRecords(){
        this.recordedStats.clear();
    }

    /**
     * 根据 key 判断是否已记录过
     */
    private boolean hasStatRecorded(String key){
        // Shared by every view-record path, so a key recorded once stays recorded for the
        // fragment's life.
        return recordedStats.containsKey(key);
    }

    /**
     * Wraps a position past the last dot, for example 7 with 5 dots becomes 2; then exactly one
     * dot is marked selected.
     */
    protected void selectDot(int position) {
        if (dotsLayout == null) {
            return;
        }
        int childCount = dotsLayout.getChildCount();
        if (childCount == 0) return;
        if (position > childCount - 1) {
            position = position % childCount;
        }
        for (int n = 0; n < childCount; n++) {
            ImageView imageView = (ImageView) dotsLayout.getChildAt(n);
            setDotState(imageView, n == position);
        }
    }

    /**
     * Both states use the same drawable; only the colour filter differs, white when selected and
     * the grey colour otherwise.
     */
    private void setDotState(ImageView imageView, boolean selected) {
        // 可选中状态
        if (selected) {
            imageView.setImageResource(R.drawable.point_tab_normal);
            imageView.setColorFilter(getResources().getColor(R.color.white));
        } else {
            // 不可选中状态
            imageView.setImageResource(R.drawable.point_tab_normal);
            imageView.setColorFilter(getResources().getColor(R.color.col_gary));
        }
    }


    /**
     * Does nothing when the dots layout is missing or not visible; old dots are removed first so
     * rebinding does not double them.
     */
    protected final void buildDots(int length) {
        if (dotsLayout == null) {
            return;
        }
        if (dotsLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (dotsLayout.getChildCount() > 0) {
            dotsLayout.removeAllViews();
        }
        int dot_margin = ScreenUtil.dip2px(getActivity(), DOT_MARGIN_DP);
        for (int n = 0; n < length; n++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(lp);
            // Margins are set after setLayoutParams on the same params object, which the view
            // still references, so they apply.
            lp.leftMargin = dot_margin;
            lp.rightMargin = dot_margin;
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            setDotState(imageView, n == 0);
            dotsLayout.addView(imageView);
        }
    }

    /**
     * 自动轮播广告位任务
     */
    private static class AutoScrollTask implements Runnable {
        /**
         * A weak reference lets a pending Handler message avoid keeping a destroyed fragment
         * alive.
         */
        WeakReference<CommunityHomePageFragment> fragmentWeakReference=null;
        public AutoScrollTask(CommunityHomePageFragment f) {
            fragmentWeakReference=new WeakReference<>(f);
        }
        @Override
        public void run() {
            if (fragmentWeakReference.get() != null) {
                fragmentWeakReference.get().autoScrollNext();
            }
        }
    }

    /**
     * Clears any pending run, then posts a new one 5 s ahead only if banners exist and the
     * user-visible hint is true.
     */
    private void scheduleAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
        if ( advAdapter == null || advAdapter.getCount() < 1){
            return;
        }
        if(getUserVisibleHint()) {
            handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY_MS);
        }
    }

    /**
     * 切换轮播广告到下一个显示项
     */
    private void autoScrollNext(){

        // Leaves without rescheduling when no carousel was bound, when the inherited stopped flag
        // is set, or when paused.
        if (autoScrollTask == null || handler == null || stopped || this.resumeState == 2) {
            return;
        }

        // 如果头部广告位不在顶部显示出来，则不移动轮播广告位
        // 列表第一个可见项的下标
        final int itemHeight = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // A first visible position above 0 means the carousel header is scrolled off screen, so
        // the banner is not moved and the check repeats in 5 s.
        if(itemHeight > 0){
            handler.removeCallbacks(autoScrollTask);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY_MS);
            return;
        }

        final int count = advAdapter.getCount();
        // With 0 or 1 banners the timer stops and is not posted again.
        if (count <= 1) {
            handler.removeCallbacks(autoScrollTask);
            return;
        }

        int oldIndex = advPager.getCurrentItem();
        // 当前显示项下一项
        int nextIndex = scrollDirection == BookHotFragment.BannerDirection.TO_UP ? oldIndex + 1 : oldIndex - 1;
        // Banners move back and forth: with 4 banners moving up from index 3, next 4 reaches the
        // count, so index 2 is chosen and the direction turns down; below 0 the index clamps to 0
        // and turns up.
        if(nextIndex >= count){
            nextIndex = count - 2;
            scrollDirection = BookHotFragment.BannerDirection.TO_DOWN;
        }

        if(nextIndex < 0){
            nextIndex = 0;
            scrollDirection = BookHotFragment.BannerDirection.TO_UP;
        }

        // With autoScrollMode equal to 1 the timer keeps running but the page does not change.
        if (autoScrollMode != 1) {
            advPager.setCurrentItem(nextIndex);
        }
        handler.removeCallbacks(autoScrollTask);
        // Posts the next run 5 s ahead unless the stopped flag was set meanwhile.
        if(!stopped) {
            // 5秒后继续滚动
            handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY_MS);
        }
    }

    /**
     * Builds the channel header with its own adapter, appends it to the list headers and handles
     * taps on channels and on the expand entry.
     */
    private void initNavHeader(){
        navHeaderView = LayoutInflater.from(getActivity())
                .inflate(R.layout.header_community_hp_navigation,recyclerView, false);
        WrapRecyclerView navRecyclerview = (WrapRecyclerView)navHeaderView.findViewById(R.id.header_community_hp_nav_recycle);
        navAdapter = new CommunityNavAdapter(getActivity());
        navRecyclerview.setAdapter(navAdapter);
        // 添加到列表头部
        recyclerView.addHeaderView(navHeaderView);

        // 列表项点击事件
        navRecyclerview.setOnItemClickListener(new WrapRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click record is written before deciding between expanding and navigating.
                CommunityHomePageItem item = (CommunityHomePageItem) navAdapter.getItem(position).getData();
                SFHelper.addToDB(buildStatRecord(StatActionType.click, item, "子频道_item"));
                // 查看更多按钮，显示所有子频道标签
                if(item.getResId() != -1){
                    // Example with 11 channels: rows 0 to 6 plus the expand entry are shown; a tap
                    // removes the entry and appends channels 7 to 10, giving 11 rows.
                    navAdapter.removeItem( position);
                    navAdapter.notifyItemRemoved(position);
                    // navItems is only stored when there are more than 8 channels, which is also
                    // the only case where the expand entry exists.
                    for (int i = 7; i < navItems.size(); i++) {
                        CommunityHomePageItem navItem = navItems.get(i);
                        navAdapter.addItem(navItem, null);

                        String imgMD5 = navItem.getResId() == -1 ? MD5Util.toMd5(navItem.getImg()) : "查看更多";
                        String key = StatActionType.view + "_nav_" + imgMD5;
                        if (!hasStatRecorded(key)) {
                            SFHelper.addToDB(buildStatRecord(StatActionType.view, navItem, "子频道_item"));
                            markStatRecorded(key);
                        }
                    }
                    navAdapter.notifyItemRangeChanged(7,navItems.size());
                }else{
                    // 点击频道中的项，需要打开相应的页面
                    MsgLandModel land = item.getLand();
                    // Channels without a land are recorded but open nothing.
                    if(null != land){
                        land.setTempIntentData(buildLandParams());
                        LandUtil.handLand(getActivity(),land);
                    }
                }
            }
        });
    }

    /**
     * Full channel list, kept only when it is too long to show at once, so the expand tap can
     * append the rest.
     */
    private List<CommunityHomePageItem> navItems;
    // 子频道
    private void bindNavItems(List<CommunityHomePageItem> navItems){
        // No channels means no channel header is inflated or added.
        if (navItems == null || navItems.size() == 0) {
            return;
        }

        initNavHeader();

        // 子频道超过8个时，只显示前7个，第8个显示'查看更多'按钮
        if (navItems.size() > 8){
            // Example: 10 channels show the first 7 plus the expand entry, 8 rows; exactly 8
            // channels are all shown with no expand entry.
            this.navItems = navItems;
            List<CommunityHomePageItem> tempItems = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                tempItems.add(navItems.get(i));
            }
            tempItems.add(new CommunityHomePageItem("查看更多", R.drawable.icon_community_hp_nav));
            // Only the local parameter is replaced; the field keeps the full list for later
            // expansion.
            navItems = tempItems;
        }

        for (int i = 0; i < navItems.size(); i++) {
            CommunityHomePageItem item = navItems.get(i);
            navAdapter.addItem(item, null);

            // The expand entry is keyed by fixed text rather than an image hash, so it is recorded
            // once.
            String imgMD5 = item.getResId() == -1 ? MD5Util.toMd5(item.getImg()) : "查看更多";
            String key = StatActionType.view + "_nav_" + imgMD5;
            if (!hasStatRecorded(key)) {
                SFHelper.addToDB(buildStatRecord(StatActionType.view, item, "子频道_item"));
                markStatRecorded(key);
            }
        }
        navAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the topics header with its own adapter, appends it to the list headers, and handles
     * topic taps and topic view records.
     */
    private void initPostHeader(){
        postHeaderView = LayoutInflater.from(getActivity())
                .inflate(R.layout.header_community_hp_post,recyclerView, false);
        WrapRecyclerView postRecyclerview = (WrapRecyclerView)postHeaderView.findViewById(R.id.header_community_hp_post_recycle);
        postAdapter = new CommunityPostAdapter(getActivity());
        postRecyclerview.setAdapter(postAdapter);
        // 添加到列表头部
        recyclerView.addHeaderView(postHeaderView);
        // 列表项点击事件
        postRecyclerview.setOnItemClickListener(new WrapRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CommunityHomePageItem item = (CommunityHomePageItem) postAdapter.getItem(position).getData();
                SFHelper.addToDB(buildStatRecord(StatActionType.click, item, "话题_item"));
                // 打开相应的话题页面
                MsgLandModel land = item.getLand();
                // Topics without a land are recorded as clicks but open nothing.
                if(null != land){
                    land.setTempIntentData(buildLandParams());
                    LandUtil.handLand(getActivity(), land);
                }
            }
        });

        // Records topic views as the topic list scrolls, with its own high-water mark,
        // lastPostVisibleIndex, kept apart from the main list's mark.
        postRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // 记录话题项
                    if(null == postAdapter || postAdapter.getItemCount() < 1){
                        return;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int lastPostVisibleIndex = layoutManager.findLastVisibleItemPosition();
                    // Only a last position beyond the stored maximum records anything, as in the
                    // main list.
                    if(lastPostVisibleIndex <= CommunityHomePageFragment.this.lastPostVisibleIndex){
                        return;
                    }
                    // 记录显示过的条目
                    for (int p = firstVisiblePosition; p <= lastPostVisibleIndex; p++) {
                        CommunityHomePageItem item = (CommunityHomePageItem) postAdapter.getItem(p).getData();
                        // Keyed by image MD5 under the "_post_" prefix in the same key map as the
                        // main list.
                        String key = StatActionType.view + "_post_" + MD5Util.toMd5(item.getImg());
                        if (!hasStatRecorded(key)) {
                            SFHelper.addToDB(buildStatRecord(StatActionType.view, item, "话题_item"));
                            markStatRecorded(key);
                        }
                    }
                    // Stored only after all visible topics were handled; an exception leaves it
                    // unchanged.
                    CommunityHomePageFragment.this.lastPostVisibleIndex = lastPostVisibleIndex;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 话题
    private void bindTopics(List<CommunityHomePageItem> topics){
        // Empty topics add no header; binding writes no view records, those come only from the
        // topic list's scroll listener.
        if (topics == null || topics.size() == 0) {
            return;
        }

        initPostHeader();
        // 话题数据绑定
        for (int i = 0; i < topics.size(); i++) {
            CommunityHomePageItem item = topics.get(i);
            postAdapter.addItem(item, null);
        }
        postAdapter.notifyDataSetChanged();
    }

    // 置顶帖列表相关-------------------------------------------------------------------

    private List<CommunityHomePagePost> topPosts;

    // 置顶帖列表绑定数据
    private void bindTopPosts(List<CommunityHomePagePost> posts) {
        // An empty list returns before touching topPosts, so an earlier non-empty list stays in
        // use for page-1 reloads.
        if (posts == null || posts.size() == 0) {
            return;
        }
        // Kept so loadPosts can add the same pinned posts again when it rebuilds the list.
        topPosts = posts;
        topPostCount = posts.size();
        for (int i = 0 ; i < posts.size() ; i++){
            postsAdapter.addItem(posts.get(i), null);
        }
        postsAdapter.notifyDataSetChanged();
    }

    /**
     * Taps on dividers are ignored; pinned posts and posts open their land if they have one and
     * then write a click record.
     */
    private WrapRecyclerView.OnItemClickListener itemClickListener = new WrapRecyclerView.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // 分割线
            Object data = postsAdapter.getItem(position).getData();
            if (data instanceof Divider_B || data instanceof Divider_S){
                return;
            }
            if( data instanceof CommunityHomePagePost){
                CommunityHomePagePost post = (CommunityHomePagePost) data;
                if(null != post.getLand()){
                    post.getLand().setTempIntentData(buildLandParams());
                    LandUtil.handLand(getActivity(), post.getLand());
                }
                // Written even when the post has no land to open.
                SFHelper.addToDB(buildStatRecord(StatActionType.click, post, "置顶帖_item"));
            }
            if( data instanceof CommunityHomePagePostItem){
                CommunityHomePagePostItem postItem = (CommunityHomePagePostItem) data;
                if(null != postItem.getLand()){
                    postItem.getLand().setTempIntentData(buildLandParams());
                    LandUtil.handLand(getActivity(), postItem.getLand());
                }
                SFHelper.addToDB(buildStatRecord(StatActionType.click, postItem, "帖子_item"));
            }
        }
    };

    @Override
    public void onTabSelected(int tabIndex) {

    }

    @Override
    public int getTabIndex() {
        // Falls back to 4 when not hosted by MainActivity.
        return getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).getTabIndexOf(CommunityHomePageFragment.class) : 4;
    }

    @Override
    public String getTabTag() {
        // Returns null, so buildLandParams stores a null value for its tab key.
        return null;
    }

    /* 列表加载更多相关-------------------------------------------------------------------*/
    private static final int FOOTER_LOADING_MODE = 2;
    private static final int FOOTER_ERROR_MODE = 2;
    /**
     * Idle mode hides the footer by giving it a negative bottom padding of footerHeight.
     */
    private static final int FOOTER_IDLE_MODE = 3;
    /**
     * Inflated and measured once; later initFooter calls reuse the same view.
     */
    View footerView = null;
    /**
     * Measured footer height plus, inside MainActivity, the tab bar height; used as the negative
     * padding that hides the footer.
     */
    int footerHeight = 0;

    /**
     * Shows the loading footer, then asks for the page after pageNumber, for example page 3 when
     * pageNumber is 2.
     */
    private void loadMorePosts(){
        if (endReached){
            return;
        }
        setFooterState(FOOTER_LOADING_MODE);
        loadPosts(pageNumber + 1, tabType, "");
    }

    /**
     * 初始化加载更多
     */
    private void initFooter() {
        // Measures, pads and appends the load-more footer, then the bottom spacer; the footer must
        // be added before the adapter is set in the home task.
        if(inflater == null){
            initInflater();
        }
        if (footerView == null) {
            footerView = inflater.inflate(R.layout.refresh_footer_2, recyclerView, false);
            measureView(footerView);
        }
        // Read after measureView, since the view is not attached and has no layout yet.
        this.footerHeight = footerView.getMeasuredHeight();

        if(getActivity() instanceof MainActivity){
            // Example: a 60 px footer with a 150 px tab bar gives footerHeight 210 and bottom
            // padding -210.
            footerHeight += MainActivity.getTabWidgetHeight();
        }

        // Negative bottom padding keeps the footer collapsed until setFooterState shows it.
        footerView.setPadding(0, 0, 0, this.footerHeight * -1);
        footerView.invalidate();
        recyclerView.addFooterView(footerView);
        // The spacer follows the footer so the last list row can scroll clear of the tab bar.
        addBottomSpacer();
    }

    /**
     * 添加一条空视图对象，使recyclerview最后一条显示在可视区顶部位置
     */
    private void addBottomSpacer() {
        // The spacer's background is an opaque light grey, 0xFFF7F7F7.
        View spv = MainActivity.createSpacerView(getActivity());
        spv.setBackgroundColor(0xFFF7F7F7);
        recyclerView.addFooterView(spv);
    }

    /**
     * Measures a detached view so its height is known before layout; a positive layout height is
     * used exactly, otherwise the height is unbounded and the view reports its natural size.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Loading mode shows the footer and scrolls to the last list position; idle mode hides it
     * again; any other value changes nothing.
     */
    private void setFooterState(int state) {
        if(footerView == null) {
            return;
        }
        if (state == FOOTER_LOADING_MODE) {
            footerView.setPadding(0, 0, 0, 0);
            try {
                // Headers plus footers plus adapter items minus one is the last position in the
                // wrapped list.
                int position = recyclerView.getHeaderViewCount() + recyclerView.getFooterViewCount() + postsAdapter.getItemCount() - 1;
                recyclerView.smoothScrollToPosition(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (state == FOOTER_IDLE_MODE) {
            footerView.setPadding(0, 0, 0, this.footerHeight * -1);
        }
    }

    /**
     * The first back press, held-key repeats excluded, closes an open filter panel and is
     * consumed; otherwise false lets the activity handle the key.
     */
    @Override
    public boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0){
            if (choiceLayout.getVisibility() == View.VISIBLE){
                toggleChoicePanel();
                return true;
            }
        }
        return false;
    }

    /**
     * A skin-change event repaints the title bar, title text, arrow, right icon and back icon;
     * postRunOnUi moves the work onto the UI thread.
     */
    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event != null && event.getWhat() == SettingService.EVENT_SKIN_CHANGED) {
            //ui线程中切换皮肤
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    // 标题栏背景
                    titleBarLayout.setBackgroundColor(SkinColors.getActionBarBg());
                    int actionBarTitleColor = SkinColors.getActionBarTitleColor();
                    // 标题文字颜色
                    titleText.setTextColor(actionBarTitleColor);
                    // 标题后的箭头
                    ((ImageView) titleLayout.getChildAt(1)).setColorFilter(actionBarTitleColor);
                    // 右上角按钮
                    rightImage.setColorFilter(actionBarTitleColor);
                    // 返回按钮
                    backImage.setColorFilter(actionBarTitleColor);
                }
            });
        }
    }

    /**
     * Every record carries the shequ page name; params are JSON of the given object, for example
     * switchTab's one-entry map, and are left unset when the object is null.
     */
    private StatRecord buildStatRecord(StatActionType action, Object o, String target) {
        StatRecord tempRecord = StatRecord.getNewInstance();
        tempRecord.setAction(action.name());
        tempRecord.setPage(StatPageType.shequ.name());
        tempRecord.setTarget(target);
        if (o != null) {
            tempRecord.setActionParams(GsonUtil.getGson().toJson(o));
        }
        return tempRecord;
    }

    /**
     * Attaches the source page name and this fragment's tab tag, currently null, to a target
     * before it is opened.
     */
    private Map<String, String> buildLandParams() {
        Map<String, String> map = new HashMap<>();
        map.put("_s_from_m_address_e_", StatPageType.shequ.name());
        map.put("KEY_FROM_URL_PARAMS", getTabTag());
        return map;
    }

}
