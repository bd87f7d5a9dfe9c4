package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查出书架上这些书(书籍ID -> 书)；不在书架上的不在结果中
 */
public class LoadBookMapTask extends BaseTask {

    @Inject
    BookDao bookDao;

    private final List<String> bookIdList;

    public LoadBookMapTask(Context context, List<String> bookIdList) {
        super(context);
        this.bookIdList = bookIdList;
    }

    public List<String> getBookIdList() {
        return bookIdList;
    }

    @Override
    protected Object run() throws Exception {
        Map<String, Book> map = new HashMap<String, Book>();
        // Null or empty input returns an empty map without a database query.
        if (bookIdList == null || bookIdList.isEmpty()) {
            return map;
        }
        List<Book> books = bookDao.getBooksByIds(bookIdList);
        if (books != null) {
            for (Book b : books) {
                // A duplicate book id keeps a single entry, holding the last book read.
                map.put(b.getBookID(), b);
            }
        }
        return map;
    }
}
