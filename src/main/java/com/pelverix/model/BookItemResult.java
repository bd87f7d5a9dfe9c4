package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;
import java.util.List;

/**
 * A paged list of books with its end flag. There are no setters, so books is null and end false
 * unless the fields are filled from outside these methods.
 */
public class BookItemResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean end;
	private List<BookItem> books;

	public boolean isEnd() {
		return end;
	}

	public List<BookItem> getBooks() {
		return books;
	}
}
