/*
 * Loads one page of books for a card tag and converts each JXBookItem into a Book. Which BookApi
 * endpoint is used depends on MainActivity.isFreeTabEnabled and on the alternative flag. The
 * response's end flag is kept for isEnd, which is only meaningful after run has completed.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.JXBookItem;
import com.pelverix.model.JXCardMoreModel;

import java.util.ArrayList;
import java.util.List;

import api.BookApi;

public class CardMoreBooksTask extends BaseTask<List<Book>>
{

    @Inject
    BookApi bookService;

    String bookTag = null;
    int page = 0;
    boolean end;
    /**
     * Volatile so a value set through setAlternative on another thread is seen when the task runs;
     * it is consulted only when the free tab is enabled.
     */
    volatile boolean alternative = false;

    public CardMoreBooksTask(Context context, String bookTag, int page) {
        super(context);
        this.bookTag = bookTag;
        this.page = page;
    }

    /**
     * Returns this so the call can be chained onto the constructor before the task is started.
     */
    public CardMoreBooksTask setAlternative(boolean alternative) {
        this.alternative = alternative;
        return this;
    }

    @Override
    public List<Book> run() throws Exception {
        return loadBooks();
    }

    public List<Book> loadBooks() throws Exception {
        JXCardMoreModel model = null;
        if (MainActivity.isFreeTabEnabled()) {
            if (this.alternative) {
                model = this.bookService.getCardBooksByBookTagFree2(this.bookTag, this.page);
            } else {
                model = this.bookService.getCardBooksByBookTagFree(this.bookTag, this.page);
            }
        } else {
            model = this.bookService.getCardBooksByBookTag(this.bookTag, this.page);
        }

        // A null response returns null and leaves end at its previous value, which is false on a
        // new task.
        if (model == null) {
            return null;
        }

        this.end = model.isEnd();
        List<JXBookItem> items = model.getBooks();
        List<Book> books = new ArrayList<Book>();
        for (JXBookItem item : items) {
            books.add(item.toBook());
        }

        return books;
    }

    public boolean isEnd() {
        return end;
    }
}
