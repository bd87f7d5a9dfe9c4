/*
 * Update record for one book: id, last order number, two time values and a write status.
 */
package com.pelverix.model;

import java.io.Serializable;

public class OnLineBookUpdateMode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bookID;

	/**
	 * Int field, so it reads 0 when never set.
	 */
	private int lastOrderNum;

	/**
	 * Two separate long values; this class does not relate or compare them.
	 */
	private long lastUpdate;

	/**
	 * Defaults to 0 when never set.
	 */
	private long bookInfoLastModifyDate;

	/**
	 * Plain int code with no range checks here.
	 */
	private int writeStatus;

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public int getLastOrderNum() {
		return lastOrderNum;
	}

	public void setLastOrderNum(int lastOrderNum) {
		this.lastOrderNum = lastOrderNum;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public long getBookInfoLastModifyDate() {
		return bookInfoLastModifyDate;
	}

	public void setBookInfoLastModifyDate(long bookInfoLastModifyDate) {
		this.bookInfoLastModifyDate = bookInfoLastModifyDate;
	}

	public int getWriteStatus() {
		return writeStatus;
	}

	public void setWriteStatus(int writeStatus) {
		this.writeStatus = writeStatus;
	}

}
