/*
 * Fetches server update flags for a list of books and merges them into one map keyed by book id,
 * querying 20 books per batch on a fixed thread pool made for this call. loadUpdateFlags builds
 * each batch from the books that have a last read record and submits one BookUpdateFlagBatch per
 * batch. It then blocks on a latch that each batch counts down in its finally block, so a failing
 * batch still releases the caller. All batches write into the same ConcurrentHashMap. The stopped
 * flag is only read and written through its accessors.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.core.sdk.task.TaskService;
import com.google.inject.Inject;
import api.BookApi;
import com.pelverix.base.BaseTask;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookUpdateFlag;
import com.pelverix.model.BookUpdateFlagNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookUpdateFlagLoadTask extends BaseTask {

    @Inject
    ReadRecordDao bookFlagDao;

    /**
     * Volatile so that a value set on one thread is seen by another; loadUpdateFlags never reads
     * it.
     */
    private volatile boolean stopped=false;

    List<Book> books;

    public BookUpdateFlagLoadTask(Context context, List<Book> books) {
        super(context);
        this.books = books;
    }

    @Override
    protected Object run() throws Exception {
        return loadUpdateFlags();
    }

    protected Map<String, BookUpdateFlag> loadUpdateFlags() throws Exception {
        ConcurrentHashMap<String, BookUpdateFlag> flagMap=new ConcurrentHashMap<>();
        int bookCount = books.size();
        // books are queried in batches of 20, one task per batch
        int loopCount = bookCount % 20 == 0 ? bookCount / 20 : bookCount / 20 + 1;
        // The pool size is the shared task service's core pool size plus one.
        int threadCount = TaskService.getCorePoolSize() + 1;
        ExecutorService executorService = Executors.newFixedThreadPool(threadCount);
        // The latch starts at the batch count, for example 45 books give 45 % 20 = 5, so 45 / 20 +
        // 1 = 3 batches. With no books the count is 0 and await returns at once with an empty map.
        CountDownLatch countDownLatch = new CountDownLatch(loopCount);
        for (int i = 0; i < loopCount; i++) {
            List<String> bookIds = new ArrayList<>();
            for (int j = i * 20, len = j + 20; j < len; j++) {
                // The last batch may be shorter: for 45 books, batch 2 walks indices 40 to 59 but
                // reads only 40 to 44.
                if(j>=bookCount) continue;
                Book b = books.get(j);
                String bookId = b.getBookID();
                try {
                    // Books without a last read record are left out, but if the lookup throws, the
                    // book is still added. A batch can end up empty and is still submitted so that
                    // the latch reaches zero.
                    if(bookFlagDao.getLastReadRecord(bookId)==null) continue;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bookIds.add(bookId);
            }
            BookUpdateFlagBatch BookUpdateFlagBatch = new BookUpdateFlagBatch(bookIds, flagMap, countDownLatch);
            executorService.submit(BookUpdateFlagBatch);
        }
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            // On interruption the running batches are cancelled and the interruption is passed on.
            executorService.shutdownNow();
            throw e;
        } finally {
            // Runs on both paths so the pool's threads can end; after shutdownNow it has no
            // further effect.
            executorService.shutdown();
        }
        return flagMap;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public List<Book> getBooks() {
        return books;
    }

    /**
     * Requests flags for one batch of ids and always counts the latch down once, whatever happens.
     */
    public static class BookUpdateFlagBatch implements Runnable{

        final List<String> bookIds;

        final ConcurrentHashMap<String, BookUpdateFlag> resultMap;

        final CountDownLatch latch;

        public BookUpdateFlagBatch(List<String> bookIds,
                                   ConcurrentHashMap<String, BookUpdateFlag> resultMap,
                                   CountDownLatch latch) {
            this.bookIds = bookIds;
            this.resultMap = resultMap;
            this.latch = latch;
        }

        @Override
        public void run() {
            try {
                List<BookUpdateFlagNew> bookUpdateFlags=new BookApi().getUpdateFlags(bookIds);
                if(bookUpdateFlags==null||bookUpdateFlags.size()==0)
                    return;
                for(BookUpdateFlagNew bf:bookUpdateFlags){
                    // Each entry is converted on its own, so one bad entry does not drop the rest;
                    // a repeated book id keeps the last value.
                    try {
                        BookUpdateFlag bu= bf.toOldModel();
                        resultMap.put(bu.getBookId(),bu);
                    } catch (Exception e) {
                        e.printStackTrace();;
                    }
                }

            }catch (Throwable e){
                // Catching Throwable stops errors from escaping the pool thread unreported.
                e.printStackTrace();
            }finally {
                latch.countDown();
            }
        }

    }

}
