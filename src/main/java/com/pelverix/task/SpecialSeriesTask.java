/*
 * Loads the SpecialSeries for one series key from BookSeriesApi.getSpecialSeries on the task's
 * background run and returns it unchanged.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookSeriesApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.SpecialSeries;

public class SpecialSeriesTask extends BaseTask<SpecialSeries> {
    @Inject
    BookSeriesApi bookSeriesApi;
    private final String seriesKey;

    public SpecialSeriesTask(Context context, String seriesKey) {
        super(context);
        this.seriesKey = seriesKey;
    }

    protected SpecialSeries loadSeries() throws Exception {
        return bookSeriesApi.getSpecialSeries(seriesKey);
    }

    @Override
    protected SpecialSeries run() throws Exception {
        return loadSeries();
    }
}
