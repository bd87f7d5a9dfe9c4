package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * Chapter identity is eq(), not equals(). compareTo() returns 0 for equal order only, so two
 * different chapters can compare as equal.
 */
public class OnLineChapterInfo implements AdapterEntity, Serializable, Comparable<OnLineChapterInfo> {
	private static final long serialVersionUID = 1L;

	private int tmpChapterIndex;
	private String id;
	private int coin;
	private int size;
	private int type;
	private int order;
	private String bookId;
	private String name;
	private int status;
	private String url;
	private int chapterIndex;
	private String title;
	private long words;
	private long duration;
	private boolean showDivider;

	public String getId() {
		return id;
	}

	public int getCoin() {
		return coin;
	}

	public int getSize() {
		return size;
	}

	public int getTmpChapterIndex() {
		return tmpChapterIndex;
	}

	public int getType() {
		return type;
	}

	public int getOrder() {
		return order;
	}

	public String getName() {
		return name;
	}

	public String getBookId() {
		return bookId;
	}

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public String getTitle() {
		return title;
	}

	public long getWords() {
		return words;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * tmpChapterIndex is settable, but chapterIndex has no setter here.
	 */
	public void setTmpChapterIndex(int tmpChapterIndex) {
		this.tmpChapterIndex = tmpChapterIndex;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * Same chapter: same id (ignoring case), or same book and order when an id is missing.
	 */
	public boolean eq(OnLineChapterInfo other) {
		if (other == null) {
			return false;
		}
		if (id != null && other.id != null) {
			return id.equalsIgnoreCase(other.id);
		}
		// A null bookId never matches, not even another null, so two chapters with no id and no
		// book are never the same.
		return bookId != null && bookId.equals(other.bookId) && order == other.order;
	}

	/**
	 * Chapters sort by their order in the book.
	 */
	@Override
	public int compareTo(OnLineChapterInfo another) {
		// An explicit comparison avoids the wrap of order - another.order, e.g. Integer.MIN_VALUE
		// - 1 turns positive. A null argument throws NullPointerException, unlike eq().
		return order < another.order ? -1 : (order == another.order ? 0 : 1);
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}
}
