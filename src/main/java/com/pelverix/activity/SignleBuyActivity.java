/*
 * Lets a reader pay for one chapter or a run of chapters of a book, then hands the starting
 * chapter position back to the caller through the "start_chapter_id_index" result extra and
 * closes. onCreate reads the book and chapter, then starts two background loads: the set of
 * already bought chapter ids and the online chapter list. The second load builds SignleBuyView,
 * which calls back into this activity for single buys, batch buys, VIP opening and auto-buy
 * changes. Purchases run as network tasks; a short balance switches to the recharge prompt, and a
 * later payment event refreshes the user and logs stats. The chapter list, bought map, load
 * counter and the static auto-buy flag are shared by these callbacks.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.signlebuy.BuyClickListener;
import com.pelverix.core.signlebuy.ChapterBuyCallback;
import com.pelverix.core.signlebuy.SignleBuyView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.enums.LastBuyType;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.BatchBuyItem;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PayDescInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.ChapterBuyTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.InviteUrlTask;
import com.pelverix.task.OnLineChapterListTask;
import com.pelverix.task.UserCoinSyncTask;
import com.pelverix.task.online.BuyedListTask;
import com.pelverix.task.online.SingleChapterBuyTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PlatformUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

/**
 * 单章购买页面
 */
public class SignleBuyActivity extends R2bActivity implements View.OnClickListener, BuyClickListener, ChapterBuyCallback {
    /**
     * Stays null until the chapter list has loaded, so every use checks it first.
     */
    SignleBuyView buyView = null;

    /**
     * Static, so the auto-buy choice is shared by all instances and stays set after this screen
     * closes; each purchase also stores it per book through PathUtil.
     */
    private static volatile boolean autoBuy = false;

    /**
     * Returns the current auto-buy flag, which callers store per book after a successful purchase
     * and log as a stat.
     */
    public static boolean getBuyTypeName() {
        return autoBuy;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @InjectView(R.id.act_signle_buy_content_view)
    ViewGroup contentView;

    @Override
    protected int getContentView() {
        return R.layout.act_signle_buy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Immersive flags are applied before super.onCreate builds the layout, and applied again
        // below once navigation bar presence is known.
        hideNavigation();
        super.onCreate(savedInstanceState);
        initViews();
        PlatformUtil.onEventWithParam("Read_Single_PV", "文字");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Keys "bk" and "chapter" match the ones written by createIntent.
            book = (Book) bundle.getSerializable("bk");
            chapterInfo = (OnLineChapterInfo) bundle.getSerializable("chapter");
        }
        // Without a book none of the loads can run, since each needs its id, so the screen closes
        // at once.
        if (book == null) {
            finish();
            return;
        }
        leftIconView.setOnClickListener(this);

        SFHelper.addToDB(createStatRecord2(StatActionType.view, null, "页面"));

        // A stored per-book flag wins; a book with no stored flag starts with auto-buy on.
        if (IOUtil.fileExist(PathUtil.getBuyFlagAutoPath(book.getBookID()))) {
            autoBuy = PathUtil.isBuyFlagAuto(book.getBookID());
        } else {
            autoBuy = true;
        }

        if (hasNavigationBar(this)) {
            int uiFlags = 0;
            // API 19 and up also get immersive mode; 16 to 18 get the same layout flags without
            // it; 14 and 15 can only hide the navigation bar.
            if (Build.VERSION.SDK_INT >= 16) {
                if (Build.VERSION.SDK_INT >= 19) {
                    uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE;
                } else {
                    uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                getGlobalView().setSystemUiVisibility(uiFlags);
            } else {
                if (Build.VERSION.SDK_INT >= 14) {
                    uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    getGlobalView().setSystemUiVisibility(uiFlags);
                }
            }
        }

        // Both loads run in parallel and each counts itself in loadCounter when it finishes.
        adjustListHeight();
        getRechargeNotice();
    }

    /**
     * Holds -1 and is not read by any method in this class.
     */
    private final int defaultIndex = -1;

    /**
     * The buy button from the latest single-buy click; it is disabled while a purchase request
     * runs so it cannot be pressed twice.
     */
    View pendingView;
    @InjectView(R.id.act_signle_buy_left_iv)
    View leftIconView;

    /**
     * Loads the online chapter list, builds the buy view on success, and marks one of the two
     * startup loads as done in its finally step, whether or not it succeeded.
     */
    private void getRechargeNotice() {

        new OnLineChapterListTask(this, book.getBookID()) {
            protected void onChaptersLoaded(List<OnLineChapterInfo> onLineChapterInfos) throws Exception {
                super.onSuccess(onLineChapterInfos);
                if (onLineChapterInfos == null || onLineChapterInfos.size() == 0) {
                    return;
                }
                chapterList = onLineChapterInfos;
                // Falls back to the first chapter when no paid chapter matches.
                selectedIndex = 0;
                // Picks the first paid chapter whose id matches the requested one, ignoring case.
                // For a list of c1 (0 coins), c2 (5), c3 (5) and a request for c3 the index is 2;
                // a request for the free c1 is skipped and leaves index 0.
                for (int i = 0; i < chapterList.size(); i++) {
                    OnLineChapterInfo onLineChapterInfo = chapterList.get(i);
                    if (onLineChapterInfo.getCoin() <= 0) {
                        continue;
                    }
                    String id = onLineChapterInfo.getId();
                    String id2 = chapterInfo.getId();
                    if (id.equalsIgnoreCase(id2)) {
                        selectedIndex = i;
                        break;
                    }
                }
                buyView = new SignleBuyView(SignleBuyActivity.this, chapterList, book, selectedIndex, SignleBuyActivity.this, SignleBuyActivity.this);
                LinearLayout linearLayout = new LinearLayout(SignleBuyActivity.this);
                linearLayout.addView(buyView);
                // Always true here, so the view is pushed down by the status bar height to stay
                // clear of it in full screen.
                if (isFullScreen()) {
                    linearLayout.setPadding(0, getStatusBarHeight(), 0, 0);
                }
                // Inserted as the first child of the content view, filling it.
                contentView.addView(linearLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Logs the buy-item stats of the view that was just built.
                loadPayTypes();
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                onChaptersLoaded((List<OnLineChapterInfo>) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                // Counts as finished even on failure; only the bought-list task checks the count.
                loadCounter.incrementAndGet();
            }
        }.execute();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once the buy view exists it handles all touches itself instead of the activity.
        return buyView != null ? buyView.onTouchEvent(event) : super.onTouchEvent(event);
    }

    /**
     * Builds the launch intent; the book and chapter must be Serializable since they travel as
     * Bundle extras.
     */
    public static Intent createIntent(Context context, Book book, OnLineChapterInfo chapterInfo) {
        Intent intent = new Intent(context, SignleBuyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bk", book);
        bundle.putSerializable("chapter", chapterInfo);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Filled once by the chapter-list task; methods that read it treat null as not loaded.
     */
    private List<OnLineChapterInfo> chapterList = null;
    private volatile Book book;
    private volatile OnLineChapterInfo chapterInfo;
    /**
     * Position in chapterList of the chapter this screen was opened for, used as the default start
     * of a batch buy.
     */
    private int selectedIndex = 0;

    @Override
    public void onClick(View v) {
        if (v == leftIconView) {
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // For this request the chapter index returned by the child screen is passed straight
            // on to this screen's caller.
            if (requestCode == 41393) {
                Intent intent = new Intent();
                int index = data.getIntExtra("start_chapter_id_index", 0);
                intent.putExtra("start_chapter_id_index", index);
                setResult(RESULT_OK, intent);
                finish();
            } else if (requestCode == 2) {
                Intent intent = new Intent();
                int i = data.getExtras().getInt("start_chapter_id_index", 0);
                intent.putExtra("start_chapter_id_index", i);
                setResult(RESULT_OK, intent);
                try {
                    // The source tag stays "1" unless the book's own source is "65", which is then
                    // passed through unchanged.
                    String nn = "1";
                    Book bk = showPayTypeList();
                    if (bk != null) {
                        if ("65".equals(bk.getFromSource())) {
                            nn = bk.getFromSource();
                        }
                    }
                    SFHelper.submit(TempUserSourceParam.createByVip(showPayTypeList().getBookID(), nn));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                finish();


            }
        }
    }

    @Override
    public void finish() {
        // The transition is overridden right after finish, as Android requires, so opening from
        // the simple reader closes with the long fade.
        super.finish();
        String startClass = getIntent().getStringExtra("from_class");
        if (StringUtil.isNotEmpty(startClass)) {
            if (startClass.startsWith(SimpleReaderView.class.getName() + "_")) {
                overridePendingTransition(R.anim.alpha_in_long, R.anim.alpha_out_long);
            }
        }
    }

    /**
     * Same value as the request code passed to startActivityForResult in onOpenVip.
     */
    final int BUY_REQ = 2;

    /**
     * Checks network and balance before buying one chapter; the amount comes from PayDescInfo for
     * the book and the chapter price.
     */
    private void buyChapter(OnLineChapterInfo chapterInfo) {
        PayDescInfo payDescInfo = PayDescInfo.getInstance(book, chapterInfo.getCoin());
        String oneChapterId = chapterInfo.getId();
        String payDesc = payDescInfo.getPayDesc();
        int needPayCoin = payDescInfo.getNeedPayCoin();
        LogUtil.d("buyChapter", "BuyChapterTask.run()," + payDesc);
        if (!NetworkUtil.isAvailable(this)) {
            showNetWorkDialog("提示", "网络已断开,请设置网络");
            return;
        }
        // Gold and coupons count together. With 30 needed, 20 gold and 5 coupons, 25 falls short
        // and the recharge prompt opens with this chapter kept as the last buy; with no stored
        // user the balance is 0.
        if (needPayCoin > 0) {
            User user = AppPreferences.getUser();
            int userGold = 0;
            if (user != null) {
                userGold = (int) user.getAndroidGoldNum() + user.getCoupon();
            }
            if (userGold < needPayCoin) {
                lastBuyChapterId = oneChapterId;
                setLastBuyType(LastBuyType.signle_buy);
                showRechargeTip(needPayCoin, 1);
                if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                    hideBatchPanel();
                }
                showRechargeLayout();
            } else {
                setBatchLayoutVisible(false, false);
                onUrlReady(oneChapterId);
            }
            return;
        }
        setBatchLayoutVisible(false, false);
        onUrlReady(oneChapterId);
    }

    /**
     * Records the chapter as bought in the reader's list so the reader can open it without another
     * check, then returns the index to the caller.
     */
    private void finishWithBuySuccess(String chapterId, int indexOfChapters) {
        BookReadingActivityNew.addBuyedChapter(chapterId);
        Intent intent = new Intent();
        intent.putExtra("start_chapter_id_index", indexOfChapters);
        setResult(RESULT_OK, intent);
        ToastUtil.show(getApplicationContext(), "购买成功!");
        setBatchLayoutVisible(false, false);
        finish();
    }

    /**
     * Sends the single-chapter purchase. The pending button is disabled in onPreExecute and
     * enabled again in onFinally, so it comes back even after a failure.
     */
    private void onUrlReady(String chapterId) {
        final String oneChapterId = chapterId;
        SingleChapterBuyTask buyOneHandler = new SingleChapterBuyTask(this, book, oneChapterId) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onBuyResult((OnLineBuyResult) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("处理中...");
                if (pendingView != null) {
                    pendingView.setEnabled(false);
                }
            }

            protected void onBuyResult(OnLineBuyResult onLineBuyResult) throws Exception {
                // A null result leaves the screen open with no message.
                if (onLineBuyResult != null) {
                    PathUtil.setBuyFlagAuto(SignleBuyActivity.this.book.getBookID(), getBuyTypeName());
                    finishWithBuySuccess(getChapterId(), getChapterIndex());

                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Cancelled operations are dropped without any message; a server report of too few
                // coins opens the same recharge prompt as the local check, with the task's own
                // coin count.
                if (!(e instanceof OperationCanceledException)) {
                    if (e instanceof GoldCoinTooLittleException) {
                        lastBuyChapterId = getChapterId();
                        setLastBuyType(LastBuyType.signle_buy);
                        showRechargeTip(getCoinsUsed(), 1);
                        if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                            hideBatchPanel();
                        }
                        showRechargeLayout();
                    } else {
                        super.onException(e);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                if (pendingView != null) {
                    pendingView.setEnabled(true);
                }
                closeProgressDialog();
            }
        };
        buyOneHandler.execute();

    }

    @Override
    public void onOpenVip(OnLineChapterInfo onLineChapterInfo) {
        // Opened with request code 2 so its result is handled in onActivityResult.
        Intent i = OpenVipActivity.createSingleBuyIntentAtChapter(this, getChapterIndex(onLineChapterInfo), "单章购买");
        startActivityForResult(i, 2);
    }

    @Override
    public void onBatchDownload(OnLineChapterInfo onLineChapterInfo) {
        // Delegates entirely to the inherited loadUserBalance.
        loadUserBalance();
    }

    @Override
    public void onSingleBuy(View buyBtn, OnLineChapterInfo onLineChapterInfo, Bundle bundle) {
        // The button is kept so onUrlReady can disable it during the request.
        this.pendingView = buyBtn;
        buyChapter(onLineChapterInfo);
    }

    @Override
    public void onBatchItemBuy(View buyBtn, BatchBuyItem batchBuyItem) {
        if (batchBuyItem != null) {
            if (!NetworkUtil.isAvailable(this)) {
                ToastUtil.show(this, "网络已断开,请设置网络");
                return;
            }
            // The item is remembered so getOverrideCode can rerun the same batch after a coin
            // sync.
            setSelectedItem(batchBuyItem);
            batchDownloadOrBuy(batchBuyItem.getCount(), batchBuyItem.getStartIndex());
        }
    }

    @Override
    public void onAutoBuyChanged(boolean isAuto) {
        autoBuy = isAuto;
        // Stored per book right away, in addition to the static flag.
        PathUtil.setBuyFlagAuto(book.getBookID(), autoBuy);
    }

    @Override
    public void onRefresh() {
        // Fetches the invite link and opens the task-center sharing screen with it.
        new InviteUrlTask(this) {
            @Override
            protected void onSuccess(String o) throws Exception {
                onInviteUrl(o);
            }

            protected void onInviteUrl(String s) throws Exception {
                super.onSuccess(s);
                startActivity(TaskCenterInvitationShareActivity.createIntent(getContext(), s));
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the set of chapters already counted for the platform page-view event.
        chapterVisitMap.clear();
    }

    /**
     * Writes the stat records of the buy view's current page; a failure, including a view that is
     * not built yet, is printed and ignored.
     */
    private void loadPayTypes() {
        try {
            List<StatRecord> list = buyView.getCurView().getBuyItemViewStatRecordList();
            for (StatRecord statRecord : list) {
                SFHelper.addToDB(statRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the view shows a chapter; returns to the reader at that chapter when it can
     * already be read and stays on this screen otherwise.
     */
    @Override
    public void onChapterBuy(OnLineChapterInfo onLineChapterInfo) {
        if (onLineChapterInfo != null && book != null) {

            ensureWebView();
            // The platform page-view event fires once per chapter id per screen, while the stat
            // record above is written on every call.
            if (!chapterVisitMap.containsKey(onLineChapterInfo.getId())) {
                PlatformUtil.onEventWithParam("Read_Single_PV", "文字");
                chapterVisitMap.put(onLineChapterInfo.getId(), "-");
            }

            // Free chapters need no purchase, so the reader is reopened at once.
            if (onLineChapterInfo.getCoin() <= 0) {
                showTopLayout(getChapterIndex(onLineChapterInfo));
            } else {
                loadPayTypes();
                // For discounted books with tag 6, chapters up to the free chapter count are
                // readable; with 20 free chapters a chapter with index 15 returns to the reader.
                if (book.hasYouHui()) {
                    if (book.getBookTag() == 6) {
                        if (onLineChapterInfo.getChapterIndex() <= book.getFreeChaperNum()) {
                            showTopLayout(getChapterIndex(onLineChapterInfo));
                            return;
                        }
                    }
                }
                File chaperFile = new File(PathUtil.getOnlineBookFile(book.getBookID(), onLineChapterInfo.getId()));
                boolean exist = false;
                // A downloaded file counts only when it is longer than 10 bytes.
                if (chaperFile.exists() && chaperFile.isFile()) {
                    exist = chaperFile.length() > 10;
                }
                // The bought map is null until the bought-list task has finished, so before that
                // only the file check can apply.
                boolean isBuyed = buyedMap != null && buyedMap.containsKey(onLineChapterInfo.getId());
                if (exist || isBuyed) {
                    showTopLayout(getChapterIndex(onLineChapterInfo));
                }
            }

        }
    }


    /**
     * Sends the chapter index back as the result and closes; despite the name no layout is shown.
     */
    private void showTopLayout(int index) {
        Intent intent = new Intent();
        intent.putExtra("start_chapter_id_index", index);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the case-insensitive position of the chapter in chapterList; a chapter not found, or
     * a list not yet loaded, yields 0, the same as the first chapter.
     */
    private int getChapterIndex(OnLineChapterInfo onLineChapterInfo) {
        if (onLineChapterInfo == null || chapterList == null)
            return 0;
        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterList.get(i).getId().equalsIgnoreCase(onLineChapterInfo.getId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Counts finished startup loads: the chapter-list and bought-list tasks each add one, and
     * resetPayState zeroes it once two are counted.
     */
    private final AtomicInteger loadCounter = new AtomicInteger(0);

    /**
     * Returns the bought-chapter map, which is null until it has loaded.
     */
    public HashMap<String, String> checkBindMobile() {
        return buyedMap;
    }

    /**
     * Chapter ids already bought, keyed by id, as loaded from file by adjustListHeight.
     */
    HashMap<String, String> buyedMap = null;

    /**
     * Loads the bought-chapter map from file; when it finishes and both startup loads have
     * counted, the buy view is refreshed.
     */
    private void adjustListHeight() {
        new BuyedListTask(this, book.getBookID(), Request_Type_For_Buyed_List.load_by_file) {

            @Override
            protected void onSuccess(HashMap<String, String> o) throws Exception {
                handleBuyedList((HashMap<String, String>) o);
            }

            @Override
            protected void handleBuyedList(HashMap<String, String> stringStringHashMap) throws Exception {
                super.handleBuyedList(stringStringHashMap);
                buyedMap = stringStringHashMap;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadCounter.incrementAndGet();
                if (loadCounter.get() >= 2) {
                    resetPayState();
                }
            }
        }.execute();

    }

    /**
     * Tells the buy view the bought map changed and resets the counter, only once both loads have
     * counted.
     */
    private void resetPayState() {
        if (buyView != null && loadCounter.get() >= 2) {
            buyView.notifyBuyedMapChanged();
        }
        if (loadCounter.get() >= 2) {
            loadCounter.set(0);
        }
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        int what = event.getWhat();
        // The work moves to the UI thread through UITask, with the event as its data.
        if (what == SettingService.eventSlotE) { //支付回调事件
            postRunOnUi(new UITask(this, event) {
                @Override
                public void run() {
                    try {
                        // User info is refreshed first and its failure is only printed, so the
                        // stats step below still runs.
                        refreshUserInfo(new String[]{"1"});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        BaseEvent data = (BaseEvent) getData();
                        if (data != null) {
                            Map map = data.getExtra();
                            // A recharge record is only submitted when the event carries "_gold_";
                            // "_gold_" and "_money_" arrive as strings and are parsed, and a parse
                            // failure skips the record and the navigation reset.
                            if (map != null && map.containsKey("_gold_")) {
                                String nn = "1";
                                Book bk = showPayTypeList();
                                if (bk != null) {
                                    if ("65".equals(bk.getFromSource())) {
                                        nn = bk.getFromSource();
                                    }
                                }
                                TempUserSourceParam param = TempUserSourceParam.createByRecharge(showPayTypeList().getBookID(), nn);
                                param.setGold(Integer.parseInt((String) map.get("_gold_")));
                                param.setMoney(Float.parseFloat((String) map.get("_money_")));
                                SFHelper.submit(param);
                            }
                        }
                        // Hides the navigation bar again, since the payment flow may have left
                        // system bars visible.
                        hideNavigation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Starts a batch from the chapter this screen opened on, as createSpacerView returns
     * selectedIndex.
     */
    @Override
    protected int buyFromIndex(int count) {
        return batchDownloadOrBuy(count, createSpacerView());

    }

    /**
     * Splits the chapters from startIdx on into free ones and ones to pay for, then either
     * downloads, prompts a recharge or starts the purchase. Returns the number of chapters
     * handled, 0 when nothing was started; startIdx must be a valid index into chapterList.
     */
    @Override
    protected int batchDownloadOrBuy(int count, int startIdx) {
        int total = 0;
        if (chapterList == null || chapterList.size() == 0) {
            ToastUtil.show(this, "onLineChapterInfoList is empty");
            return total;
        }
        if (count == 0) {
            ToastUtil.show(this, "请选择章节");
            return total;
        }

        setLastBuyType(LastBuyType.batch_buy);

        List<OnLineChapterInfo> needPayList = new ArrayList<OnLineChapterInfo>();
        List<OnLineChapterInfo> freePayList = new ArrayList<OnLineChapterInfo>();
        // Sum of the listed coin prices of the chapters to pay for, before calcRealNeedPay applies
        // any adjustment.
        int needDoNotPayCount = 0;
        int fullSize = chapterList.size();
        String firstChapterId = chapterList.get(startIdx).getId();
        // Free and already bought chapters never count toward count and are collected to the end
        // of the list, while the loop stops once count paid chapters are found. From startIdx 3
        // with count 2 and chapters 3 (free), 4 (5 coins), 5 (bought), 6 (5 coins), paid holds 4
        // and 6, free holds 3 and 5, and the sum is 10.
        for (int i = startIdx; i < fullSize; i++) {
            OnLineChapterInfo item = chapterList.get(i);
            if (item.getCoin() <= 0) {
                freePayList.add(item);
            } else if (BookReadingActivityNew.isChapterBuyed(item.getId())) {
                freePayList.add(item);
            } else {
                needPayList.add(item);
                needDoNotPayCount += item.getCoin();
                if (needPayList.size() >= count) {
                    break;
                }
            }
        }


        // A book scored 0.0 only downloads its free chapters and returns how many were queued;
        // nothing is bought.
        if (showPayTypeList().getBookScore() == 0.0F) {
            if (freePayList.size() > 0) {
                User user = AppPreferences.getUser();
                String userID = "";
                if (user != null) {
                    userID = user.getUserID();
                }
                for (OnLineChapterInfo _f : freePayList) {
                    ChapterDownloadTask.createTask(this, null, _f, userID, showPayTypeList());
                }
                ToastUtil.show(this, "已加入到下载列表!");
            }
            return freePayList.size();
        }
        total = needPayList.size();
        int realNeedPay = calcRealNeedPay(needPayList, needDoNotPayCount, showPayTypeList());
        // The return value is the count of paid chapters sent to the purchase task, returned
        // before that task finishes.
        if (total > 0) {
            int myGold = 0;
            int myCoupons = 0;
            User user = AppPreferences.getUser();
            if (user != null) {
                myGold = (int) user.getAndroidGoldNum();
                myCoupons = user.getCoupon();
            }
            VipInfo vipInfo = AppPreferences.getVipInfo();
            // A VIP book with free VIP time left skips the balance check.
            boolean isVipFree = showPayTypeList().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0;
            // Gold plus coupons below the real price opens the batch recharge prompt and the
            // method returns 0.
            if (!isVipFree && myGold + myCoupons < realNeedPay) {
                showRechargeTip(realNeedPay, 2);
                if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                    hideBatchPanel();
                }
                showBatchRechargeTip(needPayList, needDoNotPayCount, showPayTypeList());
                total = 0;
            } else {
                ChapterBuyTask buyTask = new ChapterBuyTask(this, book, needPayList, realNeedPay) {
                    @Override
                    protected void onSuccess(Boolean o) throws Exception {
                        onBatchBuyResult(o);
                    }

                    @Override
                    protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                        showProgressDialog("处理中...");
                    }

                    // On success queues downloads for the bought chapters, shows a message that
                    // depends on VIP-free status, logs the auto-buy state and coins used, then
                    // returns to the reader at startIdx with the first chapter marked bought.
                    protected void onBatchBuyResult(Boolean result) throws Exception {
                        super.onSuccess(result);
                        if (result) {
                            PathUtil.setBuyFlagAuto(SignleBuyActivity.this.book.getBookID(), getBuyTypeName());
                            User user = AppPreferences.getUser();
                            String userID = "";
                            if (user != null) {
                                userID = user.getUserID();
                            }
                            List<OnLineChapterInfo> s = getChapters();
                            for (OnLineChapterInfo _f : s) {
                                // Downloads are queued through the application's default message
                                // sender rather than this activity, which closes just below.
                                ChapterDownloadTask.createTask(BaseApplication.getDefaultMessageSender(), null, _f, userID, getBook());
                            }
                            String msg;
                            if (isVipFree()) {
                                msg = "下载成功";
                            } else {
                                msg = "购买成功!";
                            }
                            refreshBatchLayout();
                            hideBatchPanel();
                            ToastUtil.show(SupperApplication.getInstance(), msg);
                            PathUtil.setBuyFlagAuto(SignleBuyActivity.this.book.getBookID(), getBuyTypeName());
                            String name = "关闭";
                            if (getBuyTypeName()) {
                                name = "开启";
                            }
                            SFHelper.addToDB(createStatRecord2(StatActionType.purchase, null, "自动购买_button").addParamForAction("autoBuy", name));
                            SFHelper.addToDB(createStatRecord2(StatActionType.purchase, null, "金币消耗").addParamForAction("gold", getCoinsUsed()));
                            PlatformUtil.onEventWithParam("Read_Single_Auto", name);
                            PlatformUtil.onEventWithParam("Read_Single_Purchase", getCoinsUsed() + "");
                            finishWithBuySuccess(firstChapterId, startIdx);
                        }

                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        // Too few coins reported by the server falls back to the batch recharge
                        // prompt; other errors go to the default handling.
                        if (e instanceof GoldCoinTooLittleException) {
                            showRechargeTip(getStartIndex(), 2);
                            if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                                hideBatchPanel();
                            }
                            showBatchRechargeTip(getChapters(), getStartIndex(), showPayTypeList());
                        } else {
                            super.onException(e);
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        closeProgressDialog();
                    }
                };
                buyTask.execute();
            }
        }
        return total;
    }

    @Override
    public int createSpacerView() {
        return selectedIndex;
    }

    /**
     * Returns the chapter at the given position; the list must be loaded and the index in range.
     */
    @Override
    public OnLineChapterInfo loadRechargeConfig(int index) {
        return chapterList.get(index);
    }

    @Override
    public Book showPayTypeList() {
        return book;
    }

    /**
     * Returns the number of loaded chapters, 0 before the list arrives.
     */
    @Override
    public int resumePendingPayment() {
        return chapterList != null ? chapterList.size() : 0;
    }

    /**
     * Builds a stat record for this page with the book id as page parameters; any action
     * parameters are stored as Gson JSON and the tag becomes the record's target.
     */
    public StatRecord createStatRecord2(StatActionType actionType, Object actionParams, String tag) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(StatPageType.signle_buy.name());
        statRecord.setParentPage(getParentPage());
        statRecord.setPageParams(getCurPageParams());
        if (actionParams != null) {
            String actionParamString = GsonUtil.getGson().toJson(actionParams);
            statRecord.setActionParams(actionParamString);
        }
        statRecord.setAction(actionType.name());
        statRecord.setTarget(tag);
        return statRecord;
    }


    @Override
    public String getCurPageParams() {
        // With no book the params serialise as an empty JSON object.
        Map<String, String> params = new HashMap<String, String>();
        if (book != null) {
            params.put("book_id", book.getBookID());
        }
        return GsonUtil.getGson().toJson(params);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Navigation is hidden again when the user comes back, since other screens may have shown
        // the bars.
        hideNavigation();
    }

    @Override
    protected void hideNavigation() {
        boolean hasNavigation = hasNavigationBar(this);
        try {
            if (hasNavigation) {
                int uiFlags = 0;
                // API 19 and up use immersive layout flags; 16 to 18 only hide the navigation;
                // below 16 the flags stay 0, which clears them. Any failure is printed and
                // ignored.
                if (Build.VERSION.SDK_INT >= 19) {
                    uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE;
                } else {
                    if (Build.VERSION.SDK_INT >= 16) {
                        uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    }
                }
                if (Build.VERSION.SDK_INT >= 11) {
                    getWindow().getDecorView().setSystemUiVisibility(uiFlags);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as createStatRecord2 but for the banner advert page, with a fixed target.
     */
    private final StatRecord createBannerStatRecord(StatActionType actionType, Object actionParams) {
        StatRecord statRecord = StatRecord.getNewInstance();
        statRecord.setPage(StatPageType.mfyd_banner_advert.name());
        statRecord.setParentPage(getParentPage());
        statRecord.setPageParams(getCurPageParams());
        if (actionParams != null) {
            String actionParamString = GsonUtil.getGson().toJson(actionParams);
            statRecord.setActionParams(actionParamString);
        }
        statRecord.setAction(actionType.name());
        statRecord.setTarget("BANNER_button");
        return statRecord;
    }

    /**
     * Chapter ids already counted for the platform page-view event in this screen; the values are
     * placeholders.
     */
    Map<String, String> chapterVisitMap = new HashMap<>();

    /**
     * Writes a page-view stat record for this screen.
     */
    private void ensureWebView() {
        SFHelper.addToDB(createStatRecord2(StatActionType.view, null, "页面"));
    }

    @Override
    protected void onUserInfoUpdated() {
        super.onUserInfoUpdated();
        User user = AppPreferences.getUser();
        if (user != null && buyView != null) {
            // Gold and coupons are shown separately, matching the two values summed in the balance
            // checks.
            buyView.updateGoldNumberForBuyView((int) user.getAndroidGoldNum(), user.getCoupon());
        }
        if (buyView != null) {
            buyView.notifyBuyedMapChanged();
        }
    }

    /**
     * Hides the batch panel and syncs the user's coins, then reruns the last chosen batch in the
     * sync's finally step, after success or failure. Returns 1 at once, before the sync finishes;
     * with no stored user nothing is synced or rerun.
     */
    @Override
    protected int getOverrideCode(String url) {
        hideBatchPanel();
        User user = AppPreferences.getUser();
        if (user != null) {
            UserCoinSyncTask coinSyncTask = new UserCoinSyncTask(this, user.getUserID()) {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgressDialog("");
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    closeProgressDialog();
                    if (selectedItem != null) {
                        batchDownloadOrBuy(selectedItem.getCount(), selectedItem.getStartIndex());
                    }
                }
            };
            coinSyncTask.execute();

        }


        return 1;
    }
}
