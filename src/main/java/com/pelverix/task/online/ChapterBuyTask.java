/*
 * Buys or fetches one chapter of an online book for the current user, then caches its text and
 * records the book locally. run hands off to buyChapters. It resolves the user ID, loads the
 * chapter list and picks the requested chapter. It then checks the user's balance against the
 * price from calcPayInfo, and either calls the purchase API for a priced chapter or fetches the
 * content directly for a free one. Fetched content is written to per-chapter files, and the book
 * is saved through the injected BookDao. chapterIndex, payNum and userID are set during the run
 * and read afterwards through getters.
 */
package com.pelverix.task.online;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.activity.R2aActivity;
import com.pelverix.db.BookDao;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import api.BookApi;

public class ChapterBuyTask extends AccountAuthenticatedTask {

    final Book book;
    String chapterId;
    final int defaultMode = 1;

    private Bundle extras;

    @Override
    protected Object run(Account account) throws Exception {
        // The result is null when the chapter was free, because no purchase call is made on that
        // path.
        return buyChapters(account);
    }

    public ChapterBuyTask(Context context, Book book, String chapterId) {
        super(context);
        this.book = book;
        this.chapterId = chapterId;

    }

    private int chapterIndex = 0;

    private int payNum = 0;

    public int getPayNum() {
        return this.payNum;
    }

    @Inject
    BookApi onlineBookApi;

    /**
     * Set by buyChapters, so getUserId returns null until the task has run.
     */
    private String userID = null;

    protected OnLineBuyResult buyChapters(Account account) throws Exception {
        String bookID = book.getBookID();
        // The account name is only a fallback; a user stored in preferences overrides it.
        this.userID = account.name;
        User systemUser = AppPreferences.getUser();
        if (systemUser != null) this.userID = systemUser.getUserID();
        List<OnLineChapterInfo> chapterlist = DownloadOnLineFreeBookTask.loadChapterList(bookID);
        // Checks run in order (chapter list, then login, then network), so an empty list is
        // reported before a missing login.
        if (chapterlist == null || chapterlist.size() == 0) throw new Exception("获取章节信息失败");
        if (StringUtil.isEmpty(userID)) throw new Exception("请先登录");
        if (!NetworkUtil.isAvailable(getContext())) throw new NetworkInvalableException();

        this.chapterIndex = 0;

        int unitCoin = 0;

        List<String> arrs = new ArrayList<String>();
        List<OnLineChapterInfo> chapters = new ArrayList<OnLineChapterInfo>();
        if (StringUtil.isNotEmpty(this.chapterId)) {

            this.chapterId = this.chapterId.trim();

            boolean hit = false;

            // Takes the first chapter whose id matches ignoring case; e.g. list [a, b, c] with
            // chapterId "B" gives chapterIndex 1, arrs [b] and unitCoin equal to b's coin.
            for (int index = 0; index < chapterlist.size(); index++) {

                OnLineChapterInfo chapter = chapterlist.get(index);

                if (chapter == null) continue;

                if (chapter.getId().equalsIgnoreCase(this.chapterId) && !hit) {

                    chapterIndex = index;

                    hit = true;
                }

                if (hit) {
                    arrs.add(chapter.getId());
                    chapters.add(chapter);
                    unitCoin += chapter.getCoin();
                }

                // Breaks right after the matched chapter is collected, so a run handles at most
                // one chapter; with no match, arrs stays empty and unitCoin stays 0.
                if (arrs != null && arrs.size() >= 1) break;

            }
        }
        String channelTag = ApiClient.getChannelId(getContext());

        boolean isVip = book.isVip();
        boolean needBuyAll = book.isNeedBuyAll();

        String chapterFormat = book.getBookFormat();

        OnLineBuyResult buyResult = null;


        // payNum comes from calcPayInfo, not from unitCoin directly, and is kept in the field for
        // getPayNum.
        int payNum = R2aActivity.calcPayInfo(chapters, unitCoin, book).getPayNum();

        this.payNum = payNum;
        //用户余额小于要购买数量时需要提示余额不足
        if (payNum > 0) {
            int userCoin = 0;
            if (systemUser != null) {
                userCoin = (int) systemUser.getAndroidGoldNum();
                // Coupons count toward the balance only when the book allows them; e.g. 50 gold
                // plus 30 coupons against payNum 70 passes only in that case.
                if (book.paySupportAll()) {
                    userCoin += systemUser.getCoupon();
                }
            }
            if (userCoin < payNum) {
                throw new GoldCoinTooLittleException("余额不足");
            }
        }

        List<OnLineChapterContent> contentlist = null;

        // The branch tests the raw chapter price unitCoin rather than payNum, so a priced chapter
        // still goes through the purchase API.
        if (unitCoin > 0) {
            VipInfo vipInfo = AppPreferences.getVipInfo();
            // Passed to the purchase call as true only for a VIP book whose cached VIP info has
            // positive free time.
            boolean flag = isVip && vipInfo != null && vipInfo.getVipFreeTime() > 0L;
            buyResult = onlineBookApi.purchaseChapters(book, this.userID, arrs, channelTag, flag, needBuyAll);//购买一章
            if (buyResult == null) throw new Exception("购买失败！点击重试");

            contentlist = buyResult.getContentlist();

            if (arrs.size() > 0) {
                List<String> list = new ArrayList<String>();
                for (String id : arrs) {
                    list.add(id);
                }

                //保存已购买到文件
                DownloadOnLineFreeBookTask.saveBuyedIds(list, bookID);
            }
        } else {


            //在线获取
            OnLineChapterContent content = onlineBookApi.findChapterContent(bookID, userID, arrs.get(0), channelTag, chapterFormat);//当章免费

            if (content != null) {
                contentlist = new ArrayList<OnLineChapterContent>();
                contentlist.add(content);
            }
        }

        if (contentlist != null && contentlist.size() > 0) {

            for (OnLineChapterContent content : contentlist) {

                // Empty texts are skipped, and text rejected by isValidContent is not written; a
                // failed write is printed and the remaining chapters are still saved.
                if (content.getContent().length() > 0) {
                    try {
                        String path = PathUtil.getOnlineBookFile(bookID, content.getID());
                        if (DownloadOnLineFreeBookTask.isValidContent(content.getContent()))
                            IOUtil.saveFileForText(path, content.getContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The update order comes from the last entry of the full list, not from the bought
            // chapter.
            OnLineChapterInfo lastChapter = chapterlist.get(chapterlist.size() - 1);


            book.setLastUpdateChapterOrder(lastChapter.getOrder());
            book.setDownloadStatus(1);
            long dateTime = System.currentTimeMillis();
            int groupId = 0;
            // Reusing an existing record's group and download time keeps a re-bought book in
            // place; a new book gets group 0 and the current time.
            final Book dbBook = bookDao.getBookById(book.getBookID());

            if (dbBook != null) {
                groupId = dbBook.getGroupId();
                dateTime = dbBook.getDownloadTime();

                //沿用已保存书籍的分类
                book.setPrimaryCategory(dbBook.getPrimaryCategory());
            }
            book.setDownloadTime(dateTime);
            book.setGroupId(groupId);
            bookDao.saveBook(book);
        }

        // The analytics event fires only when a purchase result came back.
        if (buyResult != null)
            PlatformUtil.onEventWithParam("Purchase_Succeed", "单章购买" + PlatformUtil.getBookTypeSuffix(book));

        return buyResult;
    }

    @Override
    public String getUserId() {
        return userID;
    }


    public Book getBook() {
        return book;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getSourceType() {
        return 1;
    }


    public int getChapterIndex() {
        return chapterIndex;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Used after content is saved, to read any existing record and then store the updated book.
     */
    @Inject
    BookDao bookDao;

}
