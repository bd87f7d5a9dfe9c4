package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of book comments with its end flag. comments stays null until setComments runs, so
 * check it before iterating.
 */
public class BookCommentNew implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean end;
	private List<BookCommentItem> comments;

	public boolean isEnd() {
		return end;
	}

	public List<BookCommentItem> getComments() {
		return comments;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public void setComments(List<BookCommentItem> comments) {
		this.comments = comments;
	}
}
