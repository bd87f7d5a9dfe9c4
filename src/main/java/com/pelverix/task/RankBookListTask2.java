/*
 * Loads one page of books for a rank, choosing between the API's by-type call and its by-rank-ID
 * call from the rank's isServices value.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.Rank;

import java.util.List;

import api.BookApi;

public class RankBookListTask2 extends BaseTask {

    @Inject
    BookApi service;

    private int pageNo;

    private Rank rank;

    public RankBookListTask2(Context context, Rank rank, int pageNo) {
        super(context);
        this.rank = rank;
        this.pageNo = pageNo;
    }

    @Override
    public Object run() throws Exception {
        return fetchBooks();
    }

    public List<Book> fetchBooks() throws Exception {
        // Prefixing "" turns any value, including null, into a string. Only a value that trims to
        // "1" picks getBooksByType, so " 1" does, while null becomes "null" and goes by rank ID.
        if ("1".equals(("" + rank.getIsServices()).trim())) {
            return service.getBooksByType(rank.getID(), pageNo);
        } else {
            return service.getBooksByRankId(rank.getID(), pageNo);
        }
    }

    public int getPageNo() {
        return pageNo;
    }

}
