/*
 * Posts a reply to a discussion through UserApi.createDiscussReply, using the id, content and
 * extra text given to the constructor, and returns the Boolean result as the task result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.UserApi;

/**
 * 提交用户意见
 */
public class CommitFeedbackTask extends BaseTask {

	@Inject
	UserApi userApi;

	private String discussId;

	private String replyContent;

	private String replyExtra;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * 
	 */
	public CommitFeedbackTask(Context context, String discussId, String replyContent, String replyExtra) {
		super(context);
        this.discussId= discussId;
		this.replyContent = replyContent;
		this.replyExtra = replyExtra;
	}

	@Override
	protected Object run() throws Exception {
		return submit();
	}

	/**
	 * 执行提交
	 * 
	 * @return 是否成功
	 * @throws Exception
	 */
	protected Boolean submit() throws Exception {
		// Arguments pass through unchanged, and exceptions propagate to the caller of run.
		return userApi.createDiscussReply(discussId,replyContent,replyExtra);
	}

}
