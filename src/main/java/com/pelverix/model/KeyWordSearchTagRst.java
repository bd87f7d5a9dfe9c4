package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;
import java.util.List;

/**
 * A keyword-search hit on a tag. books, id and name can be set, but cats cannot, so it stays null
 * unless filled from outside.
 */
public class KeyWordSearchTagRst implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<BookItem> books;
	private SmallCategory cats;
	private String name;
	private String id;

	public List<BookItem> getBooks() {
		return books;
	}

	public SmallCategory getCats() {
		return cats;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public void setBooks(List<BookItem> books) {
		this.books = books;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
