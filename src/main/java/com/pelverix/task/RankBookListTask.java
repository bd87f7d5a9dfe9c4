/*
 * Loads one page of a ranking list from BookApi after normalising its arguments. page and sort are
 * rewritten in place, so getPage returns the corrected page once the task has run.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;

import java.util.List;

import api.BookApi;

public class RankBookListTask extends BaseTask<List<Book>> {

    private int page;
    private int sort;

    @Inject
    BookApi bookService;

    private String rankId;

    public RankBookListTask(Context context, String rankId, int page, int sort) {
        super(context);
        this.rankId = rankId;
        this.page = page;
        this.sort = sort;
    }

    @Override
    protected List<Book> run() throws Exception {
        return loadBooks();
    }

    protected List<Book> loadBooks() throws Exception {
        // An empty rankId fails the task with IllegalArgumentException before any request is made.
        if (StringUtil.isEmpty(rankId)) {
            throw new IllegalArgumentException("BookListByRankIDTask [rankID is null]");
        }
        // For example page 0 or -3 becomes 1, and a sort outside 0..2, such as 5 or -1, becomes 0.
        if (page <= 0) {
            page = 1;
        }
        if (sort > 2 || sort < 0) {
            sort = 0;
        }
        List<Book> books=null;
        books=this.bookService.getBooksByRankType(rankId,page,sort);
        return books;
    }

    public int getPage() {
        return page;
    }
}
