/*
 * Fetches one page of a book series through the injected BookSeriesApi, passing the series id,
 * name and page number captured at construction; run only delegates to loadBookSeries.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookSeries;

import api.BookSeriesApi;

public class BookSeriesLoadTask extends BaseTask<BookSeries> {
	
	@Inject
	BookSeriesApi service;
	
	private int seriesId;
	
	private int pageNo;
	
	private String seriesName;

	public BookSeriesLoadTask(Context context,int seriesId,String seriesName,int pageNo) {
		super(context);
		this.seriesId=seriesId;
		this.seriesName=seriesName;
		this.pageNo=pageNo;
	}
	
	@Override
	protected BookSeries run() throws Exception {
		return loadBookSeries();
	}
	
	protected BookSeries loadBookSeries() throws Exception {
		return service.getSeriesByTag(seriesId, seriesName, pageNo);
	}

	/**
	 * Returns the page number fixed at construction, which nothing in this class changes
	 * afterwards.
	 */
	public int getPageNo() {
		return pageNo;
	}
	
	

}
