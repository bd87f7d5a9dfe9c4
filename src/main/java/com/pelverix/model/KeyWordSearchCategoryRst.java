package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;
import java.util.List;

/**
 * A keyword-search hit on a category: the matched category in cats, plus its books.
 */
public class KeyWordSearchCategoryRst implements Serializable {
	private static final long serialVersionUID = 1L;

	private SmallCategory cats;
	private List<BookItem> books;

	public SmallCategory getCats() {
		return cats;
	}

	public List<BookItem> getBooks() {
		return books;
	}
}
