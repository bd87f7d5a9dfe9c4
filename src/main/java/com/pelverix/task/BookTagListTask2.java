/*
 * Fetches the list of hot book tags from the remote BookApi; the task takes no parameters besides
 * its context and returns the API result as it is.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookTag;

import java.util.List;

/**
 * 得到书籍热门标签
 * 
 * 
 */
public class BookTagListTask2 extends BaseTask {

	@Inject
	BookApi mainDataSource;

	@Override
	protected Object run() throws Exception {
		return loadTags();
	}

	public BookTagListTask2(Context context) {
		super(context);
	}

	protected List<BookTag> loadTags() throws Exception {
		return mainDataSource.getHotTags();
	}

}
