/*
 * Pairs a book ID with a count kept as a string. The no-argument constructor leaves both fields
 * null.
 */
package com.pelverix.model;

import java.io.Serializable;

public class UserNotesALLBookInfo implements Serializable {
	private String bookID;
	private String num;
	private static final long serialVersionUID = 1L;

	public UserNotesALLBookInfo(String bookID, String num) {
		super();
		this.bookID = bookID;
		this.num = num;
	}

	public UserNotesALLBookInfo() {
		super();
	}

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

}
