/*
 * Pages the account's whole cloud progress list locally, 25 books per page. The full list is
 * fetched once into the static cachedParams and shared by all instances until clearCache empties
 * it or a task runs with forceRefresh. Each run slices its page in buildPageIds, which also fills
 * the percent and last-read maps that loadShelf reads when pairing each Book from getBookInfos
 * with its progress. totalCount reports the size of the full list.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.UserCloudBookShelfItem;

import api.BookApi;
import api.UserApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudBookShelfPageTask extends AccountAuthenticatedTask {

    @Inject
    UserApi service;

    @Inject
    BookApi bookListService;

    @Inject
    BookDao bookDao;

    private Map<String, String> statusMap;

    private int page;

    private boolean forceRefresh;

    /**
     * Size of the whole cached list, not of this page; stays 0 when the fetch returns nothing.
     */
    private int totalCount = 0;

    /**
     * Filled by buildPageIds and read in loadShelf, so buildPageIds must run before the books are
     * paired.
     */
    private Map<String, Float> percentMap = new HashMap<String, Float>();
    private Map<String, String> lastReadTimeMap = new HashMap<String, String>();

    @Override
    protected Object run(Account account) throws Exception {
        return loadShelf(account);
    }

    public CloudBookShelfPageTask(Context context, int page, boolean forceRefresh) {
        super(context);
        this.page = page;
        this.forceRefresh = forceRefresh;
    }

    public int getTotalCount() {
        return totalCount;
    }


    /**
     * Empties the shared list, so the next loadShelf on any instance fetches from the server
     * again.
     */
    public static void clearCache() {
        if (cachedParams != null && cachedParams.size() != 0) {
            cachedParams.clear();
        }
    }

    /**
     * One list shared by every instance; no lock guards it.
     */
    static List<UpdateProgressParam> cachedParams;



    protected List<UserCloudBookShelfItem> loadShelf(Account account) throws Exception {

        // Fetches only when the cache is missing or empty or the caller forces a refresh;
        // otherwise a later page reuses the list from an earlier run.
        if (cachedParams == null || cachedParams.size() == 0 || forceRefresh) {
            cachedParams = service.getProgressBooksByUser(account.name,getLoginPwd());
        }

        if (cachedParams == null || cachedParams.size() == 0) {
            return null;
        }


        if (page == 1) {
            //已下载书的状态
            statusMap = bookDao.getAllBookIds();
        }
        totalCount = cachedParams.size();
        String str = buildPageIds();
        // Empty when the page starts past the end: with 30 entries, page 3 gives start 50 and
        // limit 30, so no IDs are added and null is returned.
        if (StringUtil.isEmpty(str)) {
            return null;
        }
        List<UserCloudBookShelfItem> pageDataList = new ArrayList<UserCloudBookShelfItem>();
        List<Book> books = bookListService.getBookInfos(str);
        // Lower-cased IDs already added; a repeat in the response, in any letter case, is skipped.
        Map<String, String> bookIdMap = new HashMap<String, String>();
        for (Book b : books) {
            String bookId = StringUtil.toLowerCase(b.getBookID());
            if (!bookIdMap.containsKey(bookId)) {
                UserCloudBookShelfItem item = new UserCloudBookShelfItem();
                item.setBook(b);
                String key = b.getBookID();
                //设置阅读状态
                float total = percentMap.get(key);
                item.setTotalPercent(total);
                item.setLastReadTime(lastReadTimeMap.get(key));
                pageDataList.add(item);
                bookIdMap.put(bookId, "");
            }
        }
        return pageDataList;
    }

    // 每页25本
    private String buildPageIds() {
        int limit = page * 25;
        if (cachedParams.size() <= limit) {
            limit = cachedParams.size();
        }
        // Page 2 with 60 entries gives limit 50 and start 25, so indexes 25 to 49 are taken; with
        // 40 entries the limit is clipped to 40, giving indexes 25 to 39.
        int start = (page - 1) * 25;
        int preNums = start;

        StringBuilder sb = new StringBuilder();
        for (int i = preNums; i < limit; i++) {
            UpdateProgressParam p = cachedParams.get(i);
            String bookId = p.getBookid();
            percentMap.put(bookId, p.getTotalPercent());
            lastReadTimeMap.put(bookId, p.getLastReadDate());
            sb.append(bookId);
            if (i < cachedParams.size() - 1) {
                sb.append(":::");
            }
        }
        return sb.toString();
    }

    public Map<String, String> getStatusMap() {
        return statusMap;
    }

    public int getPage() {
        return page;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
