/*
 * Fetches one book's details from the book API by ID, stamps it with a primary category, a
 * download time and the SF value, and stores it through the book DAO. The result is a message
 * built from the book's title and whether the save worked. When the task was built with addToShelf
 * set and the save succeeds, the book is kept for getBook and its ID is appended to a per-day JSON
 * list at the path that BookAddRecordTask.recordFilePath gives for the date. setSf has to be
 * called before the task runs, or the saved book gets a null SF.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.temp.SF;

import java.util.ArrayList;
import java.util.List;

import api.BookApi;

public class AddBookByIdTask extends BaseTask {

    @Inject
    BookApi service;

    @Inject
    BookDao bookDao;

    private String bookId;

    private Book book;

    private boolean addToShelf;

    private SF sf = null;

    public AddBookByIdTask(Context context, String _bookId) {
        super(context);
        this.bookId = _bookId;
    }

    public AddBookByIdTask(Context context, String _bookId, boolean addToShelf) {
        super(context);
        this.bookId = _bookId;
        this.addToShelf = addToShelf;
    }

    @Override
    protected Object run() throws Exception {
        return addBook();
    }

    protected String addBook() throws Exception {
        String message = null;
        List<Book> books = service.getBookInfos(bookId);
        // A null or empty result returns a failure message at once, so nothing is saved and
        // getBook stays null.
        if (books == null || books.size() == 0) return "书籍信息获取失败";
        // Only the first returned book is stored, even if the API returns more than one.
        Book book = books.get(0);
        book.setPrimaryCategory("1");
        book.setDownloadTime(System.currentTimeMillis());
        book.setBookSF(sf);
        boolean saved = bookDao.saveBook(book);
        // The two-argument constructor leaves addToShelf false, so that path never records the ID
        // or fills the book field.
        if (saved && addToShelf) {
            this.book = book;
            recordAddedBookId(book.getBookID());
        }
        message = book.getBookTitle() + (saved ? "添加成功" : "添加失败");
        return message;
    }

    /**
     * 记录添加的书籍记录
     *
     * @param bookId
     */
    private void recordAddedBookId(String bookId) {
        // Any failure while reading, parsing or writing the record is caught and dropped, so the
        // returned message does not depend on it.
        try {
            // The file is keyed by today's date in yyyy-MM-dd form, so each day's additions go to
            // their own file.
            String date = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            String filePath = BookAddRecordTask.recordFilePath(date);
            List<String> bookIds = null;
            if (IOUtil.fileExist(filePath)) {
                String code = FileUtil.getTextByFilePath(filePath);
                bookIds = GsonUtil.getGson().fromJson(code, new TypeToken<List<String>>() {
                }.getType());
            }
            // A missing file, or JSON that parses to null, starts a new list. The ID is appended
            // without a check, so adding the same book twice in one day lists it twice.
            if (bookIds == null) {
                bookIds = new ArrayList<>();
            }
            bookIds.add(bookId);
            FileUtil.saveTextToFilePath(filePath, GsonUtil.getGson().toJson(bookIds));
        } catch (Exception e) {

        }
    }

    public AddBookByIdTask setSf(SF sf) {
        this.sf = sf;
        return this;
    }

    public Book getBook() {
        return book;
    }

    public String getBookId() {
        return bookId;
    }
}
