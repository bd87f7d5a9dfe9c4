/*
 * Fetches a list of recommended books from the injected book API with no parameters. The API's
 * list is returned unchanged as the task result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.bookdetail.BookItem;

import java.util.List;

import api.BookApi;

public class BookListTask2 extends BaseTask {

	@Inject
	BookApi service;
	
	public BookListTask2(Context context) {
		super(context);
	}

	@Override
	protected Object run() throws Exception {
		return loadBooks();
	}

	protected List<BookItem> loadBooks() throws Exception {
		return service.getSignRecommendBooks();
	}

}
