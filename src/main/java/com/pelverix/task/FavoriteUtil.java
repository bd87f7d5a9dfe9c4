package com.pelverix.task;

/**
 * The ids of the books the logged-in user has favourited, kept in BookListCachingTask's book id
 * cache; the login event (SettingService) fills it again from the user's remote books.
 */
public class FavoriteUtil {

    /**
     * These are thin pass-throughs to BookListCachingTask's static cache, so both classes always
     * see the same set of ids.
     */
    public static void addBookId(String bookId) {
        BookListCachingTask.addBookId(bookId);
    }

    public static void removeBookId(String bookId) {
        BookListCachingTask.removeBookId(bookId);
    }

    /**
     * Forgets the ids of the previous account after a login; the new account's ids arrive with its
     * login event.
     */
    public static void reload() {
        BookListCachingTask.clearBookIdCache();
    }
}
