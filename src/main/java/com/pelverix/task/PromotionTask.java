/*
 * Builds the bookshelf's promotion state. It fetches banners when the banner date has changed,
 * then fetches timed discount books unless everything is globally free. It keeps only the discount
 * books that are on the shelf, are not both owned and whole-book purchases, and have not expired.
 * These matches go into a static cache shared across instances, which the static helpers read for
 * labels and counts. Each run also sets a count and possibly a short title taken from the first
 * matching shelf book.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookExtraInfoBuyRecordDao;
import com.pelverix.db.BuyRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.JXImageItem;
import com.pelverix.model.User;
import com.pelverix.model.resp.LstBook;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import api.BookApi;

public class PromotionTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return loadPromotions();
    }

    @Inject
    BookApi service;

    @Inject
    BookDao bookDao;

    @Inject
    BuyRecordDao orderDao;

    @Inject
    BookExtraInfoBuyRecordDao vipDao;

    // 缓存打折书籍列表
    private static final LinkedHashMap<String, Book> promotionCache = new LinkedHashMap<String, Book>();

    private volatile String promotionTitle = null;
    /**
     * Ends as 0, 1 or 2: one for banners and one for a title.
     */
    private volatile int promotionCount = 0;

    public PromotionTask(Context context) {
        super(context);
    }

    /**
     * Each fetch error is printed and treated as no data, so a network failure clears the cache
     * instead of aborting the run. Returns the banner list, or null when banners were not fetched
     * or the fetch failed.
     */
    protected List<JXImageItem> loadPromotions() throws Exception {
        List<JXImageItem> data = null;
        try {
            if (AppPreferences.isShelfBannerDateChanged()) {
                data = service.getBookshelfBanners();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int c = data != null && data.size() > 0 ? 1 : 0;

        LstBook lb = null;

        try {
            if(!User.hasGlobalFree()){
            	lb=service.getHomeTimeBooks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, Book> map = new HashMap<String, Book>();

        if (lb != null && lb.getBooks() != null && lb.getBooks().size() > 0) {

            List<Book> allBooks = bookDao.findBooksByGroup(-1, null);

            if (allBooks != null && allBooks.size() > 0) {

                List<Book> lbs = lb.getBooks();

                long currentTime = System.currentTimeMillis();

                Map<String, Book> promotionBooks = new HashMap<String, Book>();
                for (Book cb : lbs) {
                    cb.setTempInfoIsFull(0);
                    // A book is skipped only when it is owned and isNeedBuyAll is true, so an
                    // owned book without isNeedBuyAll still passes.
                    if (isOwned(cb) && cb.isNeedBuyAll()) {// 已购买的全本书不再显示
                        continue;
                    }
                    String bookID = cb.getBookID();
                    // The cutoff is the end time itself, so a book whose end time equals the
                    // current time still counts.
                    if (cb.getMillisByEndDate() >= currentTime) {// 在有效期内才在书架上显示
                    	promotionBooks.put(bookID, cb);
                    }
                    
                }

                String title = null;
                for (Book ab : allBooks) {
                    String bookID = ab.getBookID();
                    if (promotionBooks.containsKey(bookID)) {
                        // The title comes from the first shelf book in DAO order. For example, a
                        // 10-character title becomes its first 7 characters plus "...", while a
                        // title of 8 or fewer characters stays whole.
                        if (StringUtil.isEmpty(title)) {
                            title = StringUtil.replaceTrim_R_N(ab.getBookTitle());
                            if (title.length() > 8) {
                                title = title.substring(0, 7) + "...";
                            }
                        }
                        map.put(bookID, promotionBooks.get(bookID));
                    }
                }

                // A new title replaces the old one only when the banner date has changed.
                // Otherwise an earlier value on this instance is kept.
                if (StringUtil.isNotEmpty(title) && AppPreferences.isShelfBannerDateChanged()) {
                    this.promotionTitle = title;
                }
            }
        }

        synchronized (promotionCache) {
            // The cache is cleared even when nothing matched. Insertion order follows HashMap
            // iteration, not shelf order.
            promotionCache.clear();
            if (map.size() > 0) {
                promotionCache.putAll(map);
            }
        }

        // For example, banners fetched and a title set gives 2, while no banners and no title
        // gives 0.
        this.promotionCount = c;
        if (StringUtil.isNotEmpty(promotionTitle)) {
            this.promotionCount++;
        }
        return data;
    }

    /**
     * An online book counts as owned when any bought id comes back for it, and a failed lookup
     * counts as not owned. Any other book counts as owned when a buy record or a VIP purchase
     * record exists for the current user. When nobody is signed in, "" is used as the user id.
     */
    private boolean isOwned(Book b) {
        String bookID = b.getBookID();
        // 查看用户是否有购买记录
        if (b.getBookType() == Book.BookType.ONLINE) {
            try {
                List<String> buyedBookIds = DownloadOnLineFreeBookTask.loadBuyedIds(bookID);
                if (buyedBookIds != null && buyedBookIds.size() > 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            User user = AppPreferences.getUser();
            String userID = user != null ? user.getUserID() : "";

            if (orderDao.findBuyRecord(userID, bookID) != null) {
                return true;
            }
            boolean hasBuyVip = vipDao.hasBuyRecord(bookID, userID);

            if (hasBuyVip) {
                return true;
            }
        }
        return false;
    }

    public int getPromotionCount() {
        return promotionCount;
    }

    public String getPromotionTitle() {
        return promotionTitle;
    }

    public static List<Book> getCachedBooks() {
        synchronized (promotionCache) {
            // Returns a fresh list copy, so callers can change the list without touching the
            // cache.
            return promotionCache.size() == 0 ? new ArrayList<Book>() : new ArrayList<Book>(promotionCache.values());
        }
    }

    /**
     * 删除缓存数据
     *
     * @param bookID
     */
    public static void removeCached(String bookID) {
        synchronized (promotionCache) {
            if (promotionCache.size() == 0) return;
            if (promotionCache.containsKey(bookID)) {
                promotionCache.remove(bookID);
            }
        }
    }

    /**
     * Returns null during global free, when the book is not cached, or once its end time has
     * passed. Tag 3 gets the first label, and any other tag gets the second.
     */
    public static String getDiscountLabel (String bookID) {
        // 全部免费期间不显示标签
        if (com.pelverix.model.User.hasGlobalFree()) return null;

        Book book = promotionCache.get(bookID);
        String discountStr = null;
        if(book != null) {
            long endMilis = book.getMillisByEndDate();
            long currentMilis = System.currentTimeMillis();
            if(currentMilis < endMilis) {
                int discountId = book.getBookTag();
                discountStr = discountId == 3 ? "限免" : "优惠";
            }
        }

        return discountStr;
    }

    /**
     * 判断书籍是否在打折缓存中
     */
    public static boolean isCached(String bookID) {
        return promotionCache.containsKey(bookID);
    }

    /**
     * 获取缓存大小
     */
    public static int getCachedCount() {
        return promotionCache.size();
    }

    /**
     * The discounted books behind the shelf banner's coupon page.
     */
    public static int getCouponCount() {
        // Returns the same value as getCachedCount.
        return getCachedCount();
    }
}
