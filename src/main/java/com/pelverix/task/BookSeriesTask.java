/*
 * Fetches a book series for a category and source type from the series API. By default it calls
 * the plain category lookup. After setFuzzy(true) it sends the keyword from setKeyword() along
 * with the same type and category instead. Both setters take effect only if they are called before
 * the task runs.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookSeriesApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.SourceType;
import com.pelverix.model.BookSeries;

/**
 * 得到book栏目Category帖子
 *
 *
 */
public class BookSeriesTask extends BaseTask {

    @Inject
    BookSeriesApi mainDataSource;
    /**
     * Category id and source type are final and exposed through getters so the caller can tell
     * which request a result answers.
     */
    private final int categoryId;
    private final SourceType sourceType;
    private String keyword;
    private boolean fuzzy = false;

    @Override
    protected Object run() throws Exception {
        return loadSeries();
    }

    public BookSeriesTask(Context context, int categoryId,
                          SourceType sourceType) {
        super(context);
        this.sourceType = sourceType;
        this.categoryId = categoryId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setFuzzy(boolean fuzzy) {
        this.fuzzy = fuzzy;
    }

    protected BookSeries loadSeries() throws Exception {
        if (fuzzy) {
            return mainDataSource.getUserBookSeries(keyword, sourceType,
                    categoryId);
        }
        return mainDataSource.getBookSeries(categoryId, sourceType);
    }

    public int getCategoryId() {
        return categoryId;
    }

    public SourceType getSourceType() {
        return sourceType;
    }
}
