package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * Cloud bookshelf entry for the book of the latest reading record, with its overall progress and
 * last read time text.
 */
public class UserCloudBookShelfItem implements AdapterEntity, Serializable {
	private Book book;//最后一条阅读记录的书籍
	private float totalPercent;// 总阅读进度
	private String lastReadTime;// 最后阅读时间
	private static final long serialVersionUID = 1L;
	
	public UserCloudBookShelfItem() {
		super();
	}
	/**
	 * 
	 * @param book 最后一条阅读记录的书籍
	 * @param totalPercent 总阅读进度
	 * @param lastReadTime 最后阅读时间
	 */
	public UserCloudBookShelfItem(Book book, float totalPercent,
			String lastReadTime) {
		super();
		this.book = book;
		this.totalPercent = totalPercent;
		this.lastReadTime = lastReadTime;
	}
	/**
	 * 获取最后一条阅读记录的书籍
	 * @return
	 */
	public Book getBook() {
		return book;
	}
	/**
	 * 设置最后一条阅读记录的书籍
	 * @param book
	 */
	public void setBook(Book book) {
		this.book = book;
	}
	/**
	 * 获取总阅读进度
	 * @return
	 */
	public float getTotalPercent() {
		return totalPercent;
	}
	/**
	 * 设置总阅读进度
	 * @param totalPercent
	 */
	public void setTotalPercent(float totalPercent) {
		this.totalPercent = totalPercent;
	}
	/**
	 * 获取最后阅读时间
	 * @return
	 */
	public String getLastReadTime() {
		return lastReadTime;
	}
	/**
	 * 设置最后阅读时间
	 * @param lastReadTime
	 */
	public void setLastReadTime(String lastReadTime) {
		this.lastReadTime = lastReadTime;
	}
	
}
