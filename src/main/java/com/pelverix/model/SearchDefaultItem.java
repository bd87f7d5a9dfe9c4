package com.pelverix.model;

import java.io.Serializable;

/**
 * Read-only book id and title, with no setters.
 */
public class SearchDefaultItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bookId;
	private String title;

	public String getBookId() {
		return bookId;
	}

	public String getTitle() {
		return title;
	}
}
