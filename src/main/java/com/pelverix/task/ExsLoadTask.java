/*
 * Loads an Exs for a book key and index from BookSeriesApi.getSpecialGrants on the task's
 * background run. The index is kept so callers can read back which request a result belongs to.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookSeriesApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Exs;

public class ExsLoadTask extends BaseTask<Exs> {
    @Inject
    BookSeriesApi bookSeriesApi;
    private final String bookKey;
    private int index=1;

    public ExsLoadTask(Context context, String bookKey,int index) {
        super(context);
        this.bookKey = bookKey;
        this.index=index;
    }

    protected Exs loadExs() throws Exception {
        return bookSeriesApi.getSpecialGrants(bookKey, index);
    }

    @Override
    protected Exs run() throws Exception {
        Exs exs = loadExs();
        return exs;
    }

    public int getIndex() {
        return index;
    }
}
