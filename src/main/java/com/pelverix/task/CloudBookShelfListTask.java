/*
 * Loads one page of the account's cloud shelf in the given sort type. It fetches that page's
 * progress entries from UserApi, joins their book IDs with ":::" into one getBookInfos request,
 * then pairs each returned Book with its progress percent and last-read date. On page 1 it also
 * snapshots local book IDs into statusMap, which callers read through getStatusMap after the run.
 * Returns null when the server gives no entries.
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

public class CloudBookShelfListTask extends AccountAuthenticatedTask {

    @Inject
    UserApi service;

    @Inject
    BookApi bookListService;

    @Inject
    BookDao bookDao;

    /**
     * Set only when page is 1; for other pages it stays null unless this same instance ran before.
     */
    private Map<String, String> statusMap;

    private int page;

    @Override
    protected Object run(Account account) throws Exception {
        return loadShelf(account);
    }

    public CloudBookShelfListTask(Context context, int page, String sortType) {
        super(context);
        this.page = page;
        this.sortType = sortType;
    }

    String sortType;


    protected List<UserCloudBookShelfItem> loadShelf(Account account) throws Exception {

        // The page number is sent as a decimal string, e.g. page 3 becomes "3".
        List<UpdateProgressParam> upds = service.getProgressBooksByCategory(account.name,getLoginPwd(), sortType, page + "");
        List<UserCloudBookShelfItem> pageDataList = null;
        if (upds != null && upds.size() != 0) {
            if (page == 1) {
                //已下载书的状态
                statusMap = bookDao.getAllBookIds();
            }
            // Keyed by the exact book ID from the progress list, and read back with the ID exactly
            // as getBookInfos returns it.
            Map<String, Float> percentMap = new HashMap<String, Float>();
            Map<String, String> lastReadTimeMap = new HashMap<String, String>();

            // For IDs a, b and c the request string becomes "a:::b:::c", with no separator after
            // the last ID.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < upds.size(); i++) {
                UpdateProgressParam upp = upds.get(i);
                String b = upp.getBookid();
                percentMap.put(b, upp.getTotalPercent());
                lastReadTimeMap.put(b, upp.getLastReadDate());
                sb.append(upp.getBookid());
                if (i < upds.size() - 1) {
                    sb.append(":::");
                }
            }
            pageDataList = new ArrayList<UserCloudBookShelfItem>();
            List<Book> resultList = bookListService.getBookInfos(sb.toString());
            // Holds lower-cased IDs already added, so a book returned twice, even in different
            // letter case, yields one item; the first occurrence wins.
            Map<String, String> bookIdMap = new HashMap<String, String>();
            for (Book book : resultList) {
                String lowerBookId = StringUtil.toLowerCase(book.getBookID());
                if (!bookIdMap.containsKey(lowerBookId)) {
                    UserCloudBookShelfItem il = new UserCloudBookShelfItem();
                    il.setBook(book);
                    String bid = book.getBookID();
                    float total = percentMap.get(bid);
                    il.setTotalPercent(total);
                    il.setLastReadTime(lastReadTimeMap.get(bid));
                    pageDataList.add(il);
                    bookIdMap.put(lowerBookId, "");
                }
            }
        }

        return pageDataList;
    }


    public int getPage() {
        return page;
    }

    public Map<String, String> getStatusMap() {
        return statusMap;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
