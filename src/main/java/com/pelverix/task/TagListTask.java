/*
 * Fetches the tags for the fixed page key "BookList" from BookSeriesApi and returns them as the
 * typed result; the constructor takes no parameters, so every instance requests the same list.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.TagItem;

import api.BookSeriesApi;

import java.util.List;

public class TagListTask extends BaseTask<List<TagItem>> {
	
	@Inject
	BookSeriesApi service;

	public TagListTask(Context context) {
		super(context);
	}
	
	@Override
	protected List<TagItem> run() throws Exception {
		return loadBookListTags();
	}
	
	protected List<TagItem> loadBookListTags() throws Exception {
		return service.getTagsByPage("BookList");
	}

}
