/*
 * Loads the signed-in user's books using the account name, the stored login password and a type.
 * The book IDs are mirrored into a static map shared across the process, with null values, so the
 * map works as a set. A non-empty result replaces the cache contents; a null or empty result
 * leaves the cache as it was. The static helpers let other code check, add or remove IDs without a
 * task instance.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.Book;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的书架
 */
public class BookListCachingTask extends AccountAuthenticatedTask {

    @Inject
    api.BookApi bookService;
    int type = 1;

    public BookListCachingTask(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return loadBooks(account);
    }

    protected List<Book> loadBooks(Account account) throws Exception {
        String pwd = getLoginPwd();
        List<Book> list = bookService.getMyBooks(account.name, pwd, type);
        // The cache is cleared only when the list has entries, so an empty or null response keeps
        // the earlier IDs.
        if (list != null && list.size() > 0) {
            clearBookIdCache();
            for (Book book : list) {
                addBookId(book.getBookID());
            }
        }
        return list;
    }

    public int getType() {
        return type;
    }

    /**
     * Created lazily by getBookIdCache, and every helper goes through that method. Values are
     * always null; only the keys matter.
     */
    private static Map<String, String> bookIdCache = null;

    public static Map<String, String> getBookIdCache() {
        if (bookIdCache == null) {
            bookIdCache = new HashMap<>();
        }
        return bookIdCache;
    }

    /**
     * A null or blank ID returns false without a lookup. The match is exact and case-sensitive,
     * because no lower-casing is applied.
     */
    public static boolean containsBookId(String bookId) {
        if (bookId == null || bookId.trim().length() == 0) {
            return false;
        }

        return getBookIdCache().containsKey(bookId);
    }

    /**
     * Null or blank IDs are ignored. Adding the same ID twice leaves a single key.
     */
    public static void addBookId(String bookId) {
        if (bookId == null || bookId.trim().length() == 0) {
            return;
        }

        getBookIdCache().put(bookId, null);
    }

    public static void removeBookId(String bookId) {
        if (bookId == null || bookId.trim().length() == 0) {
            return;
        }

        if (getBookIdCache().containsKey(bookId)) {
            getBookIdCache().remove(bookId);
        }
    }

    public static void clearBookIdCache() {
        getBookIdCache().clear();
    }

    /**
     * Only the NORMAL login level is required to load the shelf.
     */
    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

}
