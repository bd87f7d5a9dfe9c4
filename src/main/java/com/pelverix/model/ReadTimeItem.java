/*
 * One reading-time record: a book ID, a readTime count and a startTime string. It also carries
 * tmpTotalTime, which ReadLog uses only to decide whether to request a toast.
 */
package com.pelverix.model;

import java.io.Serializable;

public class ReadTimeItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bookId;
	/**
	 * ReadLog.saveReadLog discards items whose readTime is below 60 instead of storing them.
	 */
	private int readTime;
	private String startTime;

	/**
	 * 临时字段，用于累加阅读时长，用于弹Dialog使用
	 */
	private int tmpTotalTime;


	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getReadTime() {
		return readTime;
	}

	public void setReadTime(int readTime) {
		this.readTime = readTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public ReadTimeItem(String bookId, int readTime, String startTime) {
		super();
		this.bookId = bookId;
		this.readTime = readTime;
		this.startTime = startTime;
	}

	public ReadTimeItem() {

	}

	/**
	 * ReadLog.SaveReadLogThread compares this value against 1800. It is not transient, so Java
	 * serialization writes it along with the item.
	 */
	public int getTmpTotalTime() {
		return tmpTotalTime;
	}

	public void setTmpTotalTime(int tmpTotalTime) {
		this.tmpTotalTime = tmpTotalTime;
	}
}
