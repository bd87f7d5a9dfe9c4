package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;
import java.util.List;

public class BookSearchRecommendItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<BookItem> bookItemList;

	public BookSearchRecommendItem() {
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show here.
	 */
	public BookSearchRecommendItem(List<BookItem> bookItemList) {
		this.bookItemList = bookItemList;
	}

	public List<BookItem> getBookItemList() {
		return bookItemList;
	}
}
