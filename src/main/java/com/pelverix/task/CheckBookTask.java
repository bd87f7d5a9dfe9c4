/*
 * Sends a praise request for one book id through UserApi.praiseDiscuss and returns its Boolean
 * result; errors from the call propagate out of run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.UserApi;

/**
 * 点赞任务
 */
public class CheckBookTask extends BaseTask {

	@Inject
	UserApi userApi;

	private String bookId;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param bookId
	 *            书籍ID
	 * 
	 */
	public CheckBookTask(Context context, String bookId) {
		super(context);
        this.bookId = bookId;
	}

	@Override
	protected Object run() throws Exception {
		return checkBook();
	}

	/**
	 * 执行点赞
	 * 
	 * @return 是否成功
	 * @throws Exception
	 */
	protected Boolean checkBook() throws Exception {
		// The id given to the constructor is passed through unchanged.
		return userApi.praiseDiscuss(bookId);
	}

}
