package com.pelverix.model.resp;

import com.pelverix.model.Book;
import java.io.Serializable;
import java.util.List;

/**
 * setBooks keeps the caller's list itself, not a copy, and books may be null.
 */
public class LstBook implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<Book> books;

	public List<Book> getBooks() {
		return books;
	}

	public void setBooks(List<Book> books) {
		this.books = books;
	}
}
