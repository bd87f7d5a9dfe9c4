/*
 * Serializable page of extra featured books: a book list plus an end flag that stays false until
 * setEnd(true) is called.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 精选更多 模型
 */
public class JXCardMoreModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private boolean isEnd;
	
	private List<JXBookItem> books;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public boolean isEnd() {
		return isEnd;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	public List<JXBookItem> getBooks() {
		return books;
	}

	public void setBooks(List<JXBookItem> books) {
		this.books = books;
	}
}
