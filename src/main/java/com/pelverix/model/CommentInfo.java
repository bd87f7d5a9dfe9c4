/*
 * Keeps a comment count tied to a day string. Both day checks compare commentDate with today's
 * date formatted as yyyyMMdd, so the date must be stored in that same format for either check to
 * match.
 */
package com.pelverix.model;

import com.core.sdk.utils.DateUtil;

import java.io.Serializable;

public class CommentInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String commentDate;

	private int commentCount;
	private static final int MAX_COMMENT_COUNT = 3;

	public CommentInfo(String shareDate, int commentCount) {
		super();
		this.commentDate = shareDate;
		this.commentCount = commentCount;
	}

	public CommentInfo() {

	}
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public static int getMaxCommentCount() {
		return MAX_COMMENT_COUNT;
	}

	public String getCommentDate() {
		return commentDate;
	}

	/**
	 * Despite its name this sets commentDate, the same field the constructor's shareDate parameter
	 * fills.
	 */
	public void setShareDate(String shareDate) {
		this.commentDate = shareDate;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	
	/**
	 * 判断评论任务是否完成，3/3或者3/3+
	 */
	public boolean isFinishedByTask(){
		// True only when the stored date is today and the count has reached 3; e.g. today with 4
		// gives true, yesterday with 5 gives false.
		return DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd").equals(getCommentDate())&& getCommentCount()>=MAX_COMMENT_COUNT;
	}
	
	/**
	 * 取得今天的评论次数
	 */
	public int getCommentCountForToday(){
		// A stored date other than today, or null, gives 0, so a count saved on an earlier day
		// reads as 0 without the field being reset.
		if(!DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd").equals(getCommentDate()))
			return 0;
		else return getCommentCount();
	}

}
