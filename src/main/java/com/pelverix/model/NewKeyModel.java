package com.pelverix.model;

import java.io.Serializable;

/**
 * Mutable holder of a book's id, title and key. Each field stays null until its setter is called.
 */
public class NewKeyModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bookTitle;
	private String bookID;
	private String key;

	public String getBookTitle() {
		return bookTitle;
	}

	public String getBookID() {
		return bookID;
	}

	public String getKey() {
		return key;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
