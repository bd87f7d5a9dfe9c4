package com.pelverix.model;

import java.io.Serializable;

/**
 * A reply to a comment, with floorUser as a second user beside the author. dateMills is held apart
 * from date and is not computed from it here.
 */
public class CommentReplyItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String date;
	private String content;
	private UserItem user;
	private UserItem floorUser;
	private long dateMills;

	public String getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public UserItem getUser() {
		return user;
	}

	public UserItem getFloorUser() {
		return floorUser;
	}

	public long getDateMills() {
		return dateMills;
	}
}
