/*
 * Serializable keyword search result holding the matched BookItem list, tag items, related books,
 * an int data source and an end flag. It also carries optional author, category, tag and query
 * sub-results. Each part is an independent getter and setter pair, so any unset sub-result reads
 * as null.
 */
package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;

import java.io.Serializable;
import java.util.List;

public class KeyWordSearchBooks implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<BookItem> books;
	private List<TagItem> tags;
	private List<BookItem> releateBooks;//相关书籍
	/**
	 * Defaults to 0 here, unlike JXBookTagInfo, which starts this field at 1.
	 */
	private int tagDataSource;// 0，为表示任务横条 1：表示精选分类数据  2：表示排行
	/**
	 * Explicitly false, so a result counts as not finished until setEnd(true) is called.
	 */
	private boolean isEnd = false;//是否结束
	private KeyWordSearchAuthor author; // 作者
	private KeyWordSearchCategoryRst categoryRst;
	private KeyWordSearchTagRst tagRst;
	/**
	 * Its buildUploadParams turns this sub-result into upload parameters chosen by its type.
	 */
	private KeyWordSearchQuery queryRst;// 调接口下发数据

	public boolean isEnd() {
		return isEnd;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	public List<BookItem> getBooks() {
		return books;
	}

	public void setBooks(List<BookItem> books) {
		this.books = books;
	}

	public List<TagItem> getTags() {
		return tags;
	}

	public void setTags(List<TagItem> tags) {
		this.tags = tags;
	}

	public int getTagDataSource() {
		return tagDataSource;
	}

	public void setTagDataSource(int tagDataSource) {
		this.tagDataSource = tagDataSource;
	}

	public List<BookItem> getReleateBooks() {
		return releateBooks;
	}

	public void setReleateBooks(List<BookItem> releateBooks) {
		this.releateBooks = releateBooks;
	}

	public KeyWordSearchAuthor getAuthor() {
		return author;
	}

	public void setAuthor(KeyWordSearchAuthor author) {
		this.author = author;
	}
	public KeyWordSearchCategoryRst getCategoryRst() {
		return categoryRst;
	}

	public void setCategoryRst(KeyWordSearchCategoryRst categoryRst) {
		this.categoryRst = categoryRst;
	}

	public KeyWordSearchTagRst getTagRst() {
		return tagRst;
	}

	public void setTagRst(KeyWordSearchTagRst tagRst) {
		this.tagRst = tagRst;
	}
	
	public KeyWordSearchQuery getQueryRst() {
		return queryRst;
	}

	public void setQueryRst(KeyWordSearchQuery queryRst) {
		this.queryRst = queryRst;
	}
}
