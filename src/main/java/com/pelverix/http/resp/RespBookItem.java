package com.pelverix.http.resp;

import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;
import java.util.List;

/**
 * Holds a reply's list of books; the getter may return null.
 */
public class RespBookItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<BookItem> books;

	public List<BookItem> getBooks() {
		return books;
	}
}
