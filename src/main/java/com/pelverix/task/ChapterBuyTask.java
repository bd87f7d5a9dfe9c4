/*
 * Buys a set of online chapters of a book for the signed-in account and writes the returned
 * chapter texts to local files. The constructor copies the book's flags. A caller may set a target
 * chapter id before the task runs. run hands off to buyChapters, which checks the network, sums
 * the chapter prices and gets the payable amount from R2aActivity.calcPayInfo. It then checks the
 * locally stored balance and either calls purchaseChapters (priced chapters) or findChapterContent
 * (unpriced, first chapter only). After the run, getters expose the coins used, whether the VIP
 * free card applied, and the target chapter's position in the stored chapter list.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import api.ApiClient;
import api.BookApi;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.activity.R2aActivity;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 批量购买章节
 */
public class ChapterBuyTask extends AccountAuthenticatedTask<Boolean> {

    @Inject
    BookApi bookApi;
    private final Book book;
    private final String bookFormat;
    /**
     * Optional; when set, a successful run looks it up case-insensitively in the locally stored
     * chapter list and records its position in targetIndex.
     */
    private String targetChapterId;
    String bookId = null;
    final boolean vip;
    final boolean hasDiscount;
    final int discountGoldNum;
    /**
     * The chapters to buy; when null or empty, buyChapters returns null before any network check
     * or request.
     */
    List<OnLineChapterInfo> chapters;
    private final boolean buyAll;
    private volatile int startIndex;
    /**
     * Rewritten on each run that passes the early checks: true only when the book is VIP and the
     * stored VIP info has a positive free time.
     */
    private boolean vipFree = false;
    /**
     * Holds the payable amount from calcPayInfo; on the unpriced path it is replaced by the
     * self-used coin reported with the fetched content.
     */
    int coinsUsed = 0;

    /**
     * Stays 0 when no target id is set or it is not found, so 0 cannot be told apart from a match
     * on the first chapter.
     */
    private int targetIndex = 0;


    public boolean isVipFree() {
        return vipFree;
    }

    @Override
    public Boolean run(Account account) throws Exception {
        return buyChapters(account);
    }

    /**
     * Returns null for no chapters, true when the server returned at least one content (even if
     * none was saved), and false otherwise. It throws on no network, a batch not allowed by the
     * book, a balance below the payable amount, or a null purchase result.
     */
    public Boolean buyChapters(Account account) throws Exception {
        if (chapters == null || chapters.size() == 0) {
            return null;
        }
        if (!NetworkUtil.isAvailable(getContext())) {
            throw new NetworkInvalableException();
        }

        List<String> chaptersIDs = new ArrayList<String>();
        int coinCount = 0;
        for (int i = 0; i < this.chapters.size(); i++) {
            chaptersIDs.add(chapters.get(i).getId());
            coinCount += chapters.get(i).getCoin();
        }
        // Books that must be bought whole are priced at 100 times their score instead of the
        // chapter sum; for example, a score of 2.5 gives 250 coins.
        if (book.isNeedBuyAll()) {
            coinCount = (int) (100 * book.getBookScore());
        }
        List<OnLineChapterContent> contents = null;
        String userName = account.name;
        String channelId = ApiClient.getChannelId(getContext());
        // The balance check uses this payable amount, not coinCount, while the choice between
        // buying and fetching below uses coinCount.
        int payCoinNum = R2aActivity.calcPayInfo(chapters, coinCount, book).getPayNum();
        coinsUsed = payCoinNum;
        User user = AppPreferences.getUser();
        // When a user is stored locally, its user ID replaces the account name as the identity
        // sent with both requests.
        if (user != null) {
            userName = user.getUserID();
        }

        VipInfo vipInfo = AppPreferences.getVipInfo();
        boolean isFreeCard = vip && vipInfo != null && vipInfo.getVipFreeTime() > 0;
        this.vipFree = isFreeCard;


        // Books flagged notBatchBuy accept only one chapter per call; more than one throws before
        // the balance check or any request.
        if (book.notBatchBuy()) {
            if (chaptersIDs.size() > 1) {
                throw new Exception("优惠类型：" + book.getBookTag() + "不支持批量下载或购买");
            }
        }
        // The balance is gold plus coupons of the stored user, or 0 with no stored user. For
        // example, 30 gold plus 20 coupons gives 50, and a payable amount of 60 throws
        // GoldCoinTooLittleException.
        if (payCoinNum > 0) {
            int balance = 0;
            if (user != null) {
                int goldNumInt = (int) user.getAndroidGoldNum();
                int couponNumInt = user.getCoupon();
                balance = goldNumInt + couponNumInt;
            }
            if (balance < payCoinNum) {
                throw new GoldCoinTooLittleException("余额不足");
            }
        }
        if (coinCount > 0) {
            boolean forFreeCard = vip && vipInfo != null && vipInfo.getVipFreeTime() > 0;
            OnLineBuyResult onLineBuyResult = bookApi.purchaseChapters(book, userName, chaptersIDs, channelId, forFreeCard, buyAll);
            if (onLineBuyResult == null) {
                throw new Exception("购买失败！点击重试");
            }
            contents = onLineBuyResult.getContentlist();
            // Picks the analytics label. Whole-book buys are labelled first. Exactly 10, 40 or 100
            // chapters get the "last N" label. Any other count is bucketed by hundreds: 25 gives
            // (0-100) and 150 gives (100-200).
            if (chaptersIDs.size() > 0) {
                String label = "";
                int buyCount = chaptersIDs.size();
                if (buyAll) {
                    label = "全本购买";
                } else if (buyCount == 10 || buyCount == 40 || buyCount == 100) {
                    label = "后" + buyCount + "章";
                } else {
                    int part = buyCount / 100;
                    label = "自定义(" + part * 100 + "-" + (part * 100 + 100) + ")";
                }
                PlatformUtil.onEventWithParam("Purchase_Succeed", label + PlatformUtil.getBookTypeSuffix(book));
                // Records the bought ids under this book id; the unpriced path below does not
                // record them.
                DownloadOnLineFreeBookTask.mergeBuyedIds(chaptersIDs, bookId);
            }
        } else {
            // With a total price of 0, only the first chapter's content is fetched; any further
            // ids are ignored.
            OnLineChapterContent content = bookApi.findChapterContent(this.bookId, userName, chaptersIDs.get(0), channelId, bookFormat);
            if (content != null) {
                coinsUsed = (int) content.getSelfUsedCoin();
                contents = new ArrayList<OnLineChapterContent>();
                contents.add(content);
            }

        }
        boolean isOk = false;
        if (contents != null && contents.size() > 0) {
            // Each content with non-empty text is written to its per-chapter file only if
            // isValidContent accepts it. A write failure is printed and skipped, so the other
            // chapters are still saved.
            for (OnLineChapterContent content : contents) {
                if (content != null && StringUtil.isNotEmpty(content.getContent())) {
                    try {
                        String targetFileSaveTmpPath = PathUtil.getOnlineBookFile(bookId, content.getID());
                        if (DownloadOnLineFreeBookTask.isValidContent(content.getContent())) {
                            IOUtil.saveFileForText(targetFileSaveTmpPath, content.getContent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (StringUtil.isNotEmpty(targetChapterId)) {
                List<OnLineChapterInfo> tChapters = DownloadOnLineFreeBookTask.loadChapterList(bookId);
                if (tChapters != null && tChapters.size() > 0) {
                    for (int i = 0; i < tChapters.size(); i++) {
                        OnLineChapterInfo chapterInfo = tChapters.get(i);
                        if (targetChapterId.equalsIgnoreCase(chapterInfo.getId())) {
                            targetIndex = i;
                            break;
                        }
                    }
                }
            }
            // Success depends only on having received contents, not on whether any file was
            // written.
            isOk = true;
        }
        return isOk;
    }

    /**
     * buyAll is copied from isNeedBuyAll, and discountGoldNum is forced to 0 when the book has no
     * discount.
     */
    public ChapterBuyTask(Context context, Book book, List<OnLineChapterInfo> chapters, int startIndex) {
        super(context);
        this.book = book;
        this.bookId = book.getBookID();
        this.bookFormat = book.getBookFormat();
        this.vip = book.isVip();
        this.hasDiscount = book.hasDiscount();
        this.discountGoldNum = this.hasDiscount ? book.getDiscountGoldNum() : 0;
        this.chapters = chapters;
        this.startIndex = startIndex;
        this.buyAll = book.isNeedBuyAll();
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    public List<OnLineChapterInfo> getChapters() {
        return chapters;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getCoinsUsed() {
        return coinsUsed;
    }

    public String getBookId() {
        return bookId;
    }

    public Book getBook() {
        return book;
    }

    public void setTargetChapterId(String targetChapterId) {
        this.targetChapterId = targetChapterId;
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}
