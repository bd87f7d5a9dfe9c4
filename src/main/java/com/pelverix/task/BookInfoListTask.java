/*
 * Fetches the recommended books for a category from BookApi and drops those whose lower-cased ID
 * is already a key in bookDao.getCategoryOneBookIds. The remaining books all get one shared SF
 * value before they are returned. It returns null when the server list is null or empty, an empty
 * list when every book is filtered out, and throws when the API gives back no response object.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.resp.LstBook;
import com.pelverix.model.temp.SF;

import api.BookApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookInfoListTask extends BaseTask<List<Book>> {
    /**
     * Sent as-is to getNewRecommendBooks.
     */
    int categoryId;

    public BookInfoListTask(Context ctx, int categoryId) {
        super(ctx);
        this.categoryId = categoryId;
    }

    @Inject
    BookDao bookDao;

    @Override
    public List<Book> run() throws Exception {

        return loadBooks();
    }

    public List<Book> loadBooks() throws Exception {
        List<Book> bookList = null;
        BookApi bookApi = new BookApi();
        LstBook lstBook = bookApi.getNewRecommendBooks(categoryId);
        if (lstBook == null) {
            throw new Exception("获取书籍信息失败[01]");
        }

        List<Book> books = lstBook.getBooks();

        if (books != null && books.size() > 0) {
            Map<String, String> bookIds = null;
            try {
                // A failure to read the local IDs is ignored, and bookIds stays null, so then no
                // book is filtered out.
                bookIds = bookDao.getCategoryOneBookIds();
            } catch (Exception exception) {

            }
            bookList = new ArrayList<>();
            // One instance is created per call and set on every returned book.
            SF bookSourceCode = SF.create("006");
            for (Book book : books) {
                // Lower-cased before the lookup, so it matches only keys stored in lower case:
                // "AB12" is checked as "ab12".
                String bookId = StringUtil.toLowerCase(book.getBookID());
                if (bookIds != null && bookIds.containsKey(bookId)) {
                    continue;
                }
                book.setBookSF(bookSourceCode);
                bookList.add(book);
            }
        }

        return bookList;
    }


}
