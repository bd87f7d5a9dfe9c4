package com.pelverix.util;

import com.pelverix.model.Book;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 书架排序：4 最近阅读，1 书名，3 最近下载，2 作者；其他值保持原顺序
 */
public class BookComparator implements Comparator<Book> {

    private final int sortType;
    /**
     * Sorts titles and authors by the Chinese-locale collator, not by char code.
     */
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    public BookComparator(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int compare(Book a, Book b) {
        switch (sortType) {
            case 4:
                // b before a puts the newest first.
                return Long.compare(b.getLastReadTime(), a.getLastReadTime());
            case 3:
                return Long.compare(b.getDownloadTime(), a.getDownloadTime());
            case 1:
                return collator.compare(orEmpty(a.getBookTitle()), orEmpty(b.getBookTitle()));
            case 2:
                return collator.compare(orEmpty(a.getBookAuthor()), orEmpty(b.getBookAuthor()));
            default:
                // 0 for every pair keeps the original order under a stable sort such as
                // Collections.sort.
                return 0;
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
