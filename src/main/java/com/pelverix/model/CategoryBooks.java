package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;
import java.util.List;

/**
 * One page of books in a category, with its tag list and end flag. None of these has a setter.
 */
public class CategoryBooks implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<TagItem> tags;
	private List<BookItem> books;
	private boolean end;

	public List<TagItem> getTags() {
		return tags;
	}

	public List<BookItem> getBooks() {
		return books;
	}

	public boolean isEnd() {
		return end;
	}
}
