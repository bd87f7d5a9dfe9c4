package com.pelverix.model;

import java.io.Serializable;

/**
 * Read-only comment data. commentType, rank and reply are 0 and the strings null until filled.
 */
public class PHCommentInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int commentType;
	private String id;
	private String name;
	private String chapterName;
	private String date;
	private int rank;
	private int reply;
	private String originalContent;
	private String content;

	public int getCommentType() {
		return commentType;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getChapterName() {
		return chapterName;
	}

	public String getDate() {
		return date;
	}

	public int getRank() {
		return rank;
	}

	public int getReply() {
		return reply;
	}

	public String getOriginalContent() {
		return originalContent;
	}

	public String getContent() {
		return content;
	}
}
