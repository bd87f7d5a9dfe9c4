/*
 * Loads the specials for the category id given at construction by passing it to
 * BookApi.getSeriesByBookId, and returns that list untyped from run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Special;

import api.BookApi;

import java.util.List;

public class SpecialListTask extends BaseTask {

	@Inject
	BookApi service;

	private String categoryId;

	public SpecialListTask(Context context, String categoryId) {

		super(context);
		this.categoryId = categoryId;
	}

	@Override
	protected Object run() throws Exception {
		return loadSpecials();
	}

	protected List<Special> loadSpecials() throws Exception {
		return service.getSeriesByBookId(categoryId);
	}
	
}
