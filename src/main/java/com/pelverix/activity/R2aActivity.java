package com.pelverix.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.task.IWatcherCallback;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.enums.LastBuyType;
import com.pelverix.model.BatchBuyItem;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.TempPayInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.UserCoinSyncTask;
import com.pelverix.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Base of the screens that sell chapters (the reader, book detail, comics, audio, batch download,
 * tip): the prices (free, VIP and discount rules), the buy panel's state (what is being bought,
 * how many, for how much) and the recharge panel. When the balance does not cover a purchase,
 * the recharge panel shows what is asked and the balance and leads to the recharge screen
 * (R1Activity); after a recharge the purchase that stopped resumes through onRechargeSuccess /
 * getOverrideCode.
 */
public abstract class R2aActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** Kinds of purchase the panel asks coins for (setBuyParams). */
    private static final int BUY_TYPE_CHAPTER = 1;
    private static final int BUY_TYPE_BATCH = 2;
    private static final int BUY_TYPE_BOOK = 3;
    private static final int BUY_TYPE_REWARD = 4;

    /**
     * The dim layer of the buy panels and the recharge panel inside it
     * (layout/include_buy_recharge_panel).
     */
    @InjectView(R.id.act_signle_buy_include_layout)
    protected View buyIncludeView;

    @InjectView(R.id.act_signle_buy_include_recharge_layout)
    protected View buyChildLayout;

    @InjectView(R.id.act_signle_buy_recharge_need_tv)
    private TextView rechargeNeedView;

    @InjectView(R.id.act_signle_buy_recharge_balance_tv)
    private TextView rechargeBalanceView;

    @InjectView(R.id.act_signle_buy_recharge_btn)
    private TextView rechargeButton;

    protected volatile LastBuyType lastBuyType;

    /**
     * What the panel is buying: the chapters chosen in the batch panel (the screens set and buy
     * them) and the kind of purchase (1 chapter, 2 batch, 3 whole book, 4 tip).
     */
    protected int buyCount;
    protected int buyType;

    /** The coins the recharge panel asks for. */
    private int needCoins;

    protected String lastBuyChapterId;

    /** The text of what is being paid for, shown above the price in the recharge panel. */
    private String buyDesc;

    /** Extras of the purchase that waits for a recharge (class, buy type). */
    private Bundle rechargeExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Wires the recharge panel: a tap on the dim layer closes it, a tap on the panel stays in it,
     * the button opens the recharge screen.
     */
    protected void initViews() {
        buyIncludeView.setOnClickListener(this);
        // The panel takes its own taps, so they do not reach the dim layer beneath and close it.
        buyChildLayout.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
    }

    protected void placeholder() {
        initViews();
    }

    // ---- prices ----

    private static boolean isVipMember() {
        VipInfo vipInfo = AppPreferences.getVipInfo();
        // Membership means a positive VIP free time; no VipInfo means not a member.
        return vipInfo != null && vipInfo.getVipFreeTime() > 0;
    }

    /**
     * Whether the book costs nothing to this user now: a free window of the book, the new-user
     * free time, or a VIP book while the user's VIP free time lasts.
     */
    private static boolean isFreeForUser(Book book) {
        // Any free source outranks every offer and makes the price 0.
        if (book.hasFree() || User.hasGlobalFree()) {
            return true;
        }
        return book.isVip() && isVipMember();
    }

    /**
     * The coins to pay for these chapters, listed at needCoin in all. Nothing when the book is
     * free to the user. Under a running offer: tag 5 a fixed price per chapter, tag 6 the first
     * freeChaperNum chapters free, tag 8 the book's discount (percent), tags 101-199 the
     * discount price per chapter. Without an offer (or with tag 4) a VIP member pays 80% of a
     * non-VIP book. The discount is returned as a fraction (0.8 = 8折), 0 when there is none.
     */
    public static TempPayInfo calcPayInfo(List<OnLineChapterInfo> chapters, int needCoin, Book book) {
        TempPayInfo info = new TempPayInfo();
        // Null chapters count as 0. Tags 5 and 6 and the per-chapter discount only apply with at
        // least one chapter, which also keeps the loop off a null list.
        int count = chapters == null ? 0 : chapters.size();
        info.setBuyCount(count);
        int pay = Math.max(0, needCoin);
        float discount = 0f;
        // A zero or negative need skips every rule, so pay is 0 and discount stays 0.
        if (book != null && pay > 0) {
            int tag = book.getBookTag();
            if (isFreeForUser(book)) {
                pay = 0;
            } else if (book.hasYouHui() && tag != 4) {
                if (tag == 5 && book.getPreferentialChapterPrice() > 0 && count > 0) {
                    // Tag 5 never raises the price. With 3 chapters at 10 against needCoin 45 it
                    // pays 30; against needCoin 25 it stays 25.
                    pay = Math.min(pay, count * book.getPreferentialChapterPrice());
                } else if (tag == 6 && count > 0) {
                    for (OnLineChapterInfo chapter : chapters) {
                        if (chapter.getChapterIndex() <= book.getFreeChaperNum()) {
                            // Tag 6 subtracts the coins of each chapter with index up to
                            // freeChaperNum. A result below zero is clamped to 0 on setPayNum.
                            pay -= Math.max(0, chapter.getCoin());
                        }
                    }
                } else if (tag == 8 && book.getDiscount() > 0 && book.getDiscount() < 100) {
                    discount = book.getDiscount() / 100f;
                    // Tag 8 rounds the discounted price up. Discount 75 on 33 coins gives
                    // ceil(24.75) = 25, with discount returned as 0.75.
                    pay = (int) Math.ceil(pay * book.getDiscount() / 100.0);
                } else if (book.hasDiscount() && count > 0) {
                    pay = Math.min(pay, count * book.getDiscountGoldNum());
                }
            } else if (isVipMember()) {
                discount = 0.8f;
                // Reaching here as a VIP member means the book is not VIP, since VIP books are
                // already free to members. The price is rounded up: 33 coins gives ceil(26.4) =
                // 27.
                pay = (int) Math.ceil(pay * 0.8);
            }
        }
        info.setPayNum(Math.max(0, pay));
        info.setDiscount(discount);
        return info;
    }

    public static TempPayInfo calculatePayInfo(List<OnLineChapterInfo> chapters, int needCoin, Book book) {
        return calcPayInfo(chapters, needCoin, book);
    }

    public static int calculatePayNum(List<OnLineChapterInfo> chapters, int needCoin, Book book) {
        return calcPayInfo(chapters, needCoin, book).getPayNum();
    }

    public static int getPayNum2(List<OnLineChapterInfo> chapters, int needCoin, Book book) {
        return calcPayInfo(chapters, needCoin, book).getPayNum();
    }

    protected int calcRealNeedPay(List<OnLineChapterInfo> chapters, int needCoin, Book book) {
        return getPayNum2(chapters, needCoin, book);
    }

    protected int computeBuyCost(List<OnLineChapterInfo> chapters, int needCoin, Book book) {
        return getPayNum2(chapters, needCoin, book);
    }

    public static TempPayInfo getChapterPayInfo(OnLineChapterInfo chapter, int coin, Book book) {
        List<OnLineChapterInfo> list = new ArrayList<OnLineChapterInfo>();
        if (chapter != null) {
            list.add(chapter);
        }
        return calcPayInfo(list, coin, book);
    }

    /**
     * The whole book's price (score x 100 coins): nothing when the book is free to the user;
     * under a running offer tag 7 the offer price, tag 8 score x discount, tag 4 the full price
     * with 80% for VIP members; without an offer a VIP member pays 80% of a non-VIP book.
     */
    public static TempPayInfo getPayInfo(Book book) {
        TempPayInfo info = new TempPayInfo();
        info.setBuyCount(1);
        int pay = 0;
        if (book != null && !isFreeForUser(book)) {
            // The full price is the score in hundreds of coins: score 1.5 gives 150.
            int price = Math.round(book.getBookScore() * 100);
            pay = price;
            int tag = book.getBookTag();
            if (book.hasYouHui()) {
                // A tag 7 offer price of 0 leaves the full price.
                if (tag == 7 && book.getPreferentialBookGoldNum() > 0) {
                    pay = book.getPreferentialBookGoldNum();
                } else if (tag == 8 && book.getDiscount() > 0) {
                    // Tag 8 multiplies the score by the percent: 1.5 x 80 = 120, which is 80% of
                    // 150.
                    pay = (int) Math.ceil(book.getBookScore() * book.getDiscount());
                    info.setDiscount(book.getDiscount() / 100f);
                } else if (tag == 4 && isVipMember()) {
                    // Tag 4 rounds up, while the no-offer case below rounds to nearest. A price of
                    // 153 gives 123 here but 122 there.
                    pay = (int) Math.ceil(0.8 * price);
                    info.setDiscount(0.8f);
                }
            } else if (isVipMember()) {
                pay = Math.round(0.8f * price);
                info.setDiscount(0.8f);
            }
        }
        info.setPayNum(Math.max(0, pay));
        return info;
    }

    public static String getUnitText(Book book) {
        // Without a book the unit is 章.
        return "金币/" + (book != null ? book.getChapterUnit() : "章");
    }

    public static String getPayPriceText(Book book, int chapterPrice) {
        return chapterPrice + getUnitText(book);
    }

    public static String getPayDescText(Book book, int chapterPrice) {
        if (book != null && book.hasYouHui() && book.getBookTag() == 8 && book.getDiscount() > 0 && book.getDiscount() < 100) {
            // The discount percent over ten gives the 折 figure: 75 shows as 7.5折.
            return "限时" + (book.getDiscount() / 10f) + "折,原价" + getPayPriceText(book, chapterPrice);
        }
        return getPayPriceText(book, chapterPrice);
    }

    // ---- the book and chapters the buy panels work on (the screens override these) ----

    public Book getBook() {
        return null;
    }

    public int getChapterCount() {
        return 0;
    }

    public int getCurrentChapterIndex() {
        return 0;
    }

    public OnLineChapterInfo getChapterInfo(int index) {
        return null;
    }

    // ---- buy panel state ----

    public void setLastBuyType(LastBuyType lastBuyType) {
        this.lastBuyType = lastBuyType;
    }

    public LastBuyType getLastBuyType() {
        return lastBuyType;
    }

    protected int getBuyCount() {
        return buyCount;
    }

    /**
     * need: the coins asked; type: 1 chapter, 2 batch, 3 whole book, 4 tip.
     */
    protected void setBuyParams(int need, int type) {
        this.needCoins = need;
        this.buyType = type;
        // Clearing the text keeps an earlier purchase's description off the panel. Callers with
        // their own text set it after this call.
        this.buyDesc = null;
    }

    protected void showRechargeTip(int need, int type) {
        setBuyParams(need, type);
    }

    protected void setRechargeInfo(int need, int type) {
        setBuyParams(need, type);
    }

    protected void showBuyPrompt(int need, int type) {
        setBuyParams(need, type);
    }

    /**
     * The coins are short: records what is asked and the purchase's extras (CLS_NAME, BUY_TYPE)
     * for the recharge.
     */
    protected void showRechargeDialog(int need, int type, Bundle extras) {
        setBuyParams(need, type);
        this.rechargeExtras = extras;
    }

    /**
     * Sets the recharge panel to these chapters: their price after the book's rules. The panel shows
     * when the user's coins do not cover it (the batch panel refreshes it for every count chosen).
     */
    protected void refreshBuyInfo(List<OnLineChapterInfo> chapters, int needCoin, Book book) {
        int count = chapters == null ? 0 : chapters.size();
        // Only a single-chapter purchase keeps its type; any other type becomes batch. The price
        // set is the one after the book's rules.
        setBuyParams(getPayNum2(chapters, needCoin, book), buyType == BUY_TYPE_CHAPTER ? BUY_TYPE_CHAPTER : BUY_TYPE_BATCH);
        // This must come after setBuyParams, which clears buyDesc.
        buyDesc = "购买" + count + (book != null ? book.getChapterUnit() : "章");
        User user = AppPreferences.getUser();
        // canBuy is checked against the discounted price just stored. A missing book or user
        // always opens the panel.
        if (book == null || user == null || !book.canBuy((int) user.getAndroidGoldNum(), user.getCoupon(), needCoins)) {
            showRechargeLayout();
        }
    }

    /** The coins are short for these chapters: shows the recharge panel for them. */
    protected void showBatchRechargeTip(List<OnLineChapterInfo> chapters, int needCoin, Book book) {
        refreshBuyInfo(chapters, needCoin, book);
        // This opens the panel even when refreshBuyInfo found the balance enough.
        showRechargeLayout();
    }

    protected void buyChaptersByGold(List<OnLineChapterInfo> chapters, int needCoin, Book book) {
        showBatchRechargeTip(chapters, needCoin, book);
    }

    /**
     * Shows the recharge panel for the whole book.
     */
    protected void refreshBuyInfoForBook(Book book) {
        setBuyParams(getPayInfo(book).getPayNum(), BUY_TYPE_BOOK);
        buyDesc = book != null ? "购买《" + book.getBookTitle() + "》全本" : null;
        showRechargeLayout();
    }

    /**
     * Shows the recharge panel for a tip: cost coins for one giftName to the book.
     */
    protected void setBookInfo(String bookName, int cost, String giftName) {
        setBuyParams(cost, BUY_TYPE_REWARD);
        buyDesc = "打赏《" + bookName + "》一个" + giftName;
        showRechargeLayout();
    }

    protected void setBuyChildLayoutHeight(int height) {
        ViewGroup.LayoutParams params = buyChildLayout.getLayoutParams();
        // Setting the params again applies the new height to the layout.
        params.height = height;
        buyChildLayout.setLayoutParams(params);
    }

    /**
     * Shows the recharge panel with what is asked (setBuyParams) and the balance.
     */
    protected void showRechargeLayout() {
        // Without a caller's text, the panel names the purchase by buyType.
        String desc = buyDesc;
        if (desc == null) {
            if (buyType == BUY_TYPE_CHAPTER) {
                desc = "购买本章";
            } else if (buyType == BUY_TYPE_BATCH) {
                desc = "批量购买";
            } else if (buyType == BUY_TYPE_BOOK) {
                desc = "全本购买";
            } else if (buyType == BUY_TYPE_REWARD) {
                desc = "打赏";
            } else {
                desc = "购买";
            }
        }
        rechargeNeedView.setText(String.format(Locale.getDefault(), "%s，需要：%d 金币", desc, needCoins));
        // Tips get their own button text; every other type reads as a purchase.
        rechargeButton.setText(buyType == BUY_TYPE_REWARD ? "充值并打赏" : "充值并购买");
        refreshRechargeBalance();
        buyIncludeView.setVisibility(View.VISIBLE);
        buyChildLayout.setVisibility(View.VISIBLE);
    }

    protected void showRecharge() {
        showRechargeLayout();
    }

    protected void onCoinNotEnough() {
        showRechargeLayout();
    }

    private void refreshRechargeBalance() {
        int gold = 0;
        int coupon = 0;
        User user = AppPreferences.getUser();
        if (user != null) {
            // Fractional gold is truncated for display.
            gold = (int) user.getAndroidGoldNum();
            coupon = user.getCoupon();
        }
        rechargeBalanceView.setText(String.format(Locale.getDefault(), "余额：%d 金币 + %d 代金券", gold, coupon));
    }

    public boolean isRechargeShown() {
        // The panel's visibility is the only record of whether it is open.
        return buyChildLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the recharge screen for the purchase that waits in the panel.
     */
    protected void startRecharge() {
        String from = getClass().getName();
        // The waiting purchase's CLS_NAME overrides this screen's class name as the recharge
        // source handed to R1Activity.
        if (rechargeExtras != null && rechargeExtras.getString("CLS_NAME") != null) {
            from = rechargeExtras.getString("CLS_NAME");
        }
        startActivity(R1Activity.createIntent(this, from));
    }

    /**
     * Closes the recharge panel; from: who asked (kept for the logs).
     */
    protected void closePayPanel(String... from) {
        buyChildLayout.setVisibility(View.GONE);
        buyIncludeView.setVisibility(View.GONE);
    }

    protected void hidePayPanel() {
        closePayPanel();
    }

    protected void dismissRechargeDialog() {
        closePayPanel();
    }

    /**
     * The balance changed: the recharge panel shows the new balance.
     */
    protected void refreshPayInfo() {
        refreshRechargeBalance();
        // Screens override refreshUserBalance, so the recharge balance is refreshed directly as
        // well.
        refreshUserBalance();
    }

    protected IWatcherCallback getWatcherCallback() {
        // Returns null when the screen is not itself a watcher callback.
        return this instanceof IWatcherCallback ? (IWatcherCallback) this : null;
    }

    /**
     * Hook: a batch purchase went through (before its panel closes).
     */
    protected void afterBatchBuy() {
    }

    protected void refreshBatchLayout() {
        afterBatchBuy();
    }

    protected void notifyBuySuccess(String userId) {
        refreshUserCoin(userId);
    }

    /**
     * Hook: the user's balance (coins, coupons) in AppPreferences has changed; the screens show it.
     */
    protected void refreshUserBalance() {
        refreshRechargeBalance();
    }

    /**
     * Hook: the user's info was synced from the server.
     */
    protected void onUserInfoUpdated() {
    }

    /**
     * Syncs the current user's coins from the server, then refreshes the balances shown.
     * from: who asked (kept for the logs).
     */
    protected void refreshUserInfo(String... from) {
        User user = AppPreferences.getUser();
        if (user != null) {
            refreshUserCoin(user.getUserID());
        }
    }

    protected void syncUserInfo(String userId) {
        refreshUserCoin(userId);
    }

    protected void refreshUserCoin(String userId) {
        // A null or empty user id starts no sync.
        if (userId == null || userId.length() == 0) {
            return;
        }
        new UserCoinSyncTask(this, userId) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The sync can finish after the screen is destroyed; the views and hooks are left
                // alone then.
                if (!isSelfDestoryed()) {
                    refreshUserBalance();
                    onUserInfoUpdated();
                }
            }
        }.setNotify(false).execute();
    }

    /**
     * Hook: a recharge succeeded (msg: the coins recharged). The screens resume the purchase that
     * waited for it; returns 1 when handled.
     */
    protected int onRechargeSuccess(String msg) {
        return getOverrideCode(msg);
    }

    /**
     * Hook behind onRechargeSuccess for the screens that resume a purchase after a recharge.
     */
    protected int getOverrideCode(String url) {
        return 0;
    }

    /**
     * Hook: the screen records what was read last when it leaves the foreground.
     */
    protected void recordLastRead() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs every time the screen leaves the foreground, after super.onPause.
        recordLastRead();
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // A null event stops here, after super has already seen it.
        if (event == null) {
            return;
        }
        if (event.getWhat() == SettingService.EVENT_RECHARGE_SUCCESS) {
            // The event is handled on the UI thread through postRunOnUi. The panel closes and the
            // balance refreshes before the hook, so a screen resuming the purchase can show a
            // panel again without it being hidden afterwards.
            postRunOnUi(new UITask(this, event) {
                @Override
                public void run() {
                    BaseEvent data = (BaseEvent) getData();
                    Map<String, String> extra = data != null ? data.getExtra() : null;
                    // The recharged gold is null when the event carries no extra or no "_gold_"
                    // entry.
                    String gold = extra != null ? extra.get("_gold_") : null;
                    closePayPanel("recharge");
                    refreshRechargeBalance();
                    onRechargeSuccess(gold);
                }
            });
        } else if (event.getWhat() == SettingService.USER_INFO_UPDATED) {
            postRunOnUi(new UITask(this) {
                @Override
                public void run() {
                    refreshUserBalance();
                }
            });
        }
    }

    // ---- the buy panels of the screens (R2bActivity / R2cActivity implement them) ----

    /** Hides the batch-buy panel. */
    public void hideBatchPanel() {
    }

    /** Shows (or hides) the batch-buy panel and the recharge layout. */
    protected void setBatchLayoutVisible(boolean batchVisible, boolean layoutVisible) {
    }

    /** Syncs the balance, then opens the batch-buy panel. */
    public void loadUserBalance() {
    }

    /** Buys (or downloads) count chapters from startIndex; returns how many were started. */
    protected int batchDownloadOrBuy(int count, int startIndex) {
        return 0;
    }

    /** Buys (or downloads) count chapters from the current one. */
    protected int buyFromIndex(int count) {
        return 0;
    }

    /** Saves the book to the shelf; with addToShelf the screen closes afterwards. */
    protected void addToCart(boolean addToShelf) {
    }

    public void setChapterInfos(List<ChapterInfo> chapters) {
    }

    /** Syncs the balance, then opens the whole-book buy dialog. */
    protected void loadUserAndShowDialog(Book book) {
    }

    /** Buys the whole book from the chapter of the record (or asks for a recharge). */
    protected void startReadBuy(Book book, ReadRecord record) {
    }

    // Names the screens call these under.

    protected void closeBuyPanel() {
        hideBatchPanel();
    }

    protected void hideBatchBuyView() {
        hideBatchPanel();
    }

    protected void refreshBuyState(String... from) {
        hideBatchPanel();
    }

    protected void updateBuyState(boolean batchVisible, boolean layoutVisible) {
        setBatchLayoutVisible(batchVisible, layoutVisible);
    }

    protected void showBatchBuy() {
        loadUserBalance();
    }

    protected void showBatchBuyView() {
        loadUserBalance();
    }

    protected void openBuyPanel() {
        loadUserBalance();
    }

    protected int batchBuy(int count, int startIndex) {
        return batchDownloadOrBuy(count, startIndex);
    }

    protected int batchBuy(int count) {
        return buyFromIndex(count);
    }

    /** Buys the batch that waited for a recharge again. */
    protected int resumeBatchBuy(BatchBuyItem item) {
        // A null item starts nothing and returns 0.
        return item != null ? batchDownloadOrBuy(item.getCount(), item.getStartIndex()) : 0;
    }

    protected int retryBatchBuy(BatchBuyItem item) {
        return resumeBatchBuy(item);
    }

    protected void resumeWholeBuy(Book book, ReadRecord record) {
        startReadBuy(book, record);
    }

    protected void buyWholeBook(Book book, ReadRecord record) {
        startReadBuy(book, record);
    }

    protected void showWholeBookBuy(Book book) {
        loadUserAndShowDialog(book);
    }

    protected void updateChapterList(List<ChapterInfo> chapters) {
        setChapterInfos(chapters);
    }

    protected void saveBookToShelf(boolean addToShelf) {
        addToCart(addToShelf);
    }

    protected void addToShelfAndExit(boolean addToShelf) {
        addToCart(addToShelf);
    }

    protected void closeWithoutAddToShelf() {
        finish();
    }

    protected void exitWithoutAddingToShelf() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == rechargeButton) {
            startRecharge();
        } else if (v == buyIncludeView && isRechargeShown()) {
            closePayPanel("outside");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
