/*
 * Fetches the tags under one category id through BookApi.getCategoryTags and returns the list as
 * the task result; exceptions from the call propagate.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.CategoryTag;

import java.util.List;

import api.BookApi;

/**
 * 载入一级分类下标签任务
 */
public class LoadCategoryTagsTask extends BaseTask {

	@Inject
	BookApi bookApi;

	private String categoryId;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param categoryId
	 *            分类ID
	 * 
	 */
	public LoadCategoryTagsTask(Context context, String categoryId) {
		super(context);
		this.categoryId = categoryId;
	}

	@Override
	protected Object run() throws Exception {
		return loadCategoryTags();
	}

	/**
	 * 载入一级分类下所有标签
	 * 
	 * @return 标签集合
	 */
	protected List<CategoryTag> loadCategoryTags() throws Exception {
		// The id given to the constructor is passed through unchanged.
		return bookApi.getCategoryTags(categoryId);
	}

}
