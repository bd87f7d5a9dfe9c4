package com.pelverix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.task.IWatcherCallback;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.LastBuyType;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.TempPayInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the screens that sell chapters (the reader, book detail, comics, audio, batch download,
 * tip): the prices (free, VIP and discount rules), the ids of the chapters the user has bought,
 * and the buy panel's state (what is being bought, how many, for how much).
 */
public abstract class R2aActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Chapter ids the current user has bought (filled from the server's buy list and by each
     * purchase).
     */
    private static final Map<String, String> boughtChapterIds = new ConcurrentHashMap<String, String>();

    /**
     * The buy panel (included layout) and its content.
     */
    protected View buyIncludeView;
    protected View buyChildLayout;

    protected volatile LastBuyType lastBuyType;

    /**
     * What the panel is buying: the coins asked and the kind of purchase (1 chapter, 2 batch,
     * 3 whole book, 4 tip).
     */
    protected int buyCount;
    protected int buyType;

    protected String lastBuyChapterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buyIncludeView = findViewById(R.id.act_signle_buy_include_batch_buy_layout);
        buyChildLayout = buyIncludeView;
    }

    // ---- bought chapters ----

    public static boolean isChapterBought(String chapterId) {
        return chapterId != null && boughtChapterIds.containsKey(chapterId);
    }

    public static boolean isChapterBuyed(String chapterId) {
        return isChapterBought(chapterId);
    }

    public static boolean isChapterPurchased(String chapterId) {
        return isChapterBought(chapterId);
    }

    public static void addBuyedChapter(String chapterId) {
        if (chapterId != null) {
            boughtChapterIds.put(chapterId, chapterId);
        }
    }

    public static void addBuyedChapterId(String chapterId) {
        addBuyedChapter(chapterId);
    }

    public static void markChapterBought(String chapterId) {
        addBuyedChapter(chapterId);
    }

    public static void setBuyedChapters(HashMap<String, String> ids) {
        boughtChapterIds.clear();
        if (ids != null) {
            boughtChapterIds.putAll(ids);
        }
    }

    public static void addBoughtIds(HashMap<String, String> ids) {
        if (ids != null) {
            boughtChapterIds.putAll(ids);
        }
    }

    // ---- prices ----

    /**
     * Whether the book costs nothing to this user now: a free window of the book, the new-user
     * free time, or a VIP book while the user's VIP free time lasts.
     */
    private static boolean isFreeForUser(Book book) {
        if (book.hasFree() || User.hasGlobalFree()) {
            return true;
        }
        VipInfo vipInfo = AppPreferences.getVipInfo();
        return book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0;
    }

    /**
     * The coins to pay for these chapters, listed at needCoin in all: nothing when the book is free
     * to the user, the book's discount (percent) while its offer lasts, else the full price.
     */
    public static TempPayInfo calcPayInfo(List<OnLineChapterInfo> chapters, int needCoin, Book book) {
        TempPayInfo info = new TempPayInfo();
        info.setBuyCount(chapters == null ? 0 : chapters.size());
        int pay = needCoin;
        float discount = 0f;
        if (book != null) {
            if (isFreeForUser(book)) {
                pay = 0;
            } else if (book.hasYouHui() && book.getDiscount() > 0 && book.getDiscount() < 100) {
                discount = book.getDiscount();
                pay = (int) Math.ceil(needCoin * book.getDiscount() / 100.0);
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

    public static TempPayInfo getChapterPayInfo(OnLineChapterInfo chapter, int coin, Book book) {
        List<OnLineChapterInfo> list = new ArrayList<OnLineChapterInfo>();
        if (chapter != null) {
            list.add(chapter);
        }
        return calcPayInfo(list, coin, book);
    }

    /**
     * The whole book's price: the offer price while the offer lasts, else the book's score in
     * coins (score x 100).
     */
    public static TempPayInfo getPayInfo(Book book) {
        TempPayInfo info = new TempPayInfo();
        info.setBuyCount(1);
        int pay = 0;
        if (book != null && !isFreeForUser(book)) {
            pay = book.hasYouHui() && book.getPreferentialBookGoldNum() > 0 ? book.getPreferentialBookGoldNum()
                    : Math.round(book.getBookScore() * 100);
        }
        info.setPayNum(pay);
        return info;
    }

    public static String getUnitText(Book book) {
        return "金币/章";
    }

    public static String getPayPriceText(Book book, int chapterPrice) {
        return chapterPrice + getUnitText(book);
    }

    public static String getPayDescText(Book book, int chapterPrice) {
        if (book != null && book.hasYouHui() && book.getDiscount() > 0 && book.getDiscount() < 100) {
            return "限时" + (book.getDiscount() / 10f) + "折,原价" + getPayPriceText(book, chapterPrice);
        }
        return getPayPriceText(book, chapterPrice);
    }

    // ---- buy panel state ----

    public void setLastBuyType(LastBuyType lastBuyType) {
        this.lastBuyType = lastBuyType;
    }

    public LastBuyType getLastBuyType() {
        return lastBuyType;
    }

    /**
     * need: the coins asked; type: 1 chapter, 2 batch, 3 whole book, 4 tip.
     */
    protected void setBuyParams(int need, int type) {
        this.buyCount = need;
        this.buyType = type;
    }

    protected void refreshBuyInfo(List<OnLineChapterInfo> chapters, int needCoin, Book book) {
        setBuyParams(getPayNum2(chapters, needCoin, book), 2);
    }

    protected void refreshBuyInfoForBook(Book book) {
        setBuyParams(getPayInfo(book).getPayNum(), 3);
    }

    protected IWatcherCallback getWatcherCallback() {
        return this instanceof IWatcherCallback ? (IWatcherCallback) this : null;
    }

    protected void closePayPanel(String... from) {
        if (buyIncludeView != null) {
            buyIncludeView.setVisibility(View.GONE);
        }
    }

    protected void afterBatchBuy() {
    }

    protected void notifyBuySuccess(String userId) {
        refreshUserBalance();
    }

    protected void refreshUserBalance() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
