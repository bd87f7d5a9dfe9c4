/*
 * Fetches the recommended books for a given issue and removes any whose id is already among the
 * stored book ids, stamping the issue onto each book it keeps. The stored-id map stays on the
 * instance, so getExistingBooks can read it after the run.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.RecommendBook;
import com.pelverix.model.RecommendBookResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.UserApi;

/**
 * 推荐任务类。
 */
public class RecommendTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return loadRecommendations();
    }

    @Inject
    UserApi service;

    @Inject
    BookDao bookDao;

    private String time;// 精选期号
    private Map<String, String> existingBooks;// 已加入的图书map(用于去重)

    public RecommendTask(Context context, String time) {
        super(context);
        this.time = time;
    }

    /**
     * If loading the stored ids fails, the error is printed and the full unfiltered result is
     * returned, with no issue stamped on any book.
     */
    protected RecommendBookResult loadRecommendations() throws Exception {
        // 获取已入库的图书ids
        try {
            this.existingBooks = bookDao.getCategoryOneBookIds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 请求最新数据
        RecommendBookResult bookResult = service.getRecBooksByDate(this.time);
        // 过滤已加入的图书
        if (existingBooks != null) {
            List<RecommendBook> books = bookResult.getBooks();
            // A null or empty book list is returned as it is.
            if (books != null && books.size() > 0) {
                List<RecommendBook> filterBooks = new ArrayList<RecommendBook>();
                for (RecommendBook b : books) {
                    // 写入期号到图书
                    if (!existingBooks.containsKey(b.getBookId())) {
                        // Only the kept books get the issue, and only when the issue is non-empty.
                        if(StringUtil.isNotEmpty(time)) {
                            b.setTime(time);
                        }
                        filterBooks.add(b);
                    }
                }
                // For example, five books with two already stored leave the other three.
                bookResult.setBooks(filterBooks);
            }
        }
        return bookResult;
    }

    public Map<String, String> getExistingBooks() {
        return existingBooks;
    }

    public String getTime() {
        return time;
    }
}
