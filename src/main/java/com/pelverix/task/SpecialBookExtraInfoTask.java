/*
 * Fetches extra info for one book ID through BookSeriesApi.syncBookExtra and returns it as the
 * task result. It runs as a plain BaseTask, without an account argument, and does no processing of
 * its own on the response.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.SpecialBookExtraInfo;

import api.BookSeriesApi;

public class SpecialBookExtraInfoTask extends BaseTask
{
    @Inject
    BookSeriesApi specialBookService;

    private String bookId;

    @Override
    protected Object run() throws Exception
    {
        return loadExtraInfo();
    }

    public SpecialBookExtraInfoTask(Context context, String bookId)
    {
        super(context);
        this.bookId = bookId;
    }

    protected SpecialBookExtraInfo loadExtraInfo() throws Exception
    {
        return specialBookService.syncBookExtra(bookId);
    }
}
