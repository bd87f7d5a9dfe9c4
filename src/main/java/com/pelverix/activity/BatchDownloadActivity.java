/*
 * Lets the user pick chapters of an online book, in groups of twenty, and queue them for download,
 * buying the paid ones first. onCreate reads the Book and start position from the launching Intent
 * and wires the expandable list. ensureWebView then either syncs the bought list first or goes
 * straight to loadChapters, whose result checkBindMobile turns into groups. Every checkbox change,
 * from a child row, a group header or the select-all menu item, ends in getRechargeNotice, which
 * totals the checked chapters and refreshes the price bar. The buy button runs downloadSelected,
 * which queues free or bought chapters at once, sends unbought ones through ChapterBuyTask, and
 * returns a start chapter index to the caller through finishWithIndex.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.exception.NetworkRequestException;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BatchDownloadExpandAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.enums.LastBuyType;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.holder.BatchDownloadGroupState;
import com.pelverix.holder.ToggleFlags;
import com.pelverix.model.BatchDownloadGroup;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.ChapterBuyTask;
import com.pelverix.task.OnLineChapterListTask;
import com.pelverix.task.UserCoinSyncTask;
import com.pelverix.task.online.BuyedListTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.ThemeColors;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.widget.PinnedHeaderExpandableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 批量缓存小说页面
 */

public class BatchDownloadActivity extends R2aActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener ,
        ExpandableListView.OnGroupClickListener ,
        ExpandableListView.OnGroupCollapseListener ,
        ExpandableListView.OnGroupExpandListener ,
        PinnedHeaderExpandableListView.OnHeaderUpdateListener {

    /**
     * Intent action set by createIndexIntent; finishWithIndex compares against it to decide which
     * start index goes back to the caller.
     */
    private static final String chapterIndexAction="ACTION_BY_CHAPTER_INDEX";

    /**
     * Intent action set by createIdIntent; the start chapter is then resolved in loadChapters by
     * matching the chapter_id extra against the loaded list.
     */
    private static final String chapterIdAction="ACTION_BY_CHAPTER_ID";

    @InjectView(R.id.act_batch_download_normal_lv)
    ListView normalListView;

    /**
     * Flat chapter adapter attached in onCreate; checkBindMobile hides its list once chapters
     * arrive, and onRefresh and resetPayState are the methods here that read its items.
     */
    com.pelverix.adapter.BatchDownloadChildAdapter normalAdapter;

    /**
     * Expandable list of twenty-chapter groups; the checked, enabled and selected flags behind all
     * price totals live in its adapter's group and child items.
     */
    @InjectView(R.id.act_batch_download_expand_lv)
    PinnedHeaderExpandableListView expandListView;

    /**
     * Looked up by id in onCreate rather than injected, so it stays null when the layout has no
     * such view, and every use checks for that.
     */
    ImageView bannerView;

    @InjectView(R.id.act_signle_buy_buy_count)
    TextView buyCountView;
    @InjectView(R.id.act_signle_buy_buy_price)
    TextView buyPriceView;
    @InjectView(R.id.act_signle_buy_buy_price_unit)
    TextView buyPriceUnitView;
    @InjectView(R.id.act_signle_buy_buy_price_new)
    TextView buyPriceNewView;
    @InjectView(R.id.act_signle_buy_buy_free_gold_num)
    TextView freeGoldNumView;

    @InjectView(R.id.act_signle_buy_buy_btn)
    TextView buyButton;

    /**
     * Clicks on this view reach onClick but its branch there does nothing.
     */
    @InjectView(R.id.act_signle_buy_include_child_layout)
    View includeChildLayout;

    BatchDownloadExpandAdapter expandAdapter = null;

    /**
     * Position in chapters where the selection starts. It is -1 when the Intent has no
     * chapter_index, until loadChapters finds the chapter_id; it picks the group that is scrolled
     * to, the child created with its second flag set, and the lower bound for downloadStartIndex.
     */
    private int chapterIndex = 0;

    private Book book = null;

    /**
     * Default unit label; onCreate replaces it with book.getChapterUnit() when a book is present,
     * before it is passed to the expand adapter and used in the totals text.
     */
    String chapterUnit = "章";

    /**
     * Full server chapter list; stays null until loadChapters receives a non-empty list, and
     * addGroupsIfNeeded indexes straight into it.
     */
    List<OnLineChapterInfo> chapters = null;

    /**
     * Called by a group item with the group position as the first index; showTopLayout then copies
     * that group's selected flag onto its children.
     */
    OnAdapterItemStateChangeListener<BatchDownloadGroup , BatchDownloadGroupState> groupStateListener=new OnAdapterItemStateChangeListener<BatchDownloadGroup, BatchDownloadGroupState>() {
        @Override
        public void onStateChanged(AdapterItem<BatchDownloadGroup, BatchDownloadGroupState> item, View view, int... indexes) {
            int groupIndex = indexes[0];
            showTopLayout(groupIndex);
        }
    };

    /**
     * Called on any child state change. A single change may break a full selection, so the menu
     * item goes back to the select-all tag and label before the totals are recomputed.
     */
    OnAdapterItemStateChangeListener<OnLineChapterInfo, ToggleFlags> childStateListener=new OnAdapterItemStateChangeListener<OnLineChapterInfo, ToggleFlags>() {
        @Override
        public void onStateChanged(AdapterItem<OnLineChapterInfo, ToggleFlags> item, View view, int... indexes) {
            //恢复为全选
            TextView tvMenu = (TextView) getActionBarMenu().getChildItemView(0);
            tvMenu.setTag(MenuStatus.select_all.name());
            tvMenu.setText("全选");
            getRechargeNotice();
        }
    };


    /**
     * Chapter index handed back to the caller after a download starts; downloadSelected resets it
     * to -1 and fills it before either finish path.
     */
    int downloadStartIndex = -1;

    /**
     * 创建按照章节下标索引方式打开页面的Intent
     */
    public static Intent createIndexIntent(Context context , Book book , int chapterIndex){
        // The Book travels as a Serializable extra and is cast back in onActionBarCreate and
        // onCreate.
        Intent intent=new Intent(context , BatchDownloadActivity.class);
        intent.setAction(chapterIndexAction);
        Bundle extras=new Bundle();
        extras.putSerializable("book" , book);
        extras.putInt("chapter_index" , chapterIndex);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * 创建按照章节ID方式打开页面的Intent
     */
    public static Intent createIdIntent(Context context , Book book , String chapterId){
        Intent intent=new Intent(context , BatchDownloadActivity.class);
        intent.setAction(chapterIdAction);
        Bundle extras=new Bundle();
        extras.putSerializable("book" , book);
        extras.putString("chapter_id" , chapterId);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_batch_download;
    }

    /**
     * Values stored as the menu text view's tag; onActionBarClick turns the tag back with valueOf,
     * so the tag text must equal one of these names.
     */
    public enum MenuStatus{
        select_all ,
        cancel ;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // Reads the book here as well as in onCreate so the title can use its chapter label
        // whichever runs first; the null check means only the first read assigns. A missing
        // chapter_index becomes -1, which makes loadChapters search by chapter_id.
        if(this.book == null){
            Bundle extras = getIntent().getExtras();
            this.book = (Book)extras.getSerializable("book");
            this.chapterIndex = extras.getInt("chapter_index", -1);
        }

        String unit = book != null ? book.getChaptersLabel() : "";

        ActionBarMenu abm = new ActionBarMenu("选择" + unit);

        // The single menu item; its tag starts as select_all, flips on each click, and is reset by
        // childStateListener.
        TextView cancelTextView = getTopTextView("全选" ,16);
        cancelTextView.setTextColor(ThemeColors.getThemeColor());
        cancelTextView.setTag(MenuStatus.select_all.name());
        ActionBarMenu.ItemView view1 = new ActionBarMenu.ItemView(cancelTextView);
        view1.setClickable(true);
        List<ActionBarMenu.ItemView> itemList = new ArrayList<>();
        itemList.add(view1);
        abm.setItems(itemList);

        return abm;
    }

    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);

        // Other views and an empty tag are ignored, so valueOf below never receives null or empty
        // text.
        if(!(v instanceof TextView)) return;

        TextView tvMenu = (TextView) v;
        String tag = (String)tvMenu.getTag();
        if(StringUtil.isEmpty(tag)) return;

        // valueOf throws IllegalArgumentException for a tag that is not a MenuStatus name.
        MenuStatus selectStatus = MenuStatus.valueOf(tag);

        // select_all checks every chapter not yet on disk and flips the item to cancel; cancel
        // clears those checks and flips it back.
        if(selectStatus == MenuStatus.select_all){
            selectAll(true);//全选
            tvMenu.setTag(MenuStatus.cancel.name());
            tvMenu.setText("取消");
        }else if(selectStatus == MenuStatus.cancel){
            selectAll(false);//取消选择
            tvMenu.setTag(MenuStatus.select_all.name());
            tvMenu.setText("全选");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        hideNavigation();

        super.onCreate(savedInstanceState);
        placeholder();
        // Same guarded read as in onActionBarCreate. The book has to be present, since
        // ensureWebView and isChapterDownloaded dereference it without a null check.
        if(this.book == null){
            Bundle extras = getIntent().getExtras();
            this.book = (Book)extras.getSerializable("book");
            this.chapterIndex = extras.getInt("chapter_index", -1);
        }

        // Sub type handed to both adapters: 2 for mp3 books, 1 for cartoon books, 0 otherwise; mp3
        // is tested first, so a book reporting both gets 2.
        int bookSubType = 0 ;
        if(book!=null){
           chapterUnit = book.getChapterUnit();
           if(book.isMp3Book()){
               bookSubType=2;
           } else if(book.isCartoonBook()){
               bookSubType=1;
           }
        }

        this.buyIncludeView.setVisibility(View.GONE);
        this.buyButton.setOnClickListener(this);

        // The adapter must be attached before ensureWebView starts loading, because the load
        // callbacks fill it through addGroupsIfNeeded.
        expandAdapter = new BatchDownloadExpandAdapter(this , chapterUnit ,bookSubType);
        expandListView.setAdapter(expandAdapter);
        expandListView.setOnGroupClickListener(this);
        expandListView.setOnChildClickListener(this);
        expandListView.setOnGroupExpandListener(this);
        expandListView.setOnGroupCollapseListener(this);
        expandListView.setOnHeaderUpdateListener(this);

        ensureWebView();

        normalAdapter=new com.pelverix.adapter.BatchDownloadChildAdapter(this , bookSubType);
        normalListView.setAdapter(normalAdapter);

        // Header checkbox callback from the pinned header; the bounds check drops positions
        // outside the current group count, such as a header toggled before any group exists.
        expandListView.setCallBackListener(new PinnedHeaderExpandableListView.OnGroupCheckListener() {
            @Override
            public void onGroupChecked(int groupPosition, boolean isChecked) {
                if(groupPosition < 0 || groupPosition >= expandAdapter.getGroupCount())return;
                ((BatchDownloadGroupState)expandAdapter.getGroup(groupPosition).getState()).setSelected(isChecked);
                showTopLayout(groupPosition);
            }
        });

        //显示banner
        bannerView = (ImageView) findViewById(R.id.cs_invite_banner_iv);
        if(bannerView != null) {
            // With the free tab off the banner is hidden and no view stat or click listener is
            // set.
            if (!MainActivity.isFreeTabEnabled()) {
                bannerView.setVisibility(View.GONE);
            } else {
                bannerView.setVisibility(View.VISIBLE);

                //获取配置信息
                if (book != null) {
                    UmengAllConfig umengConfig = AppPreferences.getUmengConfig();
                    String bannerUrl = umengConfig != null ? umengConfig.getA22() : null;

                    // Hidden when no banner URL is configured, for cartoon and mp3 books, or when
                    // the book's score is zero or less; a null book skips this block and leaves
                    // the banner visible with no image loaded.
                    if (StringUtil.isEmpty(bannerUrl) ||
                            book.isCartoonBook() || book.isMp3Book() ||
                            book.getBookScore() <= 0) {
                        bannerView.setVisibility(View.GONE);
                    } else {
                        //加载图片
                        ImageLoaderUtil.displayPubImage(bannerUrl, bannerView, R.drawable.ic_book_default_hor);
                        bannerView.setVisibility(View.VISIBLE);
                    }
                }
                //添加浏览事件
                SFHelper.addToDB(createStatRecord(StatActionType.view , null));

                //--设置点击事件
                bannerView.setOnClickListener(this);
                //按990:120的比例调整banner高度

                bannerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int w = bannerView.getWidth();
                            if (w > 0) {
                                int h = Math.round(120 * w / 990.0F);
                                ImageUtil.setLayoutParamsByPX(bannerView, w, h);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

    }

    /**
     * Loads the invitation explanation screen by class name at runtime; if that class cannot be
     * found the exception is printed and no screen opens.
     */
    public static void openInvitationExplain(Context ctx , String bookName , String bookId){
        try {
            Class<?> cls = Class.forName("com.pelverix.xsmfyd.activity.InvitationFriendExplainActivity");
            Intent intent = new Intent(ctx , cls);
            intent.putExtra("bookName" , bookName);
            intent.putExtra("bookId" ,  bookId);
            ctx.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        // Banner click records a click stat and opens the explanation screen for the current book;
        // without a book nothing happens.
        if(v == this.bannerView){
            Book book = resumePendingPayment();
            if(book != null){
                //添加点击事件
                SFHelper.addToDB(createStatRecord(StatActionType.click , null));

                String bookId = book.getBookID();
                openInvitationExplain(this , book.getBookTitle() , bookId);
            }
        }else if(v == this.includeChildLayout){

        }else if(v == this.buyButton){
            // Marks the purchase as a custom selection, then calls downloadSelected with dialogs
            // allowed, so a short balance opens the pay panel instead of attempting the purchase.
            setLastBuyType(LastBuyType.custom_buy);
            this.downloadSelected(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Adapters are released only when they were created.
        if(expandAdapter!=null){
            expandAdapter.destory();
        }
        if(normalAdapter!=null){
            normalAdapter.destory();
        }
        // Sends the page view event tagged with a suffix derived from the book's type.
        PlatformUtil.onEventWithParam("Read_Batch_PV", "列表" + PlatformUtil.getBookTypeSuffix(book));
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Chapters already on disk are forced unchecked so they never enter a download; others
        // toggle. Returning true consumes the click.
        AdapterItem<OnLineChapterInfo, ToggleFlags> child = expandAdapter.getChild(groupPosition, childPosition);
        ToggleFlags state = child.getState();
        //是否已下载
        boolean isDownloaded = isChapterDownloaded(child.getData());
        if(isDownloaded){
            state.setChecked(false);
        }else{
            state.setChecked( ! state.isChecked());
        }
        expandAdapter.notifyDataSetChanged();
        getRechargeNotice();
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list expand or collapse the group itself, which then calls
        // onGroupExpand or onGroupCollapse.
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        ((BatchDownloadGroupState)expandAdapter.getGroup(groupPosition).getState()).setExpanded(false);
        expandListView.setSelectedGroup(groupPosition);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        ((BatchDownloadGroupState)expandAdapter.getGroup(groupPosition).getState()).setExpanded(true);
        expandListView.setSelectedGroup(groupPosition);
    }

    private void loadChapters(String bookId, boolean showLoading){
        // onSuccess hands the list to onChaptersLoaded, which runs the superclass onSuccess before
        // touching any state here.
        new OnLineChapterListTask(this , bookId){

            @Override
            protected void onSuccess(Object o) throws Exception {
                onChaptersLoaded((List<OnLineChapterInfo>) o);
            }

            protected void onChaptersLoaded(List<OnLineChapterInfo> chapters) throws Exception {
                super.onSuccess(chapters);
                // A null or empty list changes nothing, so the expandable list stays empty and
                // hidden state is kept.
                if(chapters != null && chapters.size() != 0){
                    BatchDownloadActivity.this.chapters = chapters;

                    // Opened by id: the scan matches chapter_id case-insensitively and sets
                    // chapterIndex to the match. If nothing matches, chapterIndex stays -1,
                    // counting never starts, and addGroupsIfNeeded falls back to the first group.
                    if(chapterIndex < 0){
                        String chapterId = BatchDownloadActivity.this.getIntent().getExtras().getString("chapter_id");
                        int downloadTag = 0;
                        int limitCount = 0;
                        for (int i = 0 ; i < BatchDownloadActivity.this.chapters.size() ; i++) {
                            OnLineChapterInfo chapter = BatchDownloadActivity.this.chapters.get(i);
                            //查找指定开始位置的章节索引
                            if (chapterId != null && chapterId.equalsIgnoreCase(chapter.getId())) {
                                downloadTag = 1;
                                BatchDownloadActivity.this.chapterIndex = i;
                            }
                            // From the start chapter on, counts chapters that cost coins, are not
                            // bought and are not on disk, and ends the scan at the 101st such
                            // chapter; in the id branch this end also stops the search for later
                            // matches.
                            if (downloadTag != 0) {
                                //最多统计100个需购买的章节
                                if(chapter.getCoin() > 0 && !BookReadingActivityNew.isChapterBought(chapter.getId()) && !isChapterDownloaded(chapter)){
                                    limitCount++;
                                    if(limitCount > 100){
                                        break;
                                    }
                                }
                            }
                        }
                    }else{
                        // Same count, starting directly at the known chapterIndex.
                        int limitCount = 0;
                        for(int i = chapterIndex ; i < BatchDownloadActivity.this.chapters.size() ; i++){
                            OnLineChapterInfo chapter = BatchDownloadActivity.this.chapters.get(i);
                            if(chapter.getCoin() > 0 && !BookReadingActivityNew.isChapterBought(chapter.getId()) && !isChapterDownloaded(chapter)){
                                limitCount++;
                                if(limitCount > 100){
                                    break;
                                }
                            }
                        }
                    }

                    // chapterIndex is settled by this point, so the grouping can find the group
                    // that holds it.
                    checkBindMobile();

                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // On failure chapters stays null and the list is not shown; the dialog is still
                // closed in onFinally.
                super.onException(e);

            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The dialog is shown only when asked. When called after the bought-list sync, the
                // dialog opened by that task is still up and this task's onFinally closes it.
                if (showLoading) showProgressDialog("加载中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 显示章节列表
     */
    private void checkBindMobile(){
        // Builds the groups once, swaps the flat list for the expandable one, recomputes totals
        // and reveals the select-all item; without chapters nothing changes.
        if(chapters != null && chapters.size() != 0){

            addGroupsIfNeeded();

            ActionBarMenu actionBarMenu = getActionBarMenu();

            expandListView.setVisibility(View.VISIBLE);
            normalListView.setVisibility(View.GONE);

            getRechargeNotice();

            actionBarMenu.getChildItemView(0).setVisibility(View.VISIBLE);
        }
    }

    private boolean addGroup(BatchDownloadGroup group , int currentIndex ,boolean isAllDownloaded){
        // Closes a group: the end title is 1-based and the end index 0-based, e.g. a group closed
        // at index 19 ends with title "20". The state starts unselected and collapsed, and the
        // return value tells whether chapterIndex lies in [start, end].
        group.setEndTitle(""+(currentIndex+1));
        group.setEndIndex(currentIndex);
        group.setAllDownloaded(isAllDownloaded);
        BatchDownloadGroupState state = new BatchDownloadGroupState();
        state.setSelected(false);

        boolean oldIndex  = chapterIndex >= group.getStartIndex() && chapterIndex <= group.getEndIndex();

        state.setExpanded(false);
        expandAdapter.addItemGroup(group,state,groupStateListener);

        return oldIndex;
    }

    private void showTopLayout(int groupIndex){
        // Pushes the group's selected flag down: children whose enabled flag is set are always
        // unchecked, and the others take the group's flag; totals are then recomputed.
        AdapterItem<BatchDownloadGroup, BatchDownloadGroupState> groupItem = expandAdapter.getGroup(groupIndex);
        int childCount = groupItem.getData().getChildCount();
        for(int i = 0 ; i < childCount ; i ++){
            AdapterItem<OnLineChapterInfo, ToggleFlags> child = expandAdapter.getChild(groupIndex, i);
            ToggleFlags state = child.getState();
            if(state.isEnabled()){
                state.setChecked(false);
            }else{
                state.setChecked(groupItem.getState().getSelected());
            }
        }
        expandAdapter.notifyDataSetChanged();
        getRechargeNotice();
    }

    /**
     * 计算金额
     */
    private void getRechargeNotice() {
        // Walks every checked child in all groups. Bought chapters count as selected but add
        // neither price nor size; free ones add only size, for cartoon or mp3 books; paid unbought
        // ones add coins and size and join payList. Example cartoon: bought at 5 coins, free at 2
        // MB, paid at 10 coins and 3 MB gives 3 selected, price 10, size 5 MB, one chapter to pay.
        int groupCount = expandAdapter.getGroupCount();
        Book book = resumePendingPayment();
        if(book != null) {
            boolean isComic = book.isCartoonBook();
            boolean isMp3 = book.isMp3Book();
            List<OnLineChapterInfo> payList = new ArrayList<>();

            int childSelectedCount = 0;
            int payCount = 0;
            int price = 0;
            int sizeN = 0;
            for(int i = 0 ; i < groupCount ; i ++){
                AdapterItem<BatchDownloadGroup, BatchDownloadGroupState> this_group_item = expandAdapter.getGroup(i);
                BatchDownloadGroup group = this_group_item.getData();
                int childCount = group.getChildCount();
                for(int j = 0 ; j < childCount ; j++){
                    AdapterItem<OnLineChapterInfo, ToggleFlags> child = expandAdapter.getChild(i, j);
                    ToggleFlags state = child.getState();
                    if(state==null||!state.isChecked()){
                        continue;
                    }
                    OnLineChapterInfo c = child.getData();
                    childSelectedCount++;
                    if(BookReadingActivityNew.isChapterBought(c.getId()) ){
                        continue;
                    }

                    int coinNum = c.getCoin();
                    if(coinNum <= 0 ){
                        if(isComic || isMp3){
                            sizeN += c.getSize();
                        }
                        continue;
                    }
                    payCount++;
                    payList.add(c);
                    price+=coinNum;
                    if(isComic || isMp3){
                        sizeN += c.getSize();
                    }
                }
            }
            // The price bar uses all selected chapters, while the pay panel info gets only the
            // unbought paid list and its coin total.
            showPriceSummary(childSelectedCount,payList,price,sizeN);
            refreshBuyInfo(payList,price,resumePendingPayment());
        }
    }

    //当前书籍是否处于VIP免费期
    private boolean loadPayTypes() {
        // True only when the book is VIP and the stored VIP info reports free time above zero; a
        // missing book or VIP info gives false.
        Book book = resumePendingPayment();
        long canVipFrete = 0;

        if(book != null && book.isVip()){

            VipInfo vipInfo = AppPreferences.getVipInfo();
            if(vipInfo != null){
                canVipFrete = vipInfo.getVipFreeTime();
            }
        }

        return canVipFrete > 0 ;
    }

    private void onRefresh(){
        // Totals the flat list: each paid, unbought chapter is counted and listed, but during a
        // VIP free period its coins are not added, so the price stays 0.
        int payChapterCount = 0;
        int buyPrice = 0;

        List<OnLineChapterInfo> payList = new ArrayList<>();

        List<AdapterItem<OnLineChapterInfo, ToggleFlags>> items = this.normalAdapter.getItems();

        boolean hasVip = loadPayTypes();
        for(AdapterItem<OnLineChapterInfo, ToggleFlags> item : items ){
            OnLineChapterInfo chapter = item.getData();
            int coinNum = chapter.getCoin();
            if(coinNum > 0 && !BookReadingActivityNew.isChapterBought(chapter.getId())){
                payChapterCount++;
                payList.add(chapter);

                if(!hasVip){
                    buyPrice += coinNum;
                }
            }
        }
        int payNum2 = getPayNum2(payList, buyPrice, resumePendingPayment());
        summaryPlaceholder(buyPrice, payNum2, payChapterCount);
    }

    private void summaryPlaceholder(int price,int couponAmount,int payChapterCount){
    }

    /**
     * 检查章节是否已经下载了
     */
    private boolean isChapterDownloaded(OnLineChapterInfo chapterInfo){
        // A text chapter counts as downloaded when its file exists, is a regular file and is
        // longer than 10 bytes; a file of 10 bytes or fewer counts as missing.
        File file=new File(PathUtil.getOnlineBookFile(book.getBookID(),chapterInfo.getId()));
        boolean s = file.exists() && file.isFile() && file.length() > 10;
        // For mp3 books the result is replaced by whether the hashed chapter path exists; if that
        // check throws, the text-file result is kept.
        if(book.isMp3Book()){
            String chapterSavePath = PathUtil.getHashedChapterPath(book.getBookID(),chapterInfo.getId());
            try {
                s = IOUtil.fileExist(chapterSavePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    private void adjustListHeight(){
        // Re-reads download status from disk: the enabled flag is set for downloaded children,
        // which are also unchecked. A group counts as fully downloaded when the count equals its
        // child count; unlike addGroupsIfNeeded this needs no count above zero. Fully downloaded
        // groups lose their selected flag.
        int groupCount = expandAdapter.getGroupCount();
        for(int i = 0 ; i < groupCount ; i ++){

            AdapterItem<BatchDownloadGroup, BatchDownloadGroupState> this_group_item = expandAdapter.getGroup(i);
            BatchDownloadGroup group = this_group_item.getData();
            int childCount = group.getChildCount();
            int chapterDownloadedCount=0;
            for(int j = 0 ; j < childCount ; j++){

                AdapterItem<OnLineChapterInfo, ToggleFlags> child = expandAdapter.getChild(i, j);
                ToggleFlags state = child.getState();
                if(state == null){
                    continue;
                }
                boolean isEnabled = isChapterDownloaded(child.getData());
                state.setEnabled(isEnabled);
                if(state.isEnabled()){
                    state.setChecked(false);
                    chapterDownloadedCount++;
                }
            }
            //检查是否全部下到了本地
            group.setAllDownloaded(chapterDownloadedCount == childCount);

            BatchDownloadGroupState batchDownloadGroupState = this_group_item.getState();
            if(batchDownloadGroupState != null && group.isAllDownloaded()){
                batchDownloadGroupState.setSelected(false);
            }
        }

        expandAdapter.notifyDataSetChanged();
        getRechargeNotice();
    }

    /**
     * 重置缓存状态
     */
    private void resetPayState(){
        // Resets each flat item: enabled mirrors the disk check, checked and selected are cleared,
        // and hidden is set.
        for(AdapterItem<OnLineChapterInfo, ToggleFlags> item : normalAdapter.getItems()){
            OnLineChapterInfo chapter = item.getData();
            ToggleFlags state = item.getState();
            state.setEnabled(isChapterDownloaded(chapter));
            state.setChecked(false);
            state.setSelected(false);
            state.setHidden(true);
        }
        normalAdapter.notifyDataSetChanged();
    }

    private void selectAll(boolean isSelected){
        // Only children whose enabled flag is clear, that is not marked downloaded, change their
        // check; the group flag follows only for groups not fully downloaded, so those keep
        // selected false.
        int groupCount = expandAdapter.getGroupCount();
        for(int i = 0 ; i < groupCount ; i++){
            AdapterItem<BatchDownloadGroup, BatchDownloadGroupState> this_group_item =  expandAdapter.getGroup(i);
            BatchDownloadGroup group = this_group_item.getData();
            int childCount = group.getChildCount();
            for(int j = 0 ; j < childCount ; j++){
                ToggleFlags batchDownloadState = (ToggleFlags) expandAdapter.getChild(i, j).getState();
                if(batchDownloadState != null && !batchDownloadState.isEnabled()){
                    batchDownloadState.setChecked(isSelected);
                }
            }
            if( ! group.isAllDownloaded()){
                ((BatchDownloadGroupState)expandAdapter.getGroup(i).getState()).setSelected(isSelected);
            }
        }
        expandAdapter.notifyDataSetChanged();
        getRechargeNotice();
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // On SettingService.eventSlotE, on the UI thread: the pay panel is closed, then a recharge
        // source record is submitted if the event extra carries "_gold_". Separate try blocks keep
        // a pay-panel failure from skipping the report.
        if(event.getWhat() == SettingService.eventSlotE){
            postRunOnUi(new UITask(this, event) {
                @Override
                public void run() {
                    try{
                        BatchDownloadActivity.this.closePayPanel(new String[]{"1"});
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    try{
                        BaseEvent data=(BaseEvent) getData();
                        if(data!=null){
                            Map extra=data.getExtra();
                            if(extra!=null&&extra.containsKey("_gold_")){

                                String fromAddress = BatchDownloadActivity.this.getFromAddress();

                                // Source code "3" by default, "7" when opened from
                                // BookDetailsActivity, and the book's own source when that equals
                                // "65".
                                String fromSource = "3";
                                if(BookDetailsActivity.class.getName().equalsIgnoreCase(fromAddress))
                                    fromSource = "7";

                                Book book = BatchDownloadActivity.this.resumePendingPayment();
                                if(book != null){
                                    if("65".equals(book.getFromSource())){
                                        fromSource = book.getFromSource();
                                    }
                                }

                                //用来自书籍Id充值
                                TempUserSourceParam param = TempUserSourceParam.createByRecharge(BatchDownloadActivity.this.resumePendingPayment().getBookID(),fromSource);
                                // Gold and money arrive as strings; a bad number or a missing
                                // "_money_" throws before SFHelper.submit, is caught below, and
                                // nothing is submitted.
                                param.setGold(Integer.parseInt((String) extra.get("_gold_")));
                                param.setMoney(Float.parseFloat((String) extra.get("_money_")));
                                SFHelper.submit(param);

                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void downloadSelected(boolean isCanShowDialog){
        // Collects checked chapters that are not on disk, in group then child order; that order
        // decides downloadStartIndex below.
        List<OnLineChapterInfo> chapters=new ArrayList<>();//需要下载的章节信息
        int groupCount = expandAdapter.getGroupCount();
        for(int i = 0 ;i < groupCount ; i++){
            AdapterItem<BatchDownloadGroup, BatchDownloadGroupState> this_group_item = expandAdapter.getGroup(i);
            BatchDownloadGroup group = this_group_item.getData();
            int childCount = group.getChildCount();
            for(int j = 0 ; j < childCount ; j++){
                AdapterItem<OnLineChapterInfo, ToggleFlags> child = expandAdapter.getChild(i, j);
                ToggleFlags state = child.getState();
                if(state==null||!state.isChecked()){
                    continue;
                }
                if(isChapterDownloaded(child.getData()))continue;
                chapters.add(child.getData());
            }
        }

        // An empty selection or no network ends the call with a toast and no state change.
        if(chapters.size() == 0){
            ToastUtil.show(this, "请选择要下载的章节！");
            return;
        }

        if(!NetworkUtil.isAvailable(this)){
            ToastUtil.show(this, "网络不可用");
            return;
        }
        List<OnLineChapterInfo> chapterInfos = new ArrayList<>();//不需要调用订阅的
        List<OnLineChapterInfo> chapterInfos1 = new ArrayList<>();//需要调用订阅的
        // downloadStartIndex becomes the first collected chapter whose tmp index is at or after
        // chapterIndex, else the first collected one. Example: chapterIndex 30 with tmp indices
        // 10, 35 and 40 gives 35; chapterIndex 50 gives 10.
        downloadStartIndex=-1;
        int totalFee = 0;
        for(OnLineChapterInfo chapter : chapters){

            if(downloadStartIndex==-1&&chapter.getTmpChapterIndex()>=chapterIndex){
                downloadStartIndex=chapter.getTmpChapterIndex();
            }
            // Free chapters and already bought ones go straight to the download list; the rest go
            // to the purchase list and add to totalFee.
            if(chapter.getCoin()<=0){
                chapterInfos.add(chapter);
                continue;
            }
            if(BookReadingActivityNew.isChapterBought(chapter.getId())){
                chapterInfos.add(chapter);
                continue;
            }
            chapterInfos1.add(chapter);
            totalFee += chapter.getCoin();
        }

        if(downloadStartIndex==-1){
            downloadStartIndex=chapters.get(0).getTmpChapterIndex();
        }

        int payNum2Size = chapterInfos1.size();
        // getPayNum2 turns the purchase list and fee into the amount given to ChapterBuyTask and
        // checked against the balance.
        int payNum2 = getPayNum2(chapterInfos1, totalFee, resumePendingPayment());

        if(payNum2Size>0) {
            final Book b = resumePendingPayment();
            User user = AppPreferences.getUser();
            int gold = 0;
            int coupon = 0;
            if (user != null) {
                gold = (int) user.getAndroidGoldNum();
                coupon = user.getCoupon();
            }
            boolean isVipFree = false;
            VipInfo vipInfo=AppPreferences.getVipInfo();
            // A VIP book during the VIP free period skips the balance check.
            if(resumePendingPayment().isVip()&&vipInfo!=null&&vipInfo.getVipFreeTime()>0){//開通Vip会员
                isVipFree=true;
            }
            // Short balance with dialogs allowed: pay params and panel info are set and the call
            // returns, so nothing is queued, free chapters included. With dialogs not allowed, as
            // on retry or after a coin sync, the purchase is attempted anyway and a
            // too-little-coin error opens the recharge dialog.
            if (!isVipFree && !b.canBuy(gold, coupon, payNum2) && isCanShowDialog) {
                setBuyParams(payNum2, 2);
                refreshBuyInfo(chapterInfos1, totalFee, resumePendingPayment());
                return;
            }
            new ChapterBuyTask(this, b, chapterInfos1, payNum2) {
                @Override
                protected void onSuccess(Boolean o) throws Exception {
                    onPurchaseResult(o);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    BatchDownloadActivity.this.showProgressDialog("处理中...");
                }

                protected void onPurchaseResult(Boolean b) throws Exception {
                    super.onSuccess(b);
                    // After a successful purchase every chapter held by the task is queued, a
                    // toast shows (download text during the VIP free period), the pay panel hides,
                    // the activity finishes with downloadStartIndex and user info is synced.
                    if (b) {
                        User user = AppPreferences.getUser();
                        String userId = "";
                        if (user != null) userId = user.getUserID();
                        for (OnLineChapterInfo chapter : getChapters()) {
                            ChapterDownloadTask.createTask(BatchDownloadActivity.this, BatchDownloadActivity.this.getWatcherCallback(), chapter, userId, BatchDownloadActivity.this.book);
                        }
                        String tipText = "购买成功!";
                        if (loadPayTypes())
                            tipText = "下载完成!";
                        ToastUtil.show(SupperApplication.getInstance(), tipText);
                        BatchDownloadActivity.this.hidePayPanel();
                        finishWithIndex(downloadStartIndex);
                        syncUserInfo(userId);
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    // Too few coins opens recharge; a network error offers a retry; other errors
                    // go to the default handling.
                    if (e instanceof GoldCoinTooLittleException) {
                        showRechargeDialog();
                    } else if (e instanceof NetworkRequestException) {
                        final Bundle data = new Bundle();
                        SupperActivity.showChoiceDialog(BatchDownloadActivity.this, "提示", "请求出错,是否重试?",
                                data, new ProxyOnClickListener.DialogCallBack() {
                                    @Override
                                    public void onOK(Bundle data) {
                                        // The retry re-collects whatever is checked now and passes
                                        // false, so it never returns early to show the pay panel.
                                        downloadSelected(false);
                                    }

                                    @Override
                                    public void onCancel(Bundle data) { }
                                }, "取消", "重试");
                    } else {
                        super.onException(e);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    BatchDownloadActivity.this.closeProgressDialog();
                }
            }.execute();
        }

        // Free and bought chapters are queued at once, even while a purchase is pending. The
        // activity finishes here only when nothing needs buying; otherwise the purchase success
        // path finishes it.
        if(chapterInfos.size()>0){
            User user = AppPreferences.getUser();
            String userId = "";
            if (user != null) userId = user.getUserID();
            for (OnLineChapterInfo chapter : chapterInfos) {
                ChapterDownloadTask.createTask(this, getWatcherCallback(), chapter, userId, book);
            }
            if(payNum2Size==0){
                finishWithIndex(downloadStartIndex);
            }
            ToastUtil.show(this, "已加入到下载队列");
        }

        // For cartoon books the reading screen is told how many chapters were handed to download
        // or purchase, sent as a string; this happens before the purchase result is known.
        if(resumePendingPayment()!=null&&resumePendingPayment().isCartoonBook()){
            BaseEvent baseEvent = new BaseEvent(getLocation() , findLocation(CartoonReadingActivity.class));
            baseEvent.setWhat(SettingService.eventSlotAp);
            baseEvent.setData(String.valueOf(chapterInfos.size()+payNum2Size));
            super.sendEvent(baseEvent);
        }
    }

    private void finishWithIndex(int index){
        Intent intent=new Intent();
        // Opened by index: the original chapter_index extra goes back (0 if absent) and the
        // computed index is ignored; opened by id: the computed index goes back.
        if(chapterIndexAction.equalsIgnoreCase(getIntent().getAction())){
            intent.putExtra("start_chapter_id_index" , getIntent().getIntExtra("chapter_index" ,0));
        }else{
            intent.putExtra("start_chapter_id_index" , index);
        }

        setResult(Activity.RESULT_OK , intent);
        finish();
    }

    //有评分的书先同步已购列表，再加载章节
    private void ensureWebView() {
        // Books with a score above zero first sync the bought list from the server; loadChapters
        // runs from its onFinally, so chapters load even if the sync fails. Others load at once
        // with their own dialog.
        if(!(book.getBookScore()<=0)){
            new BuyedListTask(this, book.getBookID(), Request_Type_For_Buyed_List.load_by_server){

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    BatchDownloadActivity.this.showProgressDialog("加载中...");
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    BatchDownloadActivity.this.loadChapters(BatchDownloadActivity.this.book.getBookID(), false);
                }

                @Override
                protected boolean isOpened() {
                    return false;
                }
            }.execute();
        }else{
            loadChapters(book.getBookID(), true);

        }

    }

    @Override
    public View createSpacerView() {
        // Header view built from the group row layout at a fixed 51 dp height.
        View view = getLayoutInflater().inflate(R.layout.item_batch_down_group, null);
        int h = ScreenUtil.dip2px(this, 51);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        return view;
    }

    @Override
    public void updatePinnedHeader(View headerView, int groupIndex) {
        // With no groups nothing is drawn; a negative index is clamped to the first group.
        if(expandAdapter.getGroupCount() <= 0)return;
        if(groupIndex < 0){
            groupIndex = 0;
        }
        ImageView expandImageView = (ImageView)headerView.findViewById(R.id.item_batch_down_group_iv);
        CheckBox checkBox = (CheckBox)headerView.findViewById(R.id.item_batch_down_group_status_select_cb);
        TextView downloadTextView = (TextView) headerView.findViewById(R.id.item_batch_down_group_status_download_tv);
        TextView section_range_title = (TextView)headerView.findViewById(R.id.item_batch_down_group_title_tv);

        BatchDownloadGroupState batchDownloadGroupState = (BatchDownloadGroupState) expandAdapter.getGroup(groupIndex).getState();

        checkBox.setChecked(batchDownloadGroupState.getSelected());

        if(batchDownloadGroupState.getExpanded()){
            expandImageView.setImageResource(R.drawable.ic_arrow_new_down);
        }else{
            expandImageView.setImageResource(R.drawable.ic_arrow_new_up);
        }
        BatchDownloadGroup downloadGroup = (BatchDownloadGroup)expandAdapter.getGroup(groupIndex).getData();
        // Title built from the group's 1-based titles and the book's unit, e.g. groups of 20 give
        // "第21-40" plus the unit for the second group.
        section_range_title.setText("第" + downloadGroup.getStartTitle() + "-" + downloadGroup.getEndTitle() + resumePendingPayment().getChapterUnit());
        // Fully downloaded groups show the downloaded label and hide the checkbox, and their
        // selected flag is cleared in the state as well as on screen.
        if(downloadGroup.isAllDownloaded()){
            downloadTextView.setVisibility(View.VISIBLE);
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
            batchDownloadGroupState.setSelected(false);
        }else{
            downloadTextView.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
        }
    }

    private void addGroupsIfNeeded(){
        // Groups are built only once; later calls keep the existing groups and their check states.
        if(expandAdapter.getGroupCount() > 0){
            return;
        }
        BatchDownloadGroup downloadGroup = null;
        int tmpIndex = 0;
        int chapterCount = 0;
        // Twenty chapters per group, the last may be shorter: 45 chapters give 1-20, 21-40 and
        // 41-45. chapterCount counts downloaded chapters in the current group, and a group is
        // marked fully downloaded only when it has at least one and all are.
        for(int i = 0 ; i < chapters.size() ; i++){
            if(downloadGroup == null){
                downloadGroup = new BatchDownloadGroup();
                downloadGroup.setStartTitle(""+(i+1));
                downloadGroup.setStartIndex(i);
                chapterCount = 0;
            }
            OnLineChapterInfo onLineChapterInfo = chapters.get(i);
            boolean chapterDownloaded = isChapterDownloaded(onLineChapterInfo);
            if(chapterDownloaded) chapterCount++;
            // Each child starts unchecked; the second flag is set only for chapterIndex, and the
            // third comes from the disk check.
            ToggleFlags batchDownloadState = new ToggleFlags(false, i == chapterIndex, chapterDownloaded);
            downloadGroup.addItemChild(onLineChapterInfo, batchDownloadState, this.childStateListener);

            if(downloadGroup.getChildCount() >= 20 || i == chapters.size() - 1){
                // tmpIndex becomes the position of the group holding chapterIndex, and stays 0
                // when no group holds it.
                boolean extractOldIndex = addGroup(downloadGroup , i ,(chapterCount > 0 && chapterCount == downloadGroup.getChildCount()));
                if(extractOldIndex){//自动选中包含了当前章节的组
                    tmpIndex = expandAdapter.getGroupCount() - 1;
                }
                downloadGroup = null;
            }
        }
        expandAdapter.notifyDataSetChanged();

        expandListView.setSelectedGroup(tmpIndex);
    }



    private void showPriceSummary(
            int chapterSelectedCount,
            List<OnLineChapterInfo> chapters ,
            int payPrice_1,float size){
        Book book=resumePendingPayment();
        if(book!=null){
            boolean isComic = book.isCartoonBook();

            String tipMessage = "合计：%d" + chapterUnit;

            // Count text, e.g. 3 selected with unit "章" gives "合计：3章".
            tipMessage = String.format(Locale.getDefault() , tipMessage , chapterSelectedCount);

            if(isComic || book.isMp3Book()){
                // Size is divided by 1024 * 1024 before formatting with 2 as the precision
                // argument, e.g. 5242880 becomes 5.0 and is shown with an M suffix.
                tipMessage = tipMessage + " (" + NumberUtil.formatNumber(size / (1024 * 1024f) , 2) + "M) ";
            }

            VipInfo vipInfo= AppPreferences.getVipInfo();

            // With nothing selected the button is disabled, the price shows 0 and the old price is
            // hidden.
            if(chapterSelectedCount == 0){

                buyCountView.setText(tipMessage);
                //开启删除线
                Paint paint = buyPriceView.getPaint();
                paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                buyPriceView.setText("0");
                buyPriceView.setVisibility(View.GONE);
                buyPriceUnitView.setVisibility(View.GONE);


                buyPriceNewView.setText(String.format(Locale.getDefault() , "%d金币" , 0));
                buyButton.setEnabled(false);

                buyButton.setText("请选择" + book.getChaptersLabel());
            }else{
                buyButton.setEnabled(true);

                int gold=0;
                int coupon=0;
                User user = AppPreferences.getUser();
                if(user!=null){
                    gold= (int) user.getAndroidGoldNum();
                    coupon=user.getCoupon();
                }

                boolean isVipFree = false;
                if(resumePendingPayment().isVip()&&vipInfo!=null&&vipInfo.getVipFreeTime()>0){//開通Vip会员
                    isVipFree=true;
                }

                //计算需要支付的值
                int payPrice_2 = getPayNum2(chapters , payPrice_1 , resumePendingPayment());

                // A price to pay is shown only when both the computed and raw prices are above
                // zero, the book is not in the VIP free period and its score is not 0; otherwise
                // the price is forced to 0 and the button offers a plain download.
                if(payPrice_2 > 0 && payPrice_1 > 0 && !isVipFree && (this.resumePendingPayment() == null || this.resumePendingPayment().getBookScore() != 0)){
                    if (book.canBuy(gold, coupon, payPrice_2)) {
                        buyButton.setText("立即购买");
                    } else {
                        buyButton.setText("余额不足，充值并购买");
                    }
                }else{
                    payPrice_2 = 0;
                    buyButton.setText("立即下载");
                }

                buyCountView.setText(tipMessage);
                // The struck-through raw price appears only when it differs from the amount to
                // pay, e.g. raw 50 with payable 40 shows a struck "50" and "40金币"; during the VIP
                // free period raw 50 shows a struck "50" and "0金币".
                if(payPrice_1 == payPrice_2){
                    buyPriceView.setVisibility(View.GONE);
                    buyPriceUnitView.setVisibility(View.GONE);
                }else{
                    buyPriceView.setVisibility(View.VISIBLE);
                    buyPriceUnitView.setVisibility(View.VISIBLE);


                    //开启删除线
                    Paint paint = buyPriceView.getPaint();
                    paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    buyPriceView.setText(payPrice_1 + "");
                    buyPriceView.setTextColor(getResources().getColor(R.color.col_919191));
                }

                // Limited-free styling needs stored VIP free time above zero and differing prices;
                // the book's own VIP flag is not checked here.
                boolean isVipLimitFree =  vipInfo!=null&&vipInfo.getVipFreeTime()>0 && payPrice_2 != payPrice_1;
                buyPriceNewView.setText(String.format(Locale.getDefault() , "%d金币" , payPrice_2));
                BuyView.setStyleText(isVipLimitFree , buyPriceNewView , book);
                // The coupon appears only when the book accepts more than coins and the user has a
                // coupon above zero.
                if(!book.paySupportCoinOnly() && coupon > 0){
                    freeGoldNumView.setText(String.format(Locale.getDefault() , "余额：%d 金币 + %d 代金券" , gold , coupon));
                }else {
                    freeGoldNumView.setText(String.format(Locale.getDefault() , "余额：%d 金币" , gold));
                }
            }
        }
    }

    /**
     * Returns the start chapter index, -1 while it is unresolved.
     */
    public int showPayTypeList() {
        return chapterIndex;
    }

    /**
     * Returns the chapter at i; chapters must be loaded and i in range, or the list access throws.
     */
    public OnLineChapterInfo loadRechargeConfig(int i) {
        return chapters.get(i);
    }

    /**
     * Returns the Book read from the Intent; most methods here use it as the current book.
     */
    public Book resumePendingPayment() {
        return book;
    }

    /**
     * Number of loaded chapters, 0 before the list arrives.
     */
    public int getBuyTypeName(){
        return chapters!=null?chapters.size():0;
    }

    /**
     * Builds a banner stat record with this page, its parent page, the book id when a book exists,
     * the param as JSON when given, the action name and a fixed target.
     */
    private final StatRecord createStatRecord(StatActionType statActionType , Object param){

        StatRecord r = StatRecord.getNewInstance();

        r.setPage(StatPageType.mfyd_banner_advert.name());
        r.setParentPage(this.getParentPage());
        if(resumePendingPayment() != null){
            r.addParamForPage("book_id" , resumePendingPayment().getBookID());
        }
        if(param != null){
            String value = GsonUtil.getGson().toJson(param);
            r.setActionParams(value);
        }
        r.setAction(statActionType.name());
        r.setTarget("BANNER_button");

        return r;
    }

    @Override
    protected void refreshUserBalance() {
        super.refreshUserBalance();
        User user = AppPreferences.getUser();
        if(user!=null){
            Book book=resumePendingPayment();
            String couponRechargeText = "余额：%d 金币 + %d 代金券";
            // Coin-only books show gold alone; others show gold plus coupon even when the coupon
            // is zero, unlike showPriceSummary. Totals are then recomputed against the new
            // balance.
            if(book!=null&&book.paySupportCoinOnly()){
                couponRechargeText = "余额：%d 金币";
                couponRechargeText=String.format(Locale.getDefault() , couponRechargeText, (int) user.getAndroidGoldNum());
            }else {
                couponRechargeText=String.format(Locale.getDefault() , couponRechargeText, (int) user.getAndroidGoldNum(),user.getCoupon());
            }
            freeGoldNumView.setText(couponRechargeText);
            getRechargeNotice();
        }
    }

    @Override
    protected int getOverrideCode(String url) {
        User user=AppPreferences.getUser();
        if(user!=null){
            // After the coin sync the totals are recomputed and the download is retried with
            // dialogs off from onFinally, so the retry runs whether or not the sync succeeded. The
            // method returns 1 with or without a user.
            UserCoinSyncTask userCoinSyncTask=new UserCoinSyncTask(this , user.getUserID()){
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    BatchDownloadActivity.this.showProgressDialog("");
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    BatchDownloadActivity.this.closeProgressDialog();
                    try{
                        BatchDownloadActivity.this.getRechargeNotice();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    BatchDownloadActivity.this.downloadSelected(false);
                }
            };
            userCoinSyncTask.execute();
        }
        return 1;
    }
}
