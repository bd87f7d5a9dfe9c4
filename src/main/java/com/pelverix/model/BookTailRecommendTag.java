package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A recommendation row: a named list of featured books, plus its footer in more.
 */
public class BookTailRecommendTag implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private List<JXBookItem> books;
	private String id;
	private BookTailRecommendFoot more;

	public String getName() {
		return name;
	}

	public List<JXBookItem> getBooks() {
		return books;
	}

	public String getId() {
		return id;
	}

	public BookTailRecommendFoot getMore() {
		return more;
	}
}
