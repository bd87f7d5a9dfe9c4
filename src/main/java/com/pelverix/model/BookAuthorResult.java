package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;
import java.util.List;

/**
 * Author search result: author, total, master book id, book list and end flag; no setters, so any
 * object field may be null.
 */
public class BookAuthorResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private int totalBooks;
	private KeyWordSearchAuthor author;
	private String masterBookId;
	private List<BookItem> books;
	private boolean end;

	public int getTotalBooks() {
		return totalBooks;
	}

	public KeyWordSearchAuthor getAuthor() {
		return author;
	}

	public String getMasterBookId() {
		return masterBookId;
	}

	public List<BookItem> getBooks() {
		return books;
	}

	public boolean isEnd() {
		return end;
	}
}
