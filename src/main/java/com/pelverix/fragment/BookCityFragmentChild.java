/*
 * Builds and runs one channel page of the book store: a pull-to-refresh list of HotModel rows in a
 * HotAdapter, topped by an auto-scrolling image carousel. lazyLoad and pull-to-refresh call
 * reloadData, which resets paging and tracking state and starts LoadJXModelTask. Once loadingCount
 * is back at zero, onLoadFinished rebuilds every row from the JXModel in a fixed order, and
 * scrolling near the end appends feed pages through PinterestTagTask. Clicks are routed by each
 * row's view type. Exposure and click records go through trackRecord, which holds them until the
 * page is visible, while shownKeys and sentCardKeys stop repeats within one load.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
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
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.JXImageItemAdapter;
import com.pelverix.adapter.HotAdapter;
import com.pelverix.divider.RefreshHeaderLayout;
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
import com.pelverix.model.JXTitle2;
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
import com.pelverix.task.LoadJXModelTask;
import com.pelverix.task.FreeCoinTask;
import com.pelverix.task.pv.AddDGTask;
import com.pelverix.task.HobbyBookAddTask;
import com.pelverix.util.LandUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.ImageLoaderUtil;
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
 * Acts as its own list item, view and icon-row click listener, and as the book callback of grouped
 * rows, so every click in the page ends in one of this class's handlers.
 */
public class BookCityFragmentChild extends LazyFragment implements View.OnClickListener,AdapterView.OnItemClickListener,HotModelClickListener,HotModel.ClickCallBack {

    /**
     * Interval between carousel steps; autoScrollTick reposts itself with it, and
     * setUserVisibleHint uses it to start the cycle when the page becomes visible.
     */
    private static final int AUTO_SCROLL_DELAY_MS = 5000;
    private static final int MODE_TWO = 2;
    /**
     * Number of book bags shown at once by the bag card; having more than this enables the change
     * text on the bag title and the rotation in nextBookBags.
     */
    private static final int MODE_THREE = 3;

    /**
     * Argument key that getFromSource reads from the fragment arguments; missing arguments give
     * null.
     */
    public static final String WHERE_FROM_KEY="WHERE_ARE_YOU_FROM";
    public static final String BOOK_HOBBY_ID_KEY="CURRENT_BOOK_HOBBY_ID";

    /**
     * Static, so it is shared by every instance in the process: once any FreeCoinTask started by
     * checkSkinUpdate finishes, later calls return at once for the rest of the process.
     */
    private static final AtomicBoolean tintDialogShown = new AtomicBoolean(false);

    @InjectView(R.id.fg_book_hot_frame_layout)
    PtrFrameLayout refreshLayout;

    @InjectView(R.id.fg_book_hot_child_err_layout)
    ViewGroup errorLayout;

    @InjectView(R.id.fg_book_hot_child_adv_iv)
    ImageView advImage;

    HotListView hotListView;
    HotAdapter listAdapter;
    AdvPager advPager;

    View headerView;
    LinearLayout dotsLayout;

    private List<HotModelByTag> tagModels;
    JXImageItemAdapter imageAdapter = null;
    /**
     * Maps a row position to the card that starts there. putCardAt fills it while rows are added,
     * and trackVisibleRange reads it to log card exposure; it is cleared on each reload.
     */
    final SparseArray<TempCard> cards = new SparseArray<TempCard>();
    /**
     * Set at the end of onViewCreated; together with the visible hint it decides whether
     * trackRecord writes records now or buffers them.
     */
    private volatile boolean viewReady = false;
    /**
     * Keyed by the same numeric ids getChannelType returns (1, 2, 22, 3); filled in onAttach.
     */
    private SparseArray<BookHobby> hobbyMap = new SparseArray<BookHobby>();

    /**
     * Used as a set: the value is always "-" and only key presence matters. Keys combine the
     * action with a target and an id or hash, so each exposure is recorded once until reloadData
     * clears the map.
     */
    private volatile Map<String,String> shownKeys = new HashMap<String, String>();

    private final int STATE_DEFAULT = 1;
    private final int STATE_RESUMED=2;

    /**
     * Set to STATE_RESUMED in onPause. onResume reads it to tell a return from a first start, then
     * resets it to STATE_DEFAULT before calling autoScrollTick, which would otherwise return
     * early.
     */
    private int resumeState = STATE_DEFAULT;

    public BookCityFragmentChild() {
        super();
    }

    /**
     * Carousel height in pixels, computed in setupHeaderLayout.
     */
    int bannerHeight = 0;

    /**
     * Count of model loads in flight: loadData increments it, the task's onFinally decrements it,
     * and onLoadFinished and onRetry act only when it is zero.
     */
    private final AtomicInteger loadingCount=new AtomicInteger(0);

    /**
     * Last model passed to applyModel. It is null after resetData until a load succeeds, and
     * onLoadFinished shows the error view while it is null or has no book tags.
     */
    private volatile JXModel jxModel=null;

    /**
     * Number of rows before the end at which the scroll listener requests the next feed page.
     */
    private final int PREVIEW_COUNT = 4;

    /**
     * The view type 2 row built by setFocusList; it is kept across rebuilds and compared by
     * identity in trackVisibleRange.
     */
    private volatile HotModel<List<JXImageItem>> focusModel=null;//二级频道

    /**
     * Rows of up to five channel icons built by buildTagModelsFromList. bindTagCards adds them,
     * and bindBuglets checks whether they exist to decide on a spacer.
     */
    List<HotModel<List<HotModelByTag>>> tagModelList=null;//精选频道点击

    /**
     * The bag row that nextBookBags refills in place when the change text on its title is clicked.
     */
    HotModel<List<HotModelByBag>> bagModel=null;

    /**
     * Index of the next bag to show when rotating. -1 means no rotation yet, so the first rotation
     * starts at 3, right after the three bags that bindBookBagCard shows.
     */
    private AtomicInteger bagRotateIndex=new AtomicInteger(-1);
    enum TEMP_ORI{
        TO_UP,TO_DOWN
    }
    /**
     * Direction of the carousel's back-and-forth stepping in autoScrollTick.
     */
    TEMP_ORI scrollDirection=TEMP_ORI.TO_UP;

    /**
     * Latest ViewPager scroll state; autoScrollTick does not move the pager while the user is
     * dragging it.
     */
    private volatile int pageScrollState = ViewPager.SCROLL_STATE_SETTLING;

    @Override
    protected int getContentView() {
        return R.layout.fg_book_city_child;
    }

    private String getBigTagType(){
        return getArguments().getString("_big_tag_type_");
    }

    private String getChannelName(){
        return getArguments().getString("_channel_name_");
    }


    private String getChannelId(){
        return getArguments().getString("_channel_id_");
    }

    /**
     * Maps the big tag type argument, trimmed and compared case-insensitively, to a channel id:
     * Man 1, Woman 2, Publish 22, Free 3. Anything else, including a missing argument, gives -1,
     * which every switch on it treats as the default case.
     */
    private int getChannelType() {
        int type = -1;
        String bigTagTypeName = getBigTagType();
        if(bigTagTypeName != null){
            bigTagTypeName = bigTagTypeName.trim();
            if(bigTagTypeName.equalsIgnoreCase("Man")){
                type = 1;
            }else if(bigTagTypeName.equalsIgnoreCase("Woman")){
                type = 2;
            }else if(bigTagTypeName.equalsIgnoreCase("Publish")){
                type = 22;
            }else if(bigTagTypeName.equalsIgnoreCase("Free")){
                type = 3;
            }
        }
        return type;
    }

    /**
     * Created lazily by bindCarousel and nulled in onDestroyView, so the carousel timer exists
     * only after a carousel has been bound in the current view.
     */
    private Handler handler = null;
    private AutoScrollTask autoScrollTask = null;
    /**
     * Maps each book tag id string to its TempCard; buildHomeList rebuilds it and a click on a
     * card title row reads it.
     */
    private Map<String, TempCard> cardTypeMap = new HashMap<String, TempCard>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        BookHobby bgFemale = new BookHobby(2, "女频");
        BookHobby bgMale = new BookHobby(1, "男频");
        BookHobby bgPublish = new BookHobby(22, "出版");
        BookHobby bgFree = new BookHobby(3, "免费");

        hobbyMap.put(bgFemale.getID(), bgFemale);
        hobbyMap.put(bgMale.getID(), bgMale);
        hobbyMap.put(bgPublish.getID(), bgPublish);
        hobbyMap.put(bgFree.getID(),bgFree);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The refresh frame's content view is the list itself, so all list setup goes through it.
        hotListView = (HotListView) refreshLayout.getContentView();
        // Resetting the last tracked range makes the first trackVisibleRange call treat every
        // visible row as new.
        lastFirstVisible = -1;
        lastLastVisible = -1;
        // The loading footer is added here, before any adapter is set on the list.
        this.initFooter();
        this.listAdapter = new HotAdapter(getActivity());
        this.listAdapter.setColumnCount(this.getChannelType());
        this.addListFooter();
        hotListView.setOnItemClickListener(this);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.0f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, refresh starts on release after the header has been pulled by
        // its own height (ratio 1.0), not during the pull.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setInterceptEventWhileWorking(true);

        final RefreshHeaderLayout refreshHeaderLayout = new RefreshHeaderLayout(getActivity());
        refreshLayout.setHeaderView(refreshHeaderLayout);
        refreshLayout.addPtrUIHandler(refreshHeaderLayout);
        // Refresh is allowed only when the content cannot scroll further up. Starting it runs
        // reloadData, and onLoadFinished later calls refreshComplete.
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout l) {
                reloadData();
            }
        });
        // Set last, so records produced before this point stay buffered in trackRecord.
        viewReady = true;
    }

    /**
     * True only after the view is built and the fragment is the visible page; trackRecord and
     * showRecommendBanner depend on it.
     */
    private boolean isUserVisibleAndReady(){
        return viewReady && this.getUserVisibleHint();
    }

    private void markKeyShown(String k){
        shownKeys.put(k,"-");
    }

    private void clearShownKeys(){
        shownKeys.clear();
    }

    private boolean hasShownKey(String k){
        return shownKeys.containsKey(k);
    }

    /**
     * Produces a JSON object with a single channel entry holding the channel name, such as
     * {"channel":"X"}; it is used for stat records and landing extras.
     */
    private String buildPageParams(){
        Map<String,String> params=new HashMap<String, String>();
        params.put("channel",this.getChannelName());
        return GsonUtil.getGson().toJson(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        int p=resumeState;
        resumeState=STATE_DEFAULT;
        try{
            if(p!=STATE_DEFAULT){ // 不是刚刚进来，意思是回来了，进行轮播计数动作
                autoScrollTick();
            }
            updateFreeHeader();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps the type-17 row at index 0 in line with User.hasGlobalFree(). It removes the row when
     * the flag is off, and inserts a new one stamped with the current time when the flag is on and
     * the row is missing. It does nothing with an empty list or no stored user.
     */
    private void updateFreeHeader(){
        if(listAdapter==null||listAdapter.getCount()<1||AppPreferences.getUser()==null){
           return;
        }
        if(listAdapter.getModel(0).getItemViewType()==17){
            if(!User.hasGlobalFree()){
                listAdapter.removeModel(0);
                listAdapter.notifyDataSetChanged();
            }
        }else{
            if(User.hasGlobalFree()){
                HotModel hotModel=new HotModel(17);
                hotModel.setData(System.currentTimeMillis()+"");
                listAdapter.insertModel(0,hotModel);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumeState = STATE_RESUMED;
        if (handler != null) {
            if (autoScrollTask != null) {
                handler.removeCallbacks(autoScrollTask);
            }
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listAdapter != null) {
            listAdapter.destroyHolders();
        }
        if (autoScrollTask != null && handler != null) {
            handler.removeCallbacks(autoScrollTask);
            handler.removeCallbacksAndMessages(null);
        }
        if (imageAdapter != null) {
            try {
                imageAdapter.clearAll();
                imageAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        handler = null;
        autoScrollTask = null;
    }

    /**
     * Builds the carousel header anew on each call: it removes any previous header, inflates a new
     * one, wires the page listeners, sizes the pager and adds the header to the list. The removal
     * covers a header still attached from an earlier build.
     */
    private void setupHeaderLayout() {
        if (hotListView != null && hotListView.getHeaderViewsCount() > 0
                && headerView != null) {
            hotListView.removeHeaderView(headerView);
        }
        // Inflated with the application context and no parent, so the pager's layout params are
        // set explicitly below.
        headerView = LayoutInflater.from(SupperApplication.getInstance()).inflate(
                R.layout.layout_hot_header, null);
        dotsLayout = (LinearLayout) headerView
                .findViewById(R.id.layout_hot_header_dots_layout);
        advPager = (AdvPager) headerView.findViewById(R.id.layout_hot_header_view_pager);
        advPager.setDuration(500);//设置翻页动画时间
        advPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Stores the scroll offset in pixels as the pager's tag, and moves the dot
                // highlight as pages scroll.
                if (advPager != null) {
                    advPager.setTag(i2);
                }
                selectDot(i);
            }

            @Override
            public void onPageSelected(int i) {
                try {
                    // A view record per carousel image is written once per load, keyed by the MD5
                    // of its image URL; an index outside the list throws and is only printed.
                    JXImageItem jxImageItem = imageAdapter.getItems().get(i);
                    String k = StatActionType.view + "_"
                            + MD5Util.toMd5(jxImageItem.getImg());
                    if (hasShownKey(k)) {
                        return;
                    }
                    StatRecord statRecord = buildStatRecord(StatActionType.view, jxImageItem,"轮播图_item");
                    trackRecord(statRecord);
                    markKeyShown(k);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                pageScrollState = i;
            }
        });
        advPager.setOnItemClickListener(new AdvPager.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // Each guard returns without action, so a click with no adapter, no items or an
                // out-of-range index is ignored.
                if (imageAdapter == null) {
                    return;
                }
                int count = imageAdapter.getCount();
                if (count == 0) {
                    return;
                }
                List<JXImageItem> jxImageItems = imageAdapter.getItems();
                if (jxImageItems == null || jxImageItems.size() == 0) {
                    return;
                }
                if (i < 0 || i >= jxImageItems.size()) {
                    return;
                }

                JXImageItem jxImageItem = jxImageItems.get(i);

                HashMap<String, String> umengMap = new HashMap<String, String>();

                String umengKey = "";
                String umengVal = jxImageItem.getTitle();
                SF sourceCode = null;
                // Channel types 1, 2 and 22 give both an event key and a source code. Free (3)
                // gives only the key, and unknown types give neither, so no event is sent for
                // them.
                switch (getChannelType()){
                    case 1:
                        umengKey = "Feature_Focus_Man";
                        sourceCode = SF.create("030");
                        break;
                    case 2:
                        umengKey = "Feature_Focus_WoMan";
                        sourceCode = SF.create("029");
                        break;
                    case 22:
                        umengKey = "Feature_Focus_Publish";
                        sourceCode = SF.create("031");
                        break;
                    case 3:
                        umengKey = "Feature_Focus_Free";
                        break;
                    default:
                        break;
                }
                // The source code and landing extras are set on the item's landing model before
                // LandUtil handles it; a null landing model skips navigation but the click is
                // still logged.
                MsgLandModel landModel = jxImageItem.getLand();
                if (landModel != null) {
                    landModel.setSf(sourceCode);
                    landModel.setTempIntentData(buildLandExtras());
                    LandUtil.handLand(getActivity(), landModel);
                }
                if (StringUtil.isNotEmpty(umengKey) && StringUtil.isNotEmpty(umengVal)) {
                    umengMap.put(umengKey, umengVal);
                    PlatformUtil.onEventWithMap(getActivity(), umengKey, umengMap);
                }

                try {
                    JXImageItem currentJxImageItem=imageAdapter.getItems().get(i);
                    StatRecord statRecord = buildStatRecord(StatActionType.click, currentJxImageItem,"轮播图_item");
                    trackRecord(statRecord);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        int mWidth = SupperApplication.getScreenWidth();
        // Keeps a 1080:432 ratio: a width of 1080 gives a height of 432, and 720 gives 288.
        int mHeight = Math.round(mWidth * 432 * 1.0f / 1080);
        bannerHeight = mHeight;
        ViewGroup.LayoutParams lpx = advPager.getLayoutParams();
        if (lpx == null) {
            lpx = new ViewGroup.LayoutParams(mWidth, mHeight);
        } else {
            lpx.width = mWidth;
            lpx.height = mHeight;
        }
        advPager.setLayoutParams(lpx);
        hotListView.addHeaderView(headerView);
    }

    /**
     * Acts only when the page is visible, the model is loaded and the bottom image is showing. It
     * then schedules the image to hide after 6000 ms and marks that banner as shown, so
     * bindRecommendBanner hides it on later loads. Each such call posts another hide task.
     */
    private void showRecommendBanner(){
        if(!isUserVisibleAndReady()){
            return;
        }
        if(jxModel==null){
            return;
        }
        if(advImage.getVisibility() == View.VISIBLE) {
            advImage.postDelayed(new HideBannerTask(this),6000);
            AppPreferences.markAdvShowed(this.jxModel.getRecomendBanner());
        }
    }

    /**
     * Holds the fragment only weakly, so a hide posted to the image does not keep the fragment
     * alive; if the fragment is gone, the task does nothing.
     */
    private static class HideBannerTask implements Runnable{

        private final WeakReference<BookCityFragmentChild> activityRef;

        public HideBannerTask(BookCityFragmentChild v){
            activityRef=new WeakReference<BookCityFragmentChild>(v);
        }

        @Override
        public void run()
        {
            if (activityRef.get() != null) {
                activityRef.get().advImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (imageAdapter != null) {
            if (imageAdapter.getCount() > 1)  {
                if (isVisibleToUser) {
                    handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY_MS);
                } else {
                    handler.removeCallbacks(autoScrollTask);
                }
            }
        }
        showRecommendBanner();
    }

    /**
     * Clears the model, all position maps and the paging counters, so the next load rebuilds rows
     * from index zero; shownKeys is cleared separately by reloadData.
     */
    private void resetData(){
        this.jxModel=null;
        this.tagModelList=null;
        this.focusModel=null;
        this.sentCardKeys.clear();
        this.cards.clear();
        pageIndex=0;
        this.flowStartIndex=0;
        this.secondaryIndex=-1;
        this.bannerMap.clear();
        lastFirstVisible=-1;
        lastLastVisible=-1;
        this.scrollFirst=-1;
        this.scrollLast=-1;
        this.flowPage.set(0);
        loadingCount.set(0);
    }

    /**
     * Order matters: dedup keys and state are cleared before the load starts, so records produced
     * by the new rows are written again.
     */
    private void reloadData(){
        this.clearShownKeys();
        this.resetData();
        this.showLoading();
        this.loadData();
    }

    /**
     * The progress dialog cannot be dismissed by touching outside it; onLoadFinished closes it.
     */
    private void showLoading(){
        AlertDialog dialog=this.showProgressDialog("");
        if(dialog!=null){
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Runs after every load, but does nothing while any load is still in flight.
     */
    private void onLoadFinished(){
        if(loadingCount.get()==0){
            if(this.refreshLayout!=null&&this.refreshLayout.getmStatus()==3)
            {
                this.refreshLayout.refreshComplete();
            }
            closeProgressDialog();
            // A missing model or an empty list of book tags shows the error view and keeps the old
            // rows; otherwise the error view is removed and the rows are rebuilt.
            if(this.jxModel==null|| jxModel.getBookTags()==null||jxModel.getBookTags().size()==0){
                showErrorView(errorLayout, new Exception("jxModel is null"));
                return;
            }
            if(jxModel.getBookTags()!=null&&jxModel.getBookTags().size()>0){
               removeErrorView();
            }
            try {
                // Rows are rebuilt from scratch: the old header and all models are dropped before
                // any bind call adds new ones.
                if (headerView != null) {
                    hotListView.removeHeaderView(headerView);
                    headerView = null;
                }
                listAdapter.clearModels();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bindRecommendBanner();
            // Icon rows are built only inside MainActivity and only when there are at least five
            // icons; icons whose title equals this channel's name are left out. For example, six
            // icons with one match give five icons and a single row.
            if (this.jxModel != null && getActivity() instanceof MainActivity) {
                List<JXPlateInfo> jxPlateInfos = jxModel.getIcons();
                if (jxPlateInfos != null && jxPlateInfos.size() >= 5) {
                    tagModels = new ArrayList<HotModelByTag>();
                    String cName = getChannelName();
                    for (JXPlateInfo jxPlateInfo : jxPlateInfos) {
                        HotModelByTag hotModelByTag = jxPlateInfo.toHotModelByTag();
                        if (cName != null && cName.equals(hotModelByTag.getTitle())) {
                            // 没有必要添加当前频道自己
                        } else {
                            tagModels.add(hotModelByTag);
                        }
                    }
                    buildTagModelsFromList();
                    listAdapter.setTagClickCallback(this);
                }
            }
            // The bind steps run in this order because later steps depend on earlier ones.
            // bindListContent sets the focusModel that buildHomeList places, bindTagCards adds the
            // icon rows built above, and bindBuglets adds its spacer only when those rows exist.
            bindListContent();
            this.bindTagCards();
            this.bindBuglets();
            buildHomeList();
            // Inserts at index 0 after all rows exist; the list refresh is left to the single
            // notify below.
            this.insertFreeHeader(false);
            listAdapter.notifyDataSetChanged();
            try {
                // Logs exposure for the rows visible straight after the rebuild, since no scroll
                // event has happened yet.
                int firstIndex = hotListView.getFirstVisiblePosition();
                int lastIndex = hotListView.getLastVisiblePosition();
                trackVisibleRange(firstIndex, lastIndex - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the bottom image and writes a view record only if AppPreferences has not marked this
     * banner as shown; otherwise it hides the image.
     */
    private void bindRecommendBanner(){
        try {
            JXImageItem recomendBanner =jxModel.getRecomendBanner();
            if (!AppPreferences.isAdvShowed(recomendBanner)) {
                advImage.setVisibility(View.VISIBLE);
                advImage.setOnClickListener(this);
                StatRecord statRecord = buildStatRecord(StatActionType.view, recomendBanner,"精选底部非常驻广告_item");
                trackRecord(statRecord);
                ImageLoaderUtil.displayImage(recomendBanner.getImg(), advImage);
                this.showRecommendBanner();
            } else {
                advImage.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void bindListContent(){
        if (this.jxModel != null) {
            List<JXImageItem> carousels = this.jxModel.getCarousels();
            // When there are images, bindCarousel adds the carousel header before the adapter is
            // set; ListView on older platform versions accepts headers only before setAdapter.
            this.bindCarousel(carousels);
            this.hotListView.setAdapter(listAdapter);
            setFocusList(this.jxModel.getFocus());
            AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener(){

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    FragmentActivity act=getActivity();
                    if(act instanceof MainActivity){
                        ((MainActivity) act).setNewUserEntranceAlpha(scrollState != 0);
                    }
                    // When scrolling stops, requests the next page if the last visible row, minus
                    // headers, is within PREVIEW_COUNT of the end. With 40 models and one header,
                    // scrollLast 36 gives 35 >= 40-1-4 = 35, so page pageIndex+1 is loaded.
                    if(scrollState == 0&&BookCityFragmentChild.this.scrollLast-hotListView.getHeaderViewsCount()>= BookCityFragmentChild.this.listAdapter.getCount()-1-PREVIEW_COUNT){
                        loadMoreFeed(BookCityFragmentChild.this.pageIndex +1);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // scrollLast is one past the last visible row, so the tracked range ends at
                    // scrollLast - 1.
                    BookCityFragmentChild.this.scrollFirst=firstVisibleItem;
                    BookCityFragmentChild.this.scrollLast=firstVisibleItem+visibleItemCount;
                    trackVisibleRange(firstVisibleItem, BookCityFragmentChild.this.scrollLast -1);
                }
            };
            this.hotListView.setOnScrollListener(scrollListener);
        }
    }

    private boolean isFreeChannel(){
        return getChannelType()==3;
    }

    /**
     * Creates the type-2 row once and afterwards only replaces its data; empty or null focus data
     * leaves any previous row unchanged.
     */
    private void setFocusList(List<JXImageItem> data){
        if(data==null||data.size()==0){
            return;
        }
        if(this.focusModel==null){
            this.focusModel=new HotModel<List<JXImageItem>>(2);
        }
        this.focusModel.setData(data);
    }

    /**
     * Splits tagModels in order into type-10 rows of five, with a last, shorter row for the rest:
     * seven tags give rows of five and two.
     */
    private void buildTagModelsFromList(){

        if(tagModels == null || tagModels.size() == 0) {
            return;
        }

        if(this.tagModelList == null) {
            this.tagModelList = new ArrayList<HotModel<List<HotModelByTag>>>();
        }else {
            this.tagModelList.clear();
        }
        List<HotModelByTag> hotModelByTagList = null;
        for (HotModelByTag hotModelByTag : tagModels) {
            if(hotModelByTagList == null) {
                hotModelByTagList = new ArrayList<HotModelByTag>();
            }
            hotModelByTagList.add(hotModelByTag);
            if(hotModelByTagList.size() == 5) {
                HotModel<List<HotModelByTag>> hotModel = new HotModel<List<HotModelByTag>>(10);
                hotModel.setData(hotModelByTagList);
                this.tagModelList.add(hotModel);
                hotModelByTagList = null;
            }
        }
        if(hotModelByTagList != null && hotModelByTagList.size() > 0) {
            HotModel<List<HotModelByTag>> necessaryHotModelByTagList = new HotModel<List<HotModelByTag>>(10);
            necessaryHotModelByTagList.setData(hotModelByTagList);
            this.tagModelList.add(necessaryHotModelByTagList);
        }
    }

    /**
     * Stores the model and, when it has secondary titles, replaces its icons with icons converted
     * from those titles; when it has none, the model's own icons stay.
     */
    private void applyModel(JXModel m){
        if(m==null){
            return;
        }

        this.jxModel=m;
        List<JXTitle2> l=m.getSecondaryTitles();
        List<JXPlateInfo> secondaryPlates=new ArrayList<JXPlateInfo>();
        if(l!=null&&l.size()>0){
            for(JXTitle2 t:l){
                secondaryPlates.add(t.toIcon());
            }
        }
        if(secondaryPlates.size()>0){
            m.setIcons(secondaryPlates);
        }
    }

    /**
     * The counter is raised before the task starts, so onLoadFinished cannot run the rebuild while
     * this load is pending.
     */
    private void loadData(){
        loadingCount.incrementAndGet();
        new LoadJXModelTask(getActivity(),getBigTagType(),getChannelId()){
            @Override
            protected void onSuccess(Object data) throws Exception {
                handleModel((JXModel)data);
            }

            @Override
            protected Object run() throws Exception {
                return loadModel();
            }

            // Calls the base success handling first, then stores the model. A null result leaves
            // jxModel as resetData left it, which leads to the error view.
            protected void handleModel(JXModel o) throws Exception {
                super.onSuccess(o);
                if(o!=null){
                    applyModel(o);
                }
            }

            // Runs on both success and failure, so the counter always drops and onLoadFinished
            // decides between the rebuild and the error view.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadingCount.decrementAndGet();
                onLoadFinished();
            }

            @Override
            protected JXModel loadModel() throws Exception {
                // Without a network connection, waits one second before trying the load.
                if(!NetworkUtil.isAvailable(SupperApplication.getInstance())){
                    SystemClock.sleep(1000);
                }
                return super.loadModel();
            }
        }.execute();
    }

    private int pageIndex=0;
    private AtomicBoolean loadingMore=new AtomicBoolean(false);

    private String getFromSource(){
        Bundle v=getArguments();
        return v!=null?v.getString(WHERE_FROM_KEY):null;
    }

    /**
     * Returns the next three bags, wrapping around the end, or null when there are three or fewer
     * bags. With five bags, the first call starts at 3, gives 3, 4, 0 and stores 1; the next gives
     * 1, 2, 3 and stores 4; the next gives 4, 0, 1 and stores 2.
     */
    private List<HotModelByBag> nextBookBags(){
        List<HotModelByBag> r=null;
        if(jxModel!=null&&jxModel.getBags()!=null){
            JXBags bagss=jxModel.getBags();
            if(bagss.getBookBags()==null||bagss.getBookBags().size()==0){
                return r;
            }
            List<JXBookBag> jxBookBagList = bagss.getBookBags();
            int count = jxBookBagList.size();
            if (count > MODE_THREE) {
                if (bagRotateIndex.get() == -1) {
                    bagRotateIndex.set(3);
                }
                // A stored index equal to the count, left when the last bag completed a set,
                // starts over at zero.
                if (bagRotateIndex.get() >= count) {
                    bagRotateIndex.set(0);
                }
                r=new ArrayList<HotModelByBag>();
                for (int i = bagRotateIndex.get(); i < count; i++) {
                    JXBookBag jxBookBag = jxBookBagList.get(i);
                    HotModelByBag hotModelByBag= jxBookBag.toHotModelByBag();
                    r.add(hotModelByBag);
                    if (r.size() >= MODE_THREE) {
                        bagRotateIndex.set(i+1);
                        break;
                    }
                    if (i == count - 1 && r.size() < MODE_THREE) {
                        i = -1;
                    }
                }
            }
        }
        return r;
    }

    /**
     * Adds a spacer, a title row and the bag row holding the first three bags. The title carries
     * the marker string that onItemClick checks, and shows the change text only when there are
     * more than three bags.
     */
    private void bindBookBagCard() {
        try {
            if(jxModel==null||jxModel.getBags()==null||jxModel.getBags().getBookBags()==null||jxModel.getBags().getBookBags().size()==0){
                return;
            }
            List<HotModelByBag> l=null;
            List<JXBookBag> jxBookBagList = jxModel.getBags().getBookBags();
            l=new ArrayList<HotModelByBag>();
            for (JXBookBag jxBookBag:jxBookBagList){
                HotModelByBag hotModelByBag= jxBookBag.toHotModelByBag();
                l.add(hotModelByBag);
                if (l.size() >= MODE_THREE) {
                    break;
                }
            }
            this.bagModel = new HotModel<List<HotModelByBag>>(12);
            this.bagModel.setData(l);

            if(bagModel!=null){
                // 添加间隙
                this.listAdapter.addModel(new HotModel(5));
                // 添加标题
                HotModelByCardTitle card3 = new HotModelByCardTitle(jxModel.getBags().getName(), "", this.getCardTitleColor(), jxBookBagList.size()>MODE_THREE);
                card3.setCard(jxModel.getBags());
                card3.setData("12_change_book_bag");
                if(jxBookBagList.size()>MODE_THREE){
                    card3.setRightText("换一换");
                }else{
                    card3.setRightText("");
                }

                card3.setTitle(jxModel.getBags().getName());
                HotModel h3 = new HotModel(3);
                h3.setData(card3);
                this.listAdapter.addModel(h3);
                this.listAdapter.addModel(this.bagModel);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the card title color as a packed ARGB int for each channel type; unknown types use
     * the Man channel value.
     */
    private int getCardTitleColor() {
        int cardTitleFontColor = -11363329;
        int channelType = this.getChannelType();
        switch (channelType) {
            case 1:
                cardTitleFontColor = -11363329;
                break;
            case 2:
                cardTitleFontColor = -30790;
                break;
            case 22:
                cardTitleFontColor = -8595090;
                break;
            case 3:
                cardTitleFontColor = -10567175;
                break;
            default:
                break;
        }
        return cardTitleFontColor;
    }

    /**
     * Registers the sub-channel card at the index of the first icon row and adds all icon rows. It
     * logs one view record per icon, keyed by the MD5 of its icon URL.
     */
    private void bindTagCards(){
        // 组图
        if(tagModelList!=null&&tagModelList.size()>0){
            this.putCardAt(this.listAdapter.getCount(),TempCard.getInstance("子频道",1,null));
            for (HotModel<List<HotModelByTag>> item : tagModelList) {
                this.listAdapter.addModel(item);
                if(item!=null) {
                    List<HotModelByTag> hotModelByTagList = item.getData();
                    for (HotModelByTag hotModelByTag : hotModelByTagList) {
                        try{
                            String k = StatActionType.view + "_"+ MD5Util.toMd5(hotModelByTag.getIconUrl());
                            if (this.hasShownKey(k)) {
                                continue;
                            }
                            StatRecord statRecord = this.buildStatRecord(StatActionType.view, hotModelByTag, "子频道_item");
                            trackRecord(statRecord);
                            this.markKeyShown(k);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Every stat record gets the page name (the Free channel uses its own), the parent page except
     * under MainActivity, the channel params JSON, the action name, the target and, when given,
     * the params object as JSON.
     */
    private StatRecord buildStatRecord(StatActionType actionType, Object params, String target) {
        StatRecord stat = StatRecord.getNewInstance();
        String pageTagNew = StatPageType.jin_xuan.name();
        String finalPageTag = pageTagNew;
        if (this.isFreeChannel()) {
            finalPageTag = "免费频道";
        }
        stat.setPage(finalPageTag);
        if (this.getActivity() instanceof MainActivity) {
            stat.setParentPage(null);
        } else {
            stat.setParentPage(this.getParentPage());
        }
        stat.setPageParams(buildPageParams());

        stat.setAction(actionType.name());
        if (params != null) {
            stat.setActionParams(GsonUtil.getGson().toJson(params));
        }
        stat.setTarget(target);
        return stat;
    }

    /**
     * Adds a type-11 notice row holding all buglets, preceded by a spacer when icon rows were
     * added. The card view is logged once per load, and each buglet once by its id.
     */
    private void bindBuglets(){
        if(jxModel==null||jxModel.getBuglets()==null||jxModel.getBuglets().size()<=0){
            return;
        }
        if(this.tagModelList!=null&&this.tagModelList.size()>0){
            this.listAdapter.addModel(new HotModel(7));
        }
        List<JXBuglet> jxBuglets = jxModel.getBuglets();
        HotModel<NoticeTmpModel> hotModelBox = new HotModel<NoticeTmpModel>(11);
        NoticeTmpModel noticeTmpModel = new NoticeTmpModel();
        noticeTmpModel.setLst(jxBuglets);
        hotModelBox.setData(noticeTmpModel);
        this.listAdapter.addModel(hotModelBox);

        NoticeTmpModel noticeTmpModelBox = hotModelBox.getData();
        List<JXBuglet> jxBugletList = noticeTmpModelBox.getLst();
        if(jxBugletList!=null&&jxBugletList.size()>0){
            String k = StatActionType.view + "_小喇叭_card";
            if (!this.hasShownKey(k)) {
                StatRecord statRecord = buildStatRecord(StatActionType.view, null, "小喇叭_card");
                trackRecord(statRecord);
                markKeyShown(k);
            }
            for (JXBuglet jxBuglet : jxBugletList) {
                try {
                    k = StatActionType.view + "_" + "xiao_la_ba_" + jxBuglet.getId();
                    if (this.hasShownKey(k)) {
                        continue;
                    }
                    StatRecord statRecord = buildStatRecord(StatActionType.view, jxBuglet, "小喇叭_item");
                    trackRecord(statRecord);
                    this.markKeyShown(k);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Like updateFreeHeader but only inserts. It needs the global free flag and a non-empty list,
     * and refreshes the list only when refreshNow is true.
     */
    private void insertFreeHeader(boolean refreshNow){
        if(!User.hasGlobalFree()){
            return;
        }
        if(this.listAdapter==null||this.listAdapter.getCount()<=0){
            return;
        }
        if(this.listAdapter.getModel(0).getItemViewType()!=17){
            HotModel hotModel= new HotModel(17);
            hotModel.setData(System.currentTimeMillis() + "");
            this.listAdapter.insertModel(0,hotModel);
            if(refreshNow){
                this.listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Moves the carousel one page and reposts itself. It stops when the task or handler is gone,
     * the view is destroyed or the fragment is paused, and it stops reposting when there are fewer
     * than two images.
     */
    private void autoScrollTick() {
        if (autoScrollTask == null
                || handler == null
                || this.viewDestroyed
                || resumeState == STATE_RESUMED) {
            return;
        }

        int firstIndex = hotListView.getFirstVisiblePosition();

        // When the list is scrolled past its first row, the carousel is out of view, so the step
        // is skipped and only rescheduled.
        if (firstIndex > 0) {
            handler.removeCallbacks(autoScrollTask);
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY_MS);
            return;
        }

        int count = imageAdapter.getCount();

        if (count <= 1) {
            // 小于2个
            handler.removeCallbacks(autoScrollTask);
            return;
        }

        int currentIndex = advPager.getCurrentItem();

        // Pages go back and forth rather than wrapping. With three pages, starting at 0 and going
        // up, ticks show 1, then 2; then 3 overflows to count-2 = 1 and turns down; then 0; then
        // -1 clamps to 0 and turns up; then 1.
        if (scrollDirection == TEMP_ORI.TO_UP) {
            currentIndex++;
        } else {
            currentIndex--;
        }

        if (currentIndex >= count) {
            currentIndex = count - 2;
            scrollDirection = TEMP_ORI.TO_DOWN;
        }

        if (currentIndex < 0) {
            currentIndex = 0;
            scrollDirection = TEMP_ORI.TO_UP;
        }
        // A page the user is dragging is not moved, but the next step is still scheduled.
        if (pageScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
            advPager.setCurrentItem(currentIndex);
        }
        handler.removeCallbacks(autoScrollTask);
        if (!viewDestroyed) {
            handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY_MS);
        }
    }

    /**
     * Always cancels the pending step first, then reschedules only when there is at least one
     * image and the page is visible. It expects the handler to exist, and bindCarousel creates it
     * just before calling.
     */
    private void restartAutoScroll(){
        handler.removeCallbacks(autoScrollTask);
        if(imageAdapter==null||imageAdapter.getCount()<1||!getUserVisibleHint()){
            return;
        }
        handler.postDelayed(autoScrollTask, 5000);
    }

    @Override
    public void onRetry(){
        if(loadingCount.get()==0){
            this.errorLayout.setVisibility(View.GONE);
            listAdapter.clearModels();
            this.reloadData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int headerViews = hotListView.getHeaderViewsCount();
        position = position - headerViews;
        if (position < 0 || position >= listAdapter.getCount()) {
            return;
        }
        HotModel hotModel = listAdapter.getModel(position);
        if(hotModel==null){
            return;
        }
        int t=hotModel.getItemViewType();
        // Rows of types 5, 7, 0, 2 and 9 take no action here. Types 1, 4, 6 and 8 hold a single
        // Book and open its details.
        if(t==5||t==7||t==0||t==2||t==9){
            return;
        }else if(t==1||t==4||t==6||t==8){
            Book book=(Book)hotModel.getData();
            openBookDetail(position, book, hotModel.getStat());
        }else if(t==3){
            HotModelByCardTitle cardTitleHotModel=(HotModelByCardTitle)hotModel.getData();
            Object _data = cardTitleHotModel.getData();
            // A title whose data is the bag marker string swaps the bag row to the next three
            // bags. With three or fewer bags, nextBookBags gives null and nothing changes.
            if(_data!=null&&(_data instanceof String)){//12_change_book_bag
                if(_data.toString().equals("12_change_book_bag")){
                    String byName=getBigTagType();
                    PlatformUtil.onEventWithParam("Feature_Bag_Exchange",byName);
                    List<HotModelByBag> bags = nextBookBags();
                    if (bags != null&&bags.size()>0) {
                        bagModel.setData(bags);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }else{
                // Other titles are looked up in cardTypeMap by tag id. The book list screen opens
                // only when the title shows its right text, while the event and click record are
                // sent either way.
                String cardTypeId=cardTitleHotModel.getCardTypeId();
                TempCard tempCard=this.cardTypeMap.get(cardTypeId);
                String tmpCardTypeTitle=tempCard.getTitle();

                if(cardTitleHotModel.isShowRightText()){
                    startActivity(BookListActivity.createHotTypeIntent(getActivity(),cardTypeId,tmpCardTypeTitle));
                }
                HashMap<String, String> umengMap = null;
                String umengKey = "";

                switch (this.getChannelType()) {
                    case 1:
                        umengKey = "Feature_More_Man";
                        break;
                    case 2:
                        umengKey = "Feature_More_WoMan";
                        break;
                    case 22:
                        umengKey = "Feature_More_Publish";
                        break;
                    case 3:
                        umengKey = "Feature_More_Free";
                        break;
                    default:
                        break;
                }
                if (StringUtil.isNotEmpty(umengKey)) {
                    umengMap = new HashMap<>();
                    umengMap.put(umengKey, tempCard.getSendFromTitle());
                    PlatformUtil.onEventWithMap(getActivity(), umengKey, umengMap);
                }
                try {
                    StatRecord sr = this.buildStatRecord(StatActionType.click, cardTitleHotModel.getCard(), cardTitleHotModel.getTitle() + "_更多_button");
                    trackRecord(sr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(t==11){
            // A notice row click acts on the buglet the row reports as selected; only channel
            // types 1, 2 and 22 get a source code.
            NoticeTmpModel nt=(NoticeTmpModel)hotModel.getData();
            JXBuglet jxBuglet=nt.getSelItem();
            HashMap<String, String> umengMap = new HashMap<>();
            String umengKey = "";
            SF sourceCode = null;
            switch (this.getChannelType()){
                case 1:
                    umengKey = "Feature_Trumpet_Man";
                    sourceCode = SF.create("042");
                    break;
                case 2:
                    umengKey = "Feature_Trumpet_WoMan";
                    sourceCode = SF.create("041");
                    break;
                case 22:
                    umengKey = "Feature_Trumpet_Publish";
                    sourceCode = SF.create("043");
                    break;
                case 3:
                    umengKey = "Feature_Trumpet_Free";
                    break;
                default:
                    break;
            }
            MsgLandModel land = jxBuglet.getLand();
            if (land != null) {
                land.setSf(sourceCode);
                land.setTempIntentData(buildLandExtras());
                LandUtil.handLand(getActivity(), land);
            }
            if (StringUtil.isNotEmpty(umengKey)) {
                umengMap.put(umengKey, jxBuglet.getTitle());
                PlatformUtil.onEventWithMap(getActivity(), umengKey, umengMap);
            }
            try {
                StatRecord sr = this.buildStatRecord(StatActionType.click, jxBuglet, "小喇叭_item");
                trackRecord(sr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(t==10||t==12){
            // do nothing
        }
        else if(t==15){
            // A banner row click logs an event with the stat's tag name when a stat is set, then
            // opens the banner's landing page with a per-channel source code.
            JXBanner jxBanner = (JXBanner) hotModel.getData();
            HotStat hotStat=hotModel.getStat();

            if(hotStat!=null){
                String umengKey = getBannerPrefix();
                PlatformUtil.onEventWithParam(umengKey,hotStat.getTagName());
            }

            SF sourceCode = null;
            switch (this.getChannelType()){
                case 1:
                    sourceCode = SF.create("036");
                    break;
                case 2:
                    sourceCode = SF.create("035");
                    break;
                case 22:
                    sourceCode = SF.create("037");
                    break;
                default:
                    break;
            }
            MsgLandModel landModel = jxBanner.getLand();
            if(landModel != null ) {
                landModel.setSf(sourceCode);
                landModel.setTempIntentData(buildLandExtras());
                LandUtil.handLand(getActivity(), landModel);
            }
            StatRecord sr = this.buildStatRecord(StatActionType.click, jxBanner, jxBanner.getTitle()+"_item");
            trackRecord(sr);
        }
    }

    /**
     * Opens book details and logs the click; with no stat it returns null and does nothing. It
     * returns the source code attached to the intent, which is null for the Free and unknown
     * channels.
     */
    private SF openBookDetail(int position, Book book, HotStat stat){
        SF sf = null;
        if(stat==null) return sf;

        int channelType=getChannelType();
        // Rows at or after flowStartIndex belong to the appended feed and log a flow event; other
        // rows log a card event. Before the first feed page, flowStartIndex is 0, so every row
        // takes the card branch.
        if(flowStartIndex>0&&position>=flowStartIndex){
            String umengKey = getFlowPrefix();
            switch (channelType) {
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
            PlatformUtil.onEventWithParam(umengKey, stat.getTagName());
        }
        else{
            switch (channelType) {
                case 1:
                    sf = SF.create("048");
                    break;
                case 2:
                    sf = SF.create("047");
                    break;
                case 22:
                    sf = SF.create("049");
                    break;
                default:
                    break;
            }
            String title = stat.getSendFromTitle();
            trackCardClick(title, book.getBookTitle());
        }
        // 点击id增加点击量，每次点击都进行计数
        if (stat.isDG()) {
            // 点击增加点击量
            AddDGTask.submit(book.getBookID(), ACTION_TYPE.Rec_click, book.getRequestId());
        } else {
            // 新增浏览量
            AddDGTask.submit(book.getBookID(), ACTION_TYPE.View, book.getRequestId());
        }

        // The intent names this class as the source; the source code is attached only when one was
        // chosen above.
        Intent intent = BookDetailsActivity.newIntentFromSource(getActivity(), book, BookCityFragmentChild.class.getSimpleName());
        if (sf != null) {
            SupperActivity.putSfToIntent(sf, intent);
        }
        startActivity(intent);
        try {
            StatRecord statRecord = buildStatRecord(StatActionType.click, null, book.getTempCardName()+"_item");
            statRecord.addParamForAction(book.buildParamsMap());
            trackRecord(statRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sf;
    }

    /**
     * Position recorded just after the focus row is added; recordCardExposure compares the first
     * visible index with it. -1 means there is no focus row.
     */
    private volatile int secondaryIndex=-1;//二级频道所处位置
    /**
     * Adapter count right after the feed header row, which is the index of the first feed row; 0
     * means no feed page has loaded.
     */
    private volatile int flowStartIndex=0;

    /**
     * Titles already sent as exposure events in this load, keyed by the card or banner title;
     * cleared in resetData.
     */
    final Map<String,String> sentCardKeys=new HashMap<String, String>();

    /**
     * Callers pass the adapter count before adding the card's first row, so the key is the index
     * that row will take.
     */
    private void putCardAt(int idx,TempCard t){
        cards.put(toPosition(idx),t);
    }

    /**
     * Identity mapping. Every card key and every lookup goes through it, so changing it changes
     * both sides together.
     */
    private final int toPosition(int p){
        return p;
    }

    /**
     * Holds each banner under the position just after its row; recordCardExposure uses it to pick
     * the banner event key and title.
     */
    private volatile Map<String,JXBanner> bannerMap=new HashMap<String,JXBanner>();

    /**
     * Number of carousel images, or 0 when there are none.
     */
    volatile int bannerCount=0;//用来处理banner
    /**
     * Turns the model's book tags into rows, in order. Before tag y's own rows it may add the
     * focus row, the bag card and a banner, each placed at a server position that is replaced by a
     * random tag index when it is past the last tag. It relies on onLoadFinished having checked
     * that there is at least one tag, since Random.nextInt(0) would throw.
     */
    private void buildHomeList(){
        if(jxModel==null)
            return;
        List<JXBookTagInfo> jxBookTags= jxModel.getBookTags();
        int bookTagsCount=jxBookTags.size();

        this.cardTypeMap.clear();

        // A negative bag position never matches a tag index, so no bag card is added; the focus
        // position behaves the same way.
        int bagPosition=-1;
        if(jxModel.getBags()!=null){
            int v=jxModel.getBags().getPosition();
            if(v>=bookTagsCount){
                v=new Random().nextInt(bookTagsCount);
            }
            bagPosition=v;
        }

        int focusPosition=-1;//二级频道所处的位置
        JXExtraInfo jxExtraInfo = jxModel.getExtraInfo();
        if(jxExtraInfo!=null){
            int v= jxExtraInfo.getFocusPosition();
            if(v>=bookTagsCount){
                v=new Random().nextInt(bookTagsCount);
            }
            focusPosition=v;
        }

        // Banners are keyed by target tag index as a string. Negative positions are dropped, and
        // when two banners share an index only the later one remains.
        Map<String,JXBanner> banners=null;
        List<JXBanner> jxBanners= jxModel.getBanners();
        if(jxBanners!=null&&jxBanners.size()>0){
            banners=new LinkedHashMap<String, JXBanner>();
            for(JXBanner t:jxBanners){
                int tmp=t.getPosition();
                if(tmp<0){
                    continue;
                }
                if(tmp>=bookTagsCount){
                    tmp=new Random().nextInt(bookTagsCount);
                }
                banners.put(tmp+"",t);
            }
        }

        for(int y = 0; y< jxBookTags.size(); y++) {

            JXBookTagInfo jxBookTag = jxBookTags.get(y);

            String tagId = jxBookTag.getId() + "";
            String tagName = jxBookTag.getName();

            // Filled for every tag, including tags whose books are later skipped, so title clicks
            // can always find their card.
            cardTypeMap.put(tagId, jxBookTag.getTempCard());

            HotStat stat=new HotStat();
            stat.setFrom(jxBookTag.getTagDataSource());
            stat.setTagName(tagName);
            stat.setTabName(this.getChannelName());

            // The value from BookShelfFragment.getShelfTabId() caps how many books go into the
            // first grouped row of the default layout.
            int limitBookCount=BookShelfFragment.getShelfTabId();

            int layout = jxBookTag.getLayout();

            // The focus row is added before tag y's own rows, and its card is keyed at the focus
            // row's index.
            if (y == focusPosition && this.focusModel != null) {
                this.listAdapter.addModel(new HotModel(5));
                this.putCardAt(this.listAdapter.getCount(),TempCard.getInstance("二级频道",1,this.focusModel.getData()));
                this.listAdapter.addModel(this.focusModel);
                this.secondaryIndex=toPosition(this.listAdapter.getCount());
            }

            if(y==bagPosition){// 书袋图位置
                bindBookBagCard();
            }

            String posKey=y+"";

            // Each banner is used once and then removed from the map; its card and its bannerMap
            // entry are keyed one past the banner row.
            if(banners!=null&&banners.containsKey(posKey)){
                JXBanner jxBanner=banners.get(posKey);
                // 添加间隙
                HotModel demoDot = new HotModel(5);
                this.listAdapter.addModel(demoDot);
                HotModel demoBanner = new HotModel(15);
                demoBanner.setData(jxBanner);
                demoBanner.setStat(stat);
                // 添加Banner
                this.listAdapter.addModel(demoBanner);
                banners.remove(posKey);
                int adPosition=toPosition(this.listAdapter.getCount());
                bannerMap.put(adPosition+"",jxBanner);
                this.putCardAt(adPosition,TempCard.getInstance(jxBanner.getTitle(),1,jxBanner));
            }

            List<JXBookItem> jxBookList= jxBookTag.getBooks();

            // Tags with fewer than three or more than fifteen books get no rows of their own,
            // though the focus, bag and banner rows for this index have already been added.
            if(jxBookList==null||jxBookList.size()==0){
                continue;
            }
            if(jxBookList.size()<3||jxBookList.size()>15)
                continue;

            // Each item is stamped with its tag name and a clone of the tag's card, which book
            // stat records and trackBookView later read back as the target.
            for (JXBookItem jxBookItem : jxBookList) {
                jxBookItem.setTempCardName(tagName);
                jxBookItem.setTempCard(jxBookTag.getSimpleClone());
            }

            boolean isShowRightText;

            // A hideMore value of 0 shows the right text on the title row; any other value hides
            // it.
            if (jxBookTag.getHideMore() == 0) {
                isShowRightText = true;
            } else {
                isShowRightText = false;
            }

            // Layout 1 and layouts 12 to 17: a spacer and a title, then one type-4 row per book
            // with a type-7 gap between books.
            if (layout == 1 || ( layout >= 12 && layout <= 17 )) {

                HotModel demoDot = new HotModel(5);
                this.listAdapter.addModel(demoDot);
                HotModel demo = new HotModel(3);
                HotModelByCardTitle card = new HotModelByCardTitle(tagName, tagId, this.getCardTitleColor(), isShowRightText);
                card.setCard(jxBookTag.getSimpleClone());
                demo.setData(card);
                this.putCardAt(this.listAdapter.getCount(),jxBookTag.getTempCard());
                this.listAdapter.addModel(demo);
                // 书籍
                if (jxBookList.size() > 0) {
                    HotModel demo4 = null;

                    for (int z = 0; z < jxBookList.size(); z++) {
                        Book book = jxBookList.get(z).toBook();
                        demo4 = new HotModel(4);
                        demo4.setStat(stat);
                        demo4.setData(book);
                        this.listAdapter.addModel(demo4);

                        // 添加间隙，如果不是最后一条
                        if (z != jxBookList.size() - 1) {
                            HotModel demoDot1 = new HotModel(7);
                            this.listAdapter.addModel(demoDot1);
                        }
                    }
                }
            } else if (layout == 2) {

                // Layout 2: the first book becomes a type-4 row and the rest become type-8 rows
                // separated by type-7 gaps.
                HotModel demoDot = new HotModel(5);
                this.listAdapter.addModel(demoDot);
                HotModel demo = new HotModel(3);
                HotModelByCardTitle card = new HotModelByCardTitle(tagName, tagId, this.getCardTitleColor(), isShowRightText);
                card.setCard(jxBookTag.getSimpleClone());
                demo.setData(card);
                this.putCardAt(this.listAdapter.getCount(),jxBookTag.getTempCard());
                this.listAdapter.addModel(demo);
                if (jxBookList.size() > 0) {
                    HotModel demo4 = null;
                    Book book = jxBookList.get(0).toBook();
                    demo4 = new HotModel(4);
                    demo4.setStat(stat);
                    demo4.setData(book);
                    this.listAdapter.addModel(demo4);

                    // 剩下的请情况判断
                    for (int z = 1; z < jxBookList.size(); z++) {
                        book = jxBookList.get(z).toBook();
                        demo4 = new HotModel(8);
                        demo4.setStat(stat);
                        demo4.setData(book);
                        this.listAdapter.addModel(demo4);
                        // 添加间隙，如果不是最后一条
                        if (z != jxBookList.size() - 1) {
                            HotModel demoDot1 = new HotModel(7);
                            this.listAdapter.addModel(demoDot1);
                        }
                    }
                }
            } else if (layout == 3) {

                // Layout 3: the first book becomes a type-6 row, and all the others go together
                // into one type-0 row that calls back into this class on book clicks.
                HotModel demoDot = new HotModel(5);
                this.listAdapter.addModel(demoDot);
                HotModel demo = new HotModel(3);
                HotModelByCardTitle card = new HotModelByCardTitle(tagName, tagId, this.getCardTitleColor(), isShowRightText);
                card.setCard(jxBookTag.getSimpleClone());
                demo.setData(card);
                this.putCardAt(this.listAdapter.getCount(),jxBookTag.getTempCard());
                this.listAdapter.addModel(demo);

                if (jxBookList.size() > 0) {
                    HotModel demo4 = null;

                    Book book = jxBookList.get(0).toBook();
                    demo4 = new HotModel(6);
                    demo4.setStat(stat);
                    demo4.setData(book);
                    this.listAdapter.addModel(demo4);

                    List<Book> topTenBooks = new ArrayList<Book>();
                    for (int z = 1; z < jxBookList.size(); z++) {
                        book = jxBookList.get(z).toBook();
                        topTenBooks.add(book);
                    }
                    HotModel demo5 = new HotModel(0);
                    demo5.setCcb(this);
                    demo5.setStat(stat);
                    demo5.setData(topTenBooks);
                    this.listAdapter.addModel(demo5);
                }
            } else if (layout == 6 || layout == 7 || layout == 9) {
                HotModel demoDot = new HotModel(5);
                this.listAdapter.addModel(demoDot);
                HotModel demo = new HotModel(3);
                HotModelByCardTitle card = new HotModelByCardTitle(tagName, tagId, this.getCardTitleColor(), isShowRightText);
                card.setCard(jxBookTag.getSimpleClone());
                demo.setData(card);
                this.putCardAt(this.listAdapter.getCount(),jxBookTag.getTempCard());
                this.listAdapter.addModel(demo);

                if (jxBookList.size() > 0) {
                    // 每三本书分为一组
                    List<List<Book>> lastPartBooks = new ArrayList<List<Book>>();

                    List<Book> itemPartBooks = null;

                    for (int z = 0; z < jxBookList.size(); z++) {
                        if (itemPartBooks == null) {
                            itemPartBooks = new ArrayList<Book>();
                        }
                        itemPartBooks.add(jxBookList.get(z).toBook());
                        if (itemPartBooks.size() >= 3) {
                            lastPartBooks.add(itemPartBooks);
                            itemPartBooks = null;
                        }
                    }

                    int lastPartBooksIndex = 0;
                    for (List<Book> lastPartBook : lastPartBooks) {
                        HotModel demo4 = null;
                        if (lastPartBooksIndex == 0) {
                            demo4 = new HotModel(0);
                        } else {
                            demo4 = new HotModel(14);
                        }
                        demo4.setCcb(this);
                        demo4.setStat(stat);
                        demo4.setData(lastPartBook);
                        this.listAdapter.addModel(demo4);

                        lastPartBooksIndex++;
                    }
                }
            } else {
                // Any other layout: the first limitBookCount books form one type-0 row, then a
                // gap, then each remaining book as a type-1 row with gaps between. With a limit of
                // 3 and five books: one grouped row, gap, book, gap, book.
                HotModel demoDot = new HotModel(5);
                this.listAdapter.addModel(demoDot);
                HotModel demo = new HotModel(3);
                HotModelByCardTitle card = new HotModelByCardTitle(tagName, tagId, this.getCardTitleColor(), isShowRightText);
                card.setCard(jxBookTag.getSimpleClone());
                demo.setData(card);
                this.putCardAt(this.listAdapter.getCount(),jxBookTag.getTempCard());
                this.listAdapter.addModel(demo);

                List<Book> first3Books = new ArrayList<Book>();
                List<Book> lastPartBooks = new ArrayList<Book>();
                for (JXBookItem jxBookItem : jxBookList) {
                    if (first3Books.size() < limitBookCount) {
                        first3Books.add(jxBookItem.toBook());
                    } else {
                        lastPartBooks.add(jxBookItem.toBook());
                    }
                }
                HotModel demoHMBY=null;

                demoHMBY = new HotModel(0);
                demoHMBY.setCcb(this);
                demoHMBY.setData(first3Books);
                demoHMBY.setStat(stat);
                this.listAdapter.addModel(demoHMBY);
                // 添加间隙
                HotModel demoDot1 = new HotModel(7);
                this.listAdapter.addModel(demoDot1);

                // 剩下的请情况判断
                for (int z = 0; z < lastPartBooks.size(); z++) {
                    Book book = lastPartBooks.get(z);
                    HotModel demo4 = new HotModel(1);
                    demo4.setStat(stat);
                    demo4.setData(book);

                    this.listAdapter.addModel(demo4);
                    // 添加间隙，如果不是最后一条
                    if (z != lastPartBooks.size() - 1) {
                        demoDot1 = new HotModel(7);
                        this.listAdapter.addModel(demoDot1);
                    }
                }
            }
        }
        // The hobby check runs only when the host is MainActivity and its current tab index is 1.
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity.getCurrentTabIndex() == 1) {
                checkSkinUpdate();
            }
        }
    }

    /**
     * Asks FreeCoinTask for a hobby tag id and offers a dialog to switch to it; after any run has
     * finished, no further run starts in this process.
     */
    private void checkSkinUpdate() {
        // 如果不是第一次进入该页面，不进行弹框
        if (tintDialogShown.get()) {
            return;
        }
        new FreeCoinTask(getActivity()) {

            @Override
            protected void onSuccess(Integer integer) throws Exception {
                handleResult((Integer) integer);
            }
            protected void handleResult(Integer hobbyTagID) throws Exception {
                int mCurrentBookHobbyId = AppPreferences.getHobbyLastSendTagId();
                // Zero or negative ids, and the id already sent last, show no dialog.
                if (hobbyTagID > 0 && hobbyTagID != mCurrentBookHobbyId) {
                    Bundle bundleBox = new Bundle();
                    bundleBox.putInt("new_id", hobbyTagID);
                    PlatformUtil.onEvent("Pre_Tint_PV");
                    showHobbyChangeDialog(BookCityFragmentChild.this.getActivity(), hobbyTagID, bundleBox, new ProxyOnClickListener.DialogCallBack() {
                        @Override
                        public void onOK(Bundle bundle) {
                            PlatformUtil.onEventWithParam("Pre_Tint_Click", "立即修改");
                            // The id travels through the bundle the dialog hands back, not through
                            // the enclosing variable.
                            int newID = bundle.getInt("new_id");
                            changeHobbyTag(newID);
                        }

                        @Override
                        public void onCancel(Bundle bundle) {
                            PlatformUtil.onEventWithParam("Pre_Tint_Click", "暂不修改");
                        }
                    });
                }

            }

            // Set on success and on failure alike, so a finished run blocks every later call in
            // this process.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                tintDialogShown.set(true);
            }
        }.execute();
    }

    /**
     * Chooses an event key from where the first visible row lies: the focus position, the feed
     * area, a banner position, or otherwise a per-channel card key ("default" for unknown types).
     * Each title is sent once per load through sentCardKeys, and the card view record once per
     * load through shownKeys.
     */
    private void recordCardExposure(TempCard card,int firstIdx){
        if (card != null) {
            String iKey;
            String picKey = null;
            if(firstIdx==secondaryIndex){
                iKey = getSecondPvPrefix();
            }
            else if(flowStartIndex>0&&firstIdx>=flowStartIndex){
                iKey = getFlowPvPrefix();
            }else if(bannerMap.containsKey(firstIdx+"")){
                iKey = getBannerPvPrefix();
                try{
                    JXBanner jxBanner=bannerMap.get(firstIdx+"");
                    picKey=jxBanner.getTitle();
                }
                catch (Exception e){e.printStackTrace();}
            } else {
                String key = "default";
                switch (this.getChannelType()) {
                    case 1:
                        key = "Feature_CardPV_Man";
                        break;
                    case 2:
                        key = "Feature_CardPV_WoMan";
                        break;
                    case 3:
                        key = "Feature_CardPV_Free";
                        break;
                    case 22:
                        key = "Feature_CardPV_Publish";
                        break;
                }
                iKey = key;
            }
            // A banner title replaces the card's own title as the event value; other cards use
            // their send-from title.
            if (StringUtil.isEmpty(picKey)) {
                picKey = card.getSendFromTitle();
            }
            if (!sentCardKeys.containsKey(picKey)) {
                HashMap<String, String> umengMap = new HashMap<String, String>();
                umengMap.put(iKey, picKey);
                this.sentCardKeys.put(picKey, iKey);
                PlatformUtil.onEventWithMap(this.getActivity(), iKey, umengMap);
                try {
                    String k = StatActionType.view + "_" + card.getTitle() + "_card";
                    if (this.hasShownKey(k)) {
                        return;
                    }
                    //进行埋点
                    StatRecord sr = this.buildStatRecord(StatActionType.view, card.getCard(), card.getTitle() + "_card");
                    trackRecord(sr);
                    markKeyShown(k);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With no images it records a count of zero and returns without adding a header. Otherwise it
     * creates the step task and handler if needed, rebuilds the header, installs a new adapter
     * limited by channel type, draws the dots, restarts stepping and logs the carousel card view
     * once per channel type and load.
     */
    private void bindCarousel(List<JXImageItem> jxImageItems){
        if ((jxImageItems == null || jxImageItems.size() == 0))
        {
            this.bannerCount=0;
            return;
        }
        if (autoScrollTask == null) {
            autoScrollTask = new AutoScrollTask(this);
        }
        if (handler == null) {
            handler = new Handler();
        }

        this.bannerCount=jxImageItems.size();
        if (imageAdapter != null) {
            imageAdapter = null;
        }
        int iChannelType = this.getChannelType();
        try {
            setupHeaderLayout();
            imageAdapter = new JXImageItemAdapter(jxImageItems, getActivity());
            imageAdapter.setLimit(iChannelType);
            advPager.setAdapter(imageAdapter);
            updateDots(imageAdapter.getCount());
            this.restartAutoScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String k = StatActionType.view + "_" + iChannelType+ "_轮播图_card";
        if (this.hasShownKey(k)) {
            return;
        }
        StatRecord statRecord = buildStatRecord(StatActionType.view, null,"轮播图_card");
        trackRecord(statRecord);
        markKeyShown(k);
    }

    /**
     * Sends a per-channel card event whose value joins the card title and the book title in 《》
     * quotes; unknown channel types use the key "default".
     */
    public void trackCardClick(String startByKey, String bookName){
        HashMap<String, String> umengMap = new HashMap<String, String>();
        String umengKey = "default";
        switch (this.getChannelType()) {
            case 1:
                umengKey = "Feature_Card_Man";
                break;
            case 2:
                umengKey = "Feature_Card_WoMan";
                break;
            case 3:
                umengKey = "Feature_Card_Free";
                break;
            case 22:
                umengKey = "Feature_Card_Publish";
                break;
            default:
                break;
        }
        umengMap.put(umengKey, startByKey+"《"+bookName+"》");
        PlatformUtil.onEventWithMap(SupperApplication.getInstance(), umengKey, umengMap);
    }

    /**
     * Sends a main-channel refresh event with data "1" to MainActivity's location, then sends a
     * channel refresh event to this class's location only if a message listener is registered
     * under this class name.
     */
    public static void sendChannelRefreshEvent() {
        BaseEvent event2 = new BaseEvent(Location.any, findLocation(MainActivity.class));
        event2.setWhat(SettingService.EVENT_MAIN_CHANNEL_REFRESH);
        event2.setData("1");
        BaseApplication.getDefaultMessageSender().sendEvent(event2);
        if (BaseApplication.containsMessageHandListener(BookCityFragmentChild.class.getName())) {

            BaseEvent event = new BaseEvent(Location.any, findLocation(BookCityFragmentChild.class));
            event.setWhat(SettingService.EVENT_CHANNEL_REFRESH);
            BaseApplication.getDefaultMessageSender().sendEvent(event);
        }
    }

    @Override
    public void onItemClick2(View view, int index, HotModelByTag tag) {
        if (tag.getLand() == null) {
            return;
        }
        MsgLandModel landModel = tag.getLand();
        if (index == 3) {
            SF sourceCode = SF.create("11");
            landModel.setSf(sourceCode);
        }
        landModel.setTempIntentData(buildLandExtras());
        LandUtil.handLand(getActivity(), landModel);
        HashMap<String, String> umengMap = new HashMap<String, String>();
        umengMap.put("Feature_Channel", tag.getTitle());
        PlatformUtil.onEventWithMap(getActivity(), "Feature_Channel", umengMap);
        try {
            StatRecord statRecord = buildStatRecord(StatActionType.click, tag,"子频道_item");
            trackRecord(statRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extras attached to every landing page opened from this page: the source page name and the
     * channel params JSON.
     */
    private Map<String, String> buildLandExtras() {
        Map<String, String> map = new HashMap<>();
        map.put("_s_from_m_address_e_", StatPageType.jin_xuan.name());
        map.put("KEY_FROM_URL_PARAMS", getPageParams());
        return map;
    }
    /**
     * Rebuilds one dot per page with the first dot highlighted; does nothing when the dots layout
     * is missing or not visible.
     */
    protected final void updateDots(int count) {
        if (dotsLayout == null || dotsLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (dotsLayout.getChildCount() > 0) {
            dotsLayout.removeAllViews();
        }
        int padding = ScreenUtil.dip2px(getActivity(), 4);
        for (int i = 0; i < count; i++) {
            ImageView imageview = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageview.setLayoutParams(layoutParams);
            layoutParams.leftMargin = padding;
            layoutParams.rightMargin = padding;
            imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            boolean isSelected = i == 0;
            setDotState(imageview, isSelected);
            dotsLayout.addView(imageview);
        }
    }

    /**
     * Highlights dot i, wrapping indexes beyond the dot count: with three dots, page 4 highlights
     * dot 1.
     */
    protected void selectDot(int i) {
        if (dotsLayout == null) {
            return;
        }
        int count = dotsLayout.getChildCount();
        if(count==0) return;
        if (i > count - 1) {
            i = i % count;
        }
        for (int j = 0; j < count; j++) {
            boolean isSelected = i == j;
            ImageView iv = (ImageView) dotsLayout.getChildAt(j);
            setDotState(iv, isSelected);
        }
    }

    /**
     * Both states use the same drawable and differ only in the tint color.
     */
    private void setDotState(ImageView view, boolean isSelected) {
        if (isSelected) {
            view.setImageResource( R.drawable.point_tab_normal);
            view.setColorFilter(getResources().getColor(R.color.white));
        } else {
            view.setImageResource( R.drawable.point_tab_normal);
            view.setColorFilter(getResources().getColor(R.color.col_gary));
        }
    }

    private int lastFirstVisible=-1,lastLastVisible=-1;
    private int scrollFirst=-1,scrollLast=-1;
    private final String logTag = "AGCSDFCCX_ABCD";

    /**
     * Handles only rows that came into view since the last call, meaning indexes outside the
     * previous first..last range. With 0..5 before and 2..7 now, only 6 and 7 are handled. For
     * each, card exposure is logged when a card starts at that index, then book or focus views for
     * the row's model.
     */
    private void trackVisibleRange(int firstIdx,int lastIdx){
        if(cards==null||cards.size()==0)
            return;
        // An unchanged range means nothing new came into view.
        if (lastFirstVisible == firstIdx && lastLastVisible == lastIdx) {
            return;
        }
        for (int i = firstIdx; i <= lastIdx; i++) {
            boolean needDealFlink=i<lastFirstVisible||i>lastLastVisible;
            if(!needDealFlink){
                continue;
            }
            TempCard card = this.cards.get(toPosition(i));
            if (card != null) {
                // 进行pv记点
                LogUtil.e(logTag, "index=" + toPosition(i) + ",title=" + card.getTitle());
                recordCardExposure(card,firstIdx);
            }

            // Indexes past the model count, such as footer rows, have no model.
            if(i>=this.listAdapter.getCount()){
                continue;
            }

            HotModel model = this.listAdapter.getModel(i);
            Object dataOfModel=model.getData();

            // The focus row logs every image under one shared key, so it is recorded at most once
            // per load.
            if(model==focusModel){
                try{
                    StatActionType  statActionType=StatActionType.view;
                    String k=statActionType.name()+"_"+"二级频道_item";
                    if(hasShownKey(k)||model.getData()==null){
                        continue;
                    }
                    List<JXImageItem> jxImageItems=focusModel.getData();
                    if(jxImageItems!=null&&jxImageItems.size()>0){
                        for(JXImageItem jxImageItem:jxImageItems){
                            StatRecord sr = buildStatRecord(statActionType,jxImageItem,"二级频道_item");
                            trackRecord(sr);
                            markKeyShown(k);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(this.flowStartIndex>0&&firstIdx>flowStartIndex){
                // Once the first visible index is past the feed start, single books and any list
                // data are logged book by book.
                try {
                    if(dataOfModel instanceof Book){
                        Book bk= (Book) dataOfModel;
                        trackBookView(bk);
                    }else if(dataOfModel instanceof List){
                        List<Book> lst= (List<Book>) dataOfModel;
                        if(lst.size()>0){
                            for(Book v:lst){
                                trackBookView(v);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if(dataOfModel instanceof Book){
                Book bk= (Book) dataOfModel;
                try {
                    trackBookView(bk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(model.getItemViewType()==0||model.getItemViewType()==14){
                // Outside the feed, only grouped rows of types 0 and 14 are unpacked as book
                // lists.
                try {
                    List<Book> lst= (List<Book>) dataOfModel;
                    if(lst!=null&&lst.size()>0){
                        for(Book v:lst){
                            trackBookView(v);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Stored last so the next call can tell which rows are new.
        lastFirstVisible = firstIdx;
        lastLastVisible = lastIdx;
    }

    /**
     * Logs one view record per book id per load, with the item's tag name as target and the book's
     * params added.
     */
    private void trackBookView(Book bk){
        try{
            StatActionType  statActionType=StatActionType.view;
            String target=bk.getTempCardName()+"_item";
            String k=statActionType.name()+"_"+bk.getBookID();
            if(hasShownKey(k)){
                return;
            }
            StatRecord sr = buildStatRecord(statActionType,null,target);
            sr.addParamForAction(bk.buildParamsMap());
            trackRecord(sr);
            markKeyShown(k);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds the fragment weakly so posted steps do not keep it alive; each run just calls
     * autoScrollTick, which reposts this task.
     */
    private static class AutoScrollTask implements Runnable{

        WeakReference<BookCityFragmentChild> activityRef=null;

        public AutoScrollTask(BookCityFragmentChild v){
            activityRef=new WeakReference<BookCityFragmentChild>(v);
        }
        @Override
        public void run() {
            if(this.activityRef.get()!=null){
                activityRef.get().autoScrollTick();
            }
        }
    }

    /**
     * Shows the hobby switch dialog for tag id 1, 2 or 22; any other id uses the third label
     * without setting an image. Optional texts replace the top label first, then the bottom one.
     * Through ProxyOnClickListener, the bottom button reports code 1 and the top button 0 to the
     * callback.
     */
    public static void showHobbyChangeDialog(Activity activity, int tagid, Bundle bundle, ProxyOnClickListener.DialogCallBack dialogCallBack, String... btnTxts) {
        final AlertDialog dialog = LightAlertDialog.create(activity);
        String topTip = "暂不修改";
        String bottomTip = "立即修改";


        if (btnTxts != null && btnTxts.length > 0) {
            topTip = btnTxts[0];

            if (btnTxts.length >= 2) {
                bottomTip = btnTxts[1];
            }
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_skin_change_hobby, null);

        // The dialog is shown with one inflated copy of the layout, and its window content is then
        // replaced by the other copy, whose widgets are the ones configured below.
        View parent = activity.getLayoutInflater().inflate(R.layout.dialog_skin_change_hobby, null);
        dialog.setView(parent);
        dialog.show();
        dialog.getWindow().setContentView(view);

        Button btnBottom=(Button)view.findViewById(R.id.dialog_ok);
        Button btnTop=(Button)view.findViewById(R.id.dialog_cancel);

        TextView textView=(TextView)view.findViewById(R.id.dialog_content);
        ImageView dialogImageView = (ImageView)view.findViewById(R.id.dialog_iv);
        View dialogImageBgView = view.findViewById(R.id.dialog_iv_bg_view);
        GradientDrawable bgDrawable = (GradientDrawable) dialogImageBgView.getBackground();

        btnBottom.setText(bottomTip);
        btnTop.setText(topTip);

        String hobbyName;
        if (tagid == 1) {
            dialogImageView.setImageResource(R.drawable.hobby_choice_man);
            bgDrawable.setColor(Color.parseColor("#90C1FE"));
            hobbyName =" 男生 ";
        } else if (tagid == 2){
            dialogImageView.setImageResource(R.drawable.hobby_choic_wowan);
            bgDrawable.setColor(Color.parseColor("#F8A4C6"));
            hobbyName =" 女生 ";
        } else {
            if (tagid ==22) {
                dialogImageView.setImageResource(R.drawable.hobby_choice_pub);
                bgDrawable.setColor(Color.parseColor("#5FE6A1"));
            }
            hobbyName =" 出版 ";
        }
        dialogImageBgView.setBackgroundDrawable(bgDrawable);
        String first = "我们发现您最近偏爱看";
        String sencon = "小说，是否将阅读偏好修改为";
        String three = "，方便您找书？";

        String allStr = first + hobbyName + sencon + hobbyName + three;
        SpannableString spannableStringAllStr = new SpannableString(allStr);
        // The two bold spans cover the two copies of the hobby name. The first starts after the
        // 10-character opening text, so a four-character name spans 10 to 14. The second starts
        // after that plus the 13-character middle text, so it spans 27 to 31.
        spannableStringAllStr.setSpan(new StyleSpan(Typeface.BOLD), first.length(), first.length() + hobbyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringAllStr.setSpan(new StyleSpan(Typeface.BOLD), (first + hobbyName + sencon).length(), (first + hobbyName + sencon + hobbyName ).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableStringAllStr);
        btnBottom.setOnClickListener(new ProxyOnClickListener(dialogCallBack, 1, bundle, dialog));
        btnTop.setOnClickListener(new ProxyOnClickListener(dialogCallBack, 0, bundle, dialog));
    }

    boolean submitting = false;

    /**
     * The submitting flag blocks a second request until the current one finishes. On success the
     * task logs, posts a hobby changed event with the new id and sends a broadcast with no extras.
     */
    private void changeHobbyTag(final int id) {
        if (!submitting) {
            submitting = true;
            HobbyBookAddTask addTask = new HobbyBookAddTask(getActivity(), id) {
                @Override
                protected void onSuccess(Boolean b) throws Exception {
                    handleResult((Boolean) b);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                }

                protected void handleResult(Boolean b) throws Exception {
                    super.onSuccess(b);
                    try {
                        PlatformUtil.onEvent("Pre_Tint_Done");
                        BaseEvent tabEvent = new BaseEvent(BookCityFragmentChild.this.getLocation(), SettingService.EVENT_HOBBY_CHANGED);
                        tabEvent.setData(id);
                        BookCityFragmentChild.this.sendEvent(tabEvent);
                        Intent stIntent = new Intent("com.pelverix.HOBBY_TAG_ID_CHANGED");
                        BookCityFragmentChild.this.getActivity().sendBroadcast(stIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    submitting = false;
                }
            };
            addTask.setNeedUpdate(false);
            addTask.execute();
        }
    }

    /**
     * Records made while the page is not visible or the view is not ready. The next record made
     * while visible writes them out after itself.
     */
    private final List<StatRecord> pendingRecords=new ArrayList<StatRecord>();

    /**
     * Null records are ignored.
     */
    private void trackRecord(StatRecord statRecord) {
        if (statRecord != null) {
            if(this.isUserVisibleAndReady()){
                SFHelper.addToDB(statRecord);
                if(pendingRecords.size()>0){
                    for(StatRecord r:pendingRecords){
                        SFHelper.addToDB(r);
                    }
                    pendingRecords.clear();
                }
            }else{
                pendingRecords.add(statRecord);
            }
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void lazyLoad() {
        StatRecord r=buildStatRecord(StatActionType.view,null, StatPageType.page_self.name());
        trackRecord(r);
        reloadData();
    }

    /**
     * Appends one page of feed rows. Only one request runs at a time, and only for known channel
     * types, since getChannelType gives -1 otherwise. The footer shows loading until onFinally
     * hides it.
     */
    private void loadMoreFeed(int pi){
        if(!loadingMore.get()){
            int type = this.getChannelType();
            if (type > 0) {
                loadingMore.set(true);
                updateFooterState(2);
                new PinterestTagTask(getActivity(), type, pi){

                    @Override
                    protected void onSuccess(List<PinterestTagInfo> data) throws Exception {
                        handleTags((List<PinterestTagInfo>)data);
                    }

                    @Override
                    protected List<PinterestTagInfo> run() throws Exception {
                        return loadTags();
                    }

                    @Override
                    protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                    }

                    @Override
                    protected List<PinterestTagInfo> loadTags() throws Exception {
                        // In debug mode the feed load waits two seconds first.
                        if(AppContast.isDebugModel()){
                            SystemClock.sleep(2000);
                        }
                        return super.loadTags();
                    }

                    protected void handleTags(List<PinterestTagInfo> tagInfoList) throws Exception {
                        super.onSuccess(tagInfoList);
                        if(tagInfoList==null||tagInfoList.size()==0){
                            return;
                        }
                        // pageIndex is taken from the task's count, and the next scroll trigger
                        // asks for that plus one; page 1 also resets flowPage.
                        BookCityFragmentChild.this.pageIndex=this.getCount();
                        if(BookCityFragmentChild.this.pageIndex==1){
                            BookCityFragmentChild.this.flowPage.set(0);
                        }
                        // The first page adds the type-16 feed header and sets flowStartIndex to
                        // the index right after it, which marks where feed rows begin for click
                        // and exposure logging.
                        if(this.getCount()==1){
                            int currType=getChannelType();
                            String k = StatActionType.view + "_"+currType+"_达观信息流_card";
                            if(!hasShownKey(k)){
                                StatRecord statRecord = buildStatRecord(StatActionType.view, null,"达观信息流_card");
                                trackRecord(statRecord);
                                markKeyShown(k);
                            }
                            HotModel hotModelFlow = new HotModel(16); // 达观信息流
                            BookCityFragmentChild.this.listAdapter.addModel(hotModelFlow);
                            BookCityFragmentChild.this.flowStartIndex=BookCityFragmentChild.this.listAdapter.getCount();
                        }
                        for (int i = 0; i < tagInfoList.size(); i++) {
                            PinterestTagInfo tagInfo = tagInfoList.get(i);
                            // Tag names combine a fixed prefix, the page index and the 1-based
                            // group number, so the third group of page 2 ends in _p2_3; books take
                            // it as their card name.
                            String tagName = "达观信息流_p"+pageIndex+"_"+(i+1);
                            // 加标记
                            HotStat stat=new HotStat();
                            stat.setFrom(tagInfo.getTagDataSource());
                            stat.setTagName(tagName);

                            List<JXBookItem> jxBookList = tagInfo.getBooks();
                            if (jxBookList == null || jxBookList.size() == 0) {
                                continue;
                            }
                            // Same book count limits as buildHomeList: a group with fewer than
                            // three or more than fifteen books is skipped.
                            if(jxBookList.size()<3||jxBookList.size()>15)
                                continue;

                            for (JXBookItem jxBookItem : jxBookList) {
                                jxBookItem.setTempCardName(tagName);
                                jxBookItem.setTempCard(tagInfo.getTempCard(tagName).getCard());
                            }
                            int layout = tagInfo.getLayout();

                            int limitBookCount=BookShelfFragment.getShelfTabId();

                            // Every group gets a leading spacer except the first group of page 1,
                            // which follows the feed header directly.
                            if (!(i == 0 && BookCityFragmentChild.this.pageIndex == 1)) {
                                HotModel demoDot = new HotModel(5);
                                BookCityFragmentChild.this.listAdapter.addModel(demoDot);
                            }
                            // Feed groups use the same layout mapping as buildHomeList but have no
                            // title row. The card is keyed at the group's first row, and grouped
                            // rows get KEY_SHOW_OR_HIDDEN_DISCOUNT_BOOK set to "0".
                            if (layout == 1 || (layout >= 12 && layout <= 17) ) {
                                if(jxBookList.size()>0){
                                    BookCityFragmentChild.this.putCardAt(BookCityFragmentChild.this.listAdapter.getCount(),tagInfo.getTempCard(tagName));
                                    HotModel demo4;
                                    for (int z = 0; z < jxBookList.size(); z++) {
                                        Book book = jxBookList.get(z).toBook();
                                        demo4 = new HotModel(4);
                                        demo4.setStat(stat);
                                        demo4.setData(book);
                                        BookCityFragmentChild.this.listAdapter.addModel(demo4);

                                        if (z != jxBookList.size() - 1) {
                                            HotModel demoDot1 = new HotModel(7);
                                            BookCityFragmentChild.this.listAdapter.addModel(demoDot1);
                                        }
                                    }
                                }

                            } else if (layout == 2) {

                                if (jxBookList.size() > 0) {
                                    BookCityFragmentChild.this.putCardAt(BookCityFragmentChild.this.listAdapter.getCount(),tagInfo.getTempCard(tagName));

                                    HotModel demo4 = null;
                                    Book book = jxBookList.get(0).toBook();
                                    demo4 = new HotModel(4);
                                    demo4.setStat(stat);
                                    demo4.setData(book);
                                    BookCityFragmentChild.this.listAdapter.addModel(demo4);

                                    // 剩下的请情况判断
                                    for (int z = 1; z < jxBookList.size(); z++) {
                                        book = jxBookList.get(z).toBook();
                                        demo4 = new HotModel(8);
                                        demo4.setStat(stat);
                                        demo4.setData(book);
                                        BookCityFragmentChild.this.listAdapter.addModel(demo4);
                                        // 添加间隙，如果不是最后一条
                                        if (z != jxBookList.size() - 1) {
                                            HotModel demoDot1 = new HotModel(7);
                                            BookCityFragmentChild.this.listAdapter.addModel(demoDot1);
                                        }
                                    }
                                }

                            } else if (layout == 3) {
                                BookCityFragmentChild.this.putCardAt(BookCityFragmentChild.this.listAdapter.getCount(),tagInfo.getTempCard(tagName));

                                if (jxBookList.size() > 0) {
                                    HotModel demo4 = null;

                                    Book book = jxBookList.get(0).toBook();
                                    demo4 = new HotModel(6);
                                    demo4.setStat(stat);
                                    demo4.setData(book);
                                    BookCityFragmentChild.this.listAdapter.addModel(demo4);

                                    List<Book> topTenBooks = new ArrayList<Book>();
                                    for (int z = 1; z < jxBookList.size(); z++) {
                                        book = jxBookList.get(z).toBook();
                                        topTenBooks.add(book);
                                    }
                                    HotModel demo5 = new HotModel(0);
                                    demo5.put("KEY_SHOW_OR_HIDDEN_DISCOUNT_BOOK", "0");
                                    demo5.setCcb(BookCityFragmentChild.this);
                                    demo5.setStat(stat);
                                    demo5.setData(topTenBooks);
                                    BookCityFragmentChild.this.listAdapter.addModel(demo5);
                                }

                            } else if (layout == 6 || layout == 7 || layout == 9) {
                                BookCityFragmentChild.this.putCardAt(BookCityFragmentChild.this.listAdapter.getCount(),tagInfo.getTempCard(tagName));

                                if (jxBookList.size() > 0) {
                                    // 每三本书分为一组
                                    List<List<Book>> lastPartBooks = new ArrayList<List<Book>>();

                                    List<Book> itemPartBooks = null;

                                    for (int z = 0; z < jxBookList.size(); z++) {
                                        if (itemPartBooks == null) {
                                            itemPartBooks = new ArrayList<Book>();
                                        }
                                        itemPartBooks.add(jxBookList.get(z).toBook());
                                        if (itemPartBooks.size() >= 3) {
                                            lastPartBooks.add(itemPartBooks);
                                            itemPartBooks = null;
                                        }
                                    }

                                    int lastPartBooksIndex = 0;
                                    for (List<Book> lastPartBook : lastPartBooks) {
                                        HotModel demo4 = null;
                                        if (lastPartBooksIndex == 0) {
                                            demo4 = new HotModel(0);
                                        } else {
                                            demo4 = new HotModel(14);
                                        }
                                        demo4.put("KEY_SHOW_OR_HIDDEN_DISCOUNT_BOOK", "0");
                                        demo4.setCcb(BookCityFragmentChild.this);
                                        demo4.setStat(stat);
                                        demo4.setData(lastPartBook);
                                        BookCityFragmentChild.this.listAdapter.addModel(demo4);

                                        lastPartBooksIndex++;
                                    }
                                }
                            } else {
                                BookCityFragmentChild.this.putCardAt(BookCityFragmentChild.this.listAdapter.getCount(),tagInfo.getTempCard(tagName));
                                List<Book> first3Books = new ArrayList<Book>();
                                List<Book> lastPartBooks = new ArrayList<Book>();
                                for (JXBookItem jxBookItem : jxBookList) {
                                    if (first3Books.size() < limitBookCount) {
                                        first3Books.add(jxBookItem.toBook());
                                    } else {
                                        lastPartBooks.add(jxBookItem.toBook());
                                    }
                                }

                                // 主流逻辑，先添加收个书本，附带原则
                                HotModel demo3 = null;
                                HotModel demo4 = null;

                                demo3 = new HotModel(0);
                                demo3.put("KEY_SHOW_OR_HIDDEN_DISCOUNT_BOOK","0");
                                demo3.setCcb(BookCityFragmentChild.this);
                                demo3.setData(first3Books);
                                demo3.setStat(stat);
                                BookCityFragmentChild.this.listAdapter.addModel(demo3);
                                // 添加间隙
                                HotModel demoDot1 = new HotModel(7);
                                BookCityFragmentChild.this.listAdapter.addModel(demoDot1);

                                // 剩下的请情况判断
                                for (int z = 0; z < lastPartBooks.size(); z++) {
                                    Book book = lastPartBooks.get(z);
                                    demo4 = new HotModel(1);
                                    demo4.setStat(stat);
                                    demo4.setData(book);

                                    BookCityFragmentChild.this.listAdapter.addModel(demo4);
                                    // 添加间隙，如果不是最后一条
                                    if (z != lastPartBooks.size() - 1) {
                                        demoDot1 = new HotModel(7);
                                        BookCityFragmentChild.this.listAdapter.addModel(demoDot1);
                                    }
                                }

                            }

                        }
                        BookCityFragmentChild.this.listAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        // Always clears the guard and hides the footer, so a failed page can be
                        // requested again on the next scroll.
                        loadingMore.set(false);
                        updateFooterState(3);
                    }
                }.execute();
            }
        }
    }

    //---------------------------处理上拉加载相关逻辑---------------------------------------

    View footerView;//上拉加载的底部视图
    int footerHeight = 0;

    /**
     * Adds MainActivity's spacer view as a footer below the loading footer.
     */
    private void addListFooter() {
        this.hotListView.addFooterView(MainActivity.createSpacerView(getActivity()));
    }

    /**
     * Inflates and measures the loading footer on first use, then hides it with a negative bottom
     * padding of its full height. It is added as a footer that cannot be selected.
     */
    private void initFooter() {
        if(inflater==null){
            initInflater();
        }
        if (footerView == null) {
            footerView = inflater.inflate(R.layout.refresh_footer_2, null);
            measureView(footerView);
        }
        footerHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, 0, 0, footerHeight * -1);
        footerView.invalidate();
        hotListView.addFooterView(footerView, null, false);
    }

    /**
     * State 2 shows the loading footer and, if the list is already at its end, jumps to the last
     * row so the footer is seen. State 3 hides it again, and other values do nothing.
     */
    private void updateFooterState(int footerState) {
        if (footerState == 2) {
            footerView.setPadding(0, 0, 0, 0);
            try {
                if (hotListView.getLastVisiblePosition() - hotListView.getHeaderViewsCount() >= this.listAdapter.getCount() - 1) {
                    int lastSelection = hotListView.getHeaderViewsCount() + this.listAdapter.getCount() + hotListView.getFooterViewsCount() - 1;
                    hotListView.setSelection(lastSelection);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (footerState == 3) {
            footerView.setPadding(0, 0, 0, footerHeight * -1);
        }
    }

    /**
     * Measures a view that is not attached yet. Width comes from its layout params against an
     * unspecified parent spec; height is exact when a positive height is set and unbounded
     * otherwise, so getMeasuredHeight returns its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int lpHeight = p.height;
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Event key for banner clicks: the prefix plus M, W, F or P by big tag type, or the bare
     * prefix for any other value. The PV and flow variants below follow the same pattern.
     */
    private String getBannerPrefix(){
        StringBuilder sb=new StringBuilder("Feature_Banner_");
        String key=this.getBigTagType();
        if("Man".equalsIgnoreCase(key)){
            sb.append("M");
        }else if("Woman".equalsIgnoreCase(key)){
            sb.append("W");
        }else if("Free".equalsIgnoreCase(key)){
            sb.append("F");
        }else if("Publish".equalsIgnoreCase(key)){
            sb.append("P");
        }
        return sb.toString();
    }

    private String getBannerPvPrefix(){
        StringBuilder sb=new StringBuilder("Feature_BannerPV_");
        String key=this.getBigTagType();
        if("Man".equalsIgnoreCase(key)){
            sb.append("M");
        }else if("Woman".equalsIgnoreCase(key)){
            sb.append("W");
        }else if("Free".equalsIgnoreCase(key)){
            sb.append("F");
        }else if("Publish".equalsIgnoreCase(key)){
            sb.append("P");
        }
        return sb.toString();
    }

    private String getFlowPrefix(){
        StringBuilder sb=new StringBuilder("Feature_Flow_");
        String key=this.getBigTagType();
        if("Man".equalsIgnoreCase(key)){
            sb.append("M");
        }else if("Woman".equalsIgnoreCase(key)){
            sb.append("W");
        }else if("Free".equalsIgnoreCase(key)){
            sb.append("F");
        }else if("Publish".equalsIgnoreCase(key)){
            sb.append("P");
        }
        return sb.toString();
    }

    private String getFlowPvPrefix(){
        StringBuilder sb=new StringBuilder("Feature_FlowPV_");
        String key=this.getBigTagType();
        if("Man".equalsIgnoreCase(key)){
            sb.append("M");
        }else if("Woman".equalsIgnoreCase(key)){
            sb.append("W");
        }else if("Free".equalsIgnoreCase(key)){
            sb.append("F");
        }else if("Publish".equalsIgnoreCase(key)){
            sb.append("P");
        }
        return sb.toString();
    }

    private String getSecondPvPrefix(){
        StringBuilder sb=new StringBuilder("Feature_SecondPV_");
        String key=this.getBigTagType();
        if("Man".equalsIgnoreCase(key)){
            sb.append("M");
        }else if("Woman".equalsIgnoreCase(key)){
            sb.append("W");
        }else if("Free".equalsIgnoreCase(key)){
            sb.append("F");
        }else if("Publish".equalsIgnoreCase(key)){
            sb.append("P");
        }
        return sb.toString();
    }

    @Override
    public void callback(Book book, int position, int subPosition, HotStat stat) {
        openBookDetail(position, book, stat);
    }

    /**
     * Public access to the channel params JSON, which buildLandExtras also uses.
     */
    public String getPageParams() {
        return buildPageParams();
    }

    private AtomicInteger flowPage=new AtomicInteger(0);

    @Override
    public void onClick(View v){
        if (advImage == v) {
            if (jxModel == null) {
                return;
            }
            JXImageItem jxImageItem = jxModel.getRecomendBanner();
            if (jxImageItem != null) {
                StatRecord sr = buildStatRecord(StatActionType.click, jxImageItem, "精选底部非常驻广告_item");
                trackRecord(sr);
                LandUtil.handLand(getActivity(), jxImageItem.getLand());
            }
        }
    }
}
