/*
 * Carries a list of OnLineChapterInfo plus a separate count; count is set on its own and is never
 * derived from chapters.size(), so the two need not agree.
 */
package com.pelverix.model.resp;

import com.pelverix.model.OnLineChapterInfo;

import java.io.Serializable;
import java.util.List;

public class LstChapterInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<OnLineChapterInfo> chapters;
	private int count;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public List<OnLineChapterInfo> getChapters() {
		return chapters;
	}

	public void setChapters(List<OnLineChapterInfo> chapters) {
		this.chapters = chapters;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
