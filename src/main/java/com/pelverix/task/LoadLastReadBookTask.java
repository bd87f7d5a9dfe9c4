/*
 * Finds the book last read. The read-record dao gives a comma-separated record, and the first
 * field of that record is looked up as a book id in BookDao.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;

public class LoadLastReadBookTask extends BaseTask {
    @Override
    public Object run() throws Exception {
        return this.loadLastBook();
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Inject
    ReadRecordDao readRecordService;

    @Inject
    BookDao bookDao;

    public LoadLastReadBookTask(Context context) {
        super(context);
    }

    public Book loadLastBook() throws Exception {
        String bookId = readRecordService.getLastReadBookInfo();
        // An empty or null record returns null with no book lookup. For a record "12,340", the id
        // looked up is "12", and any later fields are ignored.
        if (!StringUtil.isEmpty(bookId)) {
            String[] params = bookId.split(",");
            bookId = params[0];
            return bookDao.getBookById(bookId);
        }
        return null;
    }

}
