/*
 * Fetches a book's detail from the remote API by id and passes the source string through
 * unchanged. Both values are final and set at construction, and run() returns the BookInfo as the
 * API gives it.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.bookdetail.BookInfo;

/**
 * 图书task
 *
 * 
 */
public class BookInfoTask extends BaseTask<BookInfo> {

    @Inject
    BookApi mainDataSource;

    private final String bookId;
    private final String source;

    @Override
    protected BookInfo run() throws Exception {
        return loadBookInfo();
    }

    public BookInfoTask(Context context, String bookId, String source) {
        super(context);
        this.bookId = bookId;
        this.source = source;
    }

    protected BookInfo loadBookInfo() throws Exception {
        return mainDataSource.getBookDetail(bookId,this.source);
    }

}
