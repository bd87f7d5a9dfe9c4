package com.pelverix.model.bookdetail;

import java.io.Serializable;

/**
 * One comment on a book. date is a plain String, so any ordering or formatting is left to the
 * reader. rating is a float while rank and up are ints.
 */
public class Comment2Book implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private int up;
	private int rank;
	private float rating;
	private String content;
	private String date;
	private String userId;
	private String img;
	private String userName;

	public String getId() {
		return id;
	}

	public int getUp() {
		return up;
	}

	public int getRank() {
		return rank;
	}

	public float getRating() {
		return rating;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getUserId() {
		return userId;
	}

	public String getImg() {
		return img;
	}

	public String getUserName() {
		return userName;
	}
}
