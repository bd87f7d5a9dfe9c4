/*
 * Sorts a copy of the shelf's books with BookComparator for the given sort type. Before sorting it
 * fills in missing last-read times, drops certain built-in books and pulls one "first book" out of
 * the list. The sorted list is returned and also kept in books. The two side results, firstBook
 * and excludedBooks, are only set once sortBooks has run. Excluded IDs are written into the
 * built-in handled map loaded and saved through ShelfBookScanTask, so a later run does not exclude
 * the same books again.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.BookComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.task.ShelfBookScanTask;

public class BookSortTask extends BaseTask {

    @Inject
    BookDao bookDao;

    @Inject
    ReadRecordDao recentBookDao;

    int sortType;

    List<Book> books;

    String sortKey;

    private final String taskName = "BookSortTask";

    /**
     * Volatile, so a thread that calls the getters sees the values that sortBooks wrote.
     */
    volatile Book firstBook = null;

    volatile List<Book> excludedBooks = null;

    public BookSortTask(Context context, List<Book> books, int sortType) {
        super(context);
        // The list is copied, so the removals and the sort below leave the caller's list
        // unchanged.
        this.books = new ArrayList<Book>(books);
        this.sortType = sortType;
    }

    @Override
    public Object run() throws Exception {
        return sortBooks();
    }

    public String getSortKey() {
        return sortKey;
    }

    public List<Book> getBooks() {
        return books;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    public List<Book> sortBooks() throws Exception {
        if (books == null)
            books = new ArrayList<Book>();
        Map<String, String> buildInHandedMap = ShelfBookScanTask.loadBuildInHandedMap();

        UmengAllConfig umengConfig = AppPreferences.getUmengConfig();

        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        Map<String, Book> map = new HashMap<String, Book>();

        excludedBooks = new ArrayList<Book>();

        // These counters give fallback last-read times. A book with an unparsable date gets
        // 100000, 100001 and so on, and a book with no read record gets 1, 2 and so on. Both stay
        // far below real millisecond timestamps and keep the order in which the books appear.
        int excludeTime = 100000;
        int fukExcludeTime = 1;

        for (Book book : books) {
            // Every book goes into the ID map first, including DEFAULT and excluded ones, so the
            // first-book lookup below can match any of them. A repeated ID keeps the later book.
            map.put(book.getBookID(), book);

            // The book with ID DEFAULT is never excluded and its last-read time is left as it is.
            if ("DEFAULT".equalsIgnoreCase(book.getBookID())) {
                continue;
            }

            /**
             * 如果是内置书籍，并且后台说要启用，并且书籍不是不处理书籍，则直接排除这些书籍
             */
            if ("7".equals(book.getFromSource()) && umengConfig.getA15() == 1 && !buildInHandedMap.containsKey(book.getBookID())) {
                // A book is excluded only when all three hold: its fromSource is "7", config value
                // A15 is 1, and its ID is not yet in the handled map.
                excludedBooks.add(book);
                continue;
            }

            // A positive last-read time is kept. Only a zero or negative time is filled from the
            // read record.
            if (book.getLastReadTime() > 0)
                continue;

            ReadRecord recentBook = ReadRecordLoadTask.getReadRecord(book.getBookID());
            if (recentBook != null) {
                String dateStr = recentBook.getLastReadDate();
                try {
                    book.setLastReadTime(sdf.parse(dateStr).getTime());
                } catch (Exception e) {
                    LogUtil.e(this.tag, "日期转换出错,dateStr=" + dateStr);
                    book.setLastReadTime(excludeTime++);
                }
            } else {
                book.setLastReadTime(fukExcludeTime++);
            }
        }
        if (excludedBooks.size() > 0) {
            books.removeAll(excludedBooks);
        }


        // The stored last-read book ID wins if that book exists and its primary category is "1"
        // after replaceTrim_R_N. Otherwise the IDs from getReadBookIdsByLastRead are walked in
        // order, and the first existing book that is imported or has category "1" is taken. Any
        // error leaves firstBook null.
        try {
            String firstReadBookId = AppPreferences.getLastReadBookId();
            if (StringUtil.isNotEmpty(firstReadBookId)) {
                try {
                    Book tempBook = bookDao.getBookById(firstReadBookId);
                    if (tempBook != null) {
                        if ("1".equals(StringUtil.replaceTrim_R_N(tempBook.getPrimaryCategory()))) {
                            firstBook = tempBook;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (firstBook == null) {
                List<String> readBookIds = recentBookDao.getReadBookIdsByLastRead();
                for (String bookId : readBookIds) {
                    Book firstBook_ = bookDao.getBookById(bookId);
                    if (firstBook_ != null) {
                        if (firstBook_.isImportedBook()) {
                            this.firstBook = firstBook_;
                            break;
                        } else {
                            if ("1".equals(StringUtil.replaceTrim_R_N(firstBook_.getPrimaryCategory()))) {
                                this.firstBook = firstBook_;
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (firstBook != null) {
                // The list entry is found through the map by ID, not by removing the DAO's object,
                // so the removal does not rely on those two objects being equal.
                if (map.containsKey(firstBook.getBookID()))
                    books.remove(map.get(firstBook.getBookID()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Sorting comes after the exclusion and the removal, so the returned list holds neither
        // the excluded books nor firstBook.
        Collections.sort(books, new BookComparator(sortType));

        if (excludedBooks != null && excludedBooks.size() > 0) {
            // Each excluded ID is marked with "-" and the map is saved, so the next run's
            // containsKey check leaves these books on the shelf.
            for (Book book : excludedBooks) {
                buildInHandedMap.put(book.getBookID(), "-");
            }

            ShelfBookScanTask.saveBuildInHandedMap(buildInHandedMap);
        }

        return books;
    }

    public Book getFirstBook() {
        return firstBook;
    }

    public List<Book> getExcludedBooks() {
        return excludedBooks;
    }

    public List<Book> getBookList() {
        return books;
    }
}
