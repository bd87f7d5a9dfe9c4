/*
 * Holds search suggestions grouped into four lists: book suggestions as plain strings, and author,
 * category and tag suggestions as SearchLenovoItem entries.
 */
package com.pelverix.model;

import java.util.List;

/**
 * 书城搜索联想_返回结果Model 
 * <p>Function: 数据  
 */
public class SearchLenovoResult {
	
	/** 书籍联想类别*/
	private List<String> books;
	
	/** 作者联想类别 */
	private List<SearchLenovoItem> authors;
	
	/** 类别联想类别*/
	private List<SearchLenovoItem> category;
	
	/** 标签联想类别*/
	private List<SearchLenovoItem> tag;

	/**
	 * Each getter returns the list reference as stored, and every list stays null until its setter
	 * runs, so callers must handle null as well as empty.
	 */
	public List<String> getBooks() {
		return books;
	}

	public void setBooks(List<String> books) {
		this.books = books;
	}

	public List<SearchLenovoItem> getAuthors() {
		return authors;
	}

	public void setAuthors(List<SearchLenovoItem> authors) {
		this.authors = authors;
	}

	public List<SearchLenovoItem> getCategory() {
		return category;
	}

	public void setCategory(List<SearchLenovoItem> category) {
		this.category = category;
	}

	public List<SearchLenovoItem> getTag() {
		return tag;
	}

	public void setTag(List<SearchLenovoItem> tag) {
		this.tag = tag;
	}
	
}
