package com.pelverix.model;

import java.io.Serializable;

public class BookPostItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Only praiseCount and replyCount have setters. Every other field is fixed once the object
	 * exists.
	 */
	private UserItem user;
	private String addTime;
	private String intro;
	private int praiseCount;
	private int replyCount;
	private String postId;
	/**
	 * addTimeMills is held apart from addTime and is not derived from it here, so the two can
	 * disagree.
	 */
	private long addTimeMills;

	public UserItem getUser() {
		return user;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getIntro() {
		return intro;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public String getPostId() {
		return postId;
	}

	public long getAddTimeMills() {
		return addTimeMills;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
}
