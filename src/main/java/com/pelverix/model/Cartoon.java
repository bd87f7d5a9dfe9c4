package com.pelverix.model;

import java.io.Serializable;

/**
 * One image page of a chapter. chapterIndex, pageIndex and pageSize are the only writable fields,
 * so the page's position can be assigned after creation. Its width, height and url cannot.
 */
public class Cartoon implements Serializable {
	private static final long serialVersionUID = 1L;

	private int pageSize;
	private int chapterIndex;
	private int pageIndex;
	private int width;
	private int height;
	private String url;

	public int getPageSize() {
		return pageSize;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getUrl() {
		return url;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
