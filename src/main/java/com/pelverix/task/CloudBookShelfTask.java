/*
 * Loads every cloud progress entry that matches a category keyword and turns the entries into
 * shelf items. Book details come from getBookInfos in batches of 50 IDs joined with ":::". Each
 * returned Book is paired with the percent and last-read date collected for its batch. The local
 * book-ID snapshot in readStatusMap is read only when UserCloudBookShelfActivity.completedBookIds
 * is null or empty, so getReadStatusMap can return null after a run. Returns null when the server
 * gives no entries.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.activity.UserCloudBookShelfActivity;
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

public class CloudBookShelfTask extends AccountAuthenticatedTask
{

    @Inject
    UserApi service;

    @Inject
    BookApi bookListService;

    @Inject
    BookDao bookDao;

    /**
     * Null unless the activity's completedBookIds was null or empty when the task ran.
     */
    private Map<String, String> readStatusMap;

    String category;

    @Override
    protected Object run(Account account) throws Exception
    {
        return loadShelf(account);
    }

    public CloudBookShelfTask(Context context, String category)
    {
        super(context);
        this.category = category;
    }

    protected List<UserCloudBookShelfItem> loadShelf(Account account) throws Exception
    {
        List<UpdateProgressParam> upds = service.getProgressBooksByKeyWords(account.name, category);
        if (upds != null && upds.size() != 0)
        {
            if (UserCloudBookShelfActivity.completedBookIds == null || UserCloudBookShelfActivity.completedBookIds.size() == 0)
            {
                //已下载书的状态
                readStatusMap = bookDao.getAllBookIds();
            }
            Map<String, Float> percentMap = new HashMap<String, Float>();
            Map<String, String> lastReadTimeMap = new HashMap<String, String>();

            // 按每批50本分批查询书籍信息
            int fc = upds.size() / 50;
            if (upds.size() % 50 > 0)
            {
                fc++;
            }
            List<UserCloudBookShelfItem> list = new ArrayList<UserCloudBookShelfItem>();
            int i = 0;
            for (int fmcount = 0; fmcount < fc; fmcount++)
            {
                // With 120 entries the batches cover indexes 0 to 49, 50 to 99 and 100 to 119.
                int limt = Math.min(i + 50, upds.size());
                StringBuilder sb = new StringBuilder();
                for (int j = i; j < limt; j++)
                {
                    UpdateProgressParam upp = upds.get(j);
                    String b = upp.getBookid();
                    percentMap.put(b, upp.getTotalPercent());
                    lastReadTimeMap.put(b, upp.getLastReadDate());
                    sb.append(upp.getBookid());
                    if (j != limt - 1)
                    {
                        sb.append(":::");
                    }
                }
                List<Book> resultList = bookListService.getBookInfos(sb.toString());
                // Unlike the paged tasks, there is no duplicate filter here: every returned Book
                // is added in response order.
                for (Book book : resultList)
                {
                    UserCloudBookShelfItem il = new UserCloudBookShelfItem();
                    String bid = book.getBookID();
                    float total = percentMap.get(bid);
                    il.setTotalPercent(total);
                    il.setLastReadTime(lastReadTimeMap.get(bid));
                    il.setBook(book);
                    list.add(il);
                }
                // Moves i to limt, the first index of the next batch.
                i += limt - i;
            }
            return list;

        }
        return null;
    }

    public Map<String, String> getReadStatusMap()
    {
        return readStatusMap;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel()
    {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
