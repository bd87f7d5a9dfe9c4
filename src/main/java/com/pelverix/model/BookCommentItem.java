package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.DateUtil;
import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;

public class BookCommentItem implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private String commentId;
	private BookItem book;
	private UserItem user;
	private String date;
	private String content;
	/**
	 * ranking (float) and rank (int) are separate fields; setting one leaves the other unchanged.
	 */
	private float ranking;
	private int rank;
	private int reply;
	/**
	 * Set only through setDate, so it is 0 until a date has been set that way.
	 */
	private long dateMills;
	private String intro;
	/**
	 * getId returns id, not commentId; setCommentId leaves it unchanged.
	 */
	private String id;
	private boolean showDivider;

	public String getCommentId() {
		return commentId;
	}

	public BookItem getBook() {
		return book;
	}

	public UserItem getUser() {
		return user;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public float getRanking() {
		return ranking;
	}

	public int getRank() {
		return rank;
	}

	public int getReply() {
		return reply;
	}

	public long getDateMills() {
		return dateMills;
	}

	public String getIntro() {
		return intro;
	}

	public void setUser(UserItem user) {
		this.user = user;
	}

	public void setReply(int reply) {
		this.reply = reply;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setRanking(float ranking) {
		this.ranking = ranking;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
		// Parsed with the pattern yyyy-MM-dd HH:mm:ss on every call, so date and dateMills stay in
		// step; a string in another format is handed to DateUtil as it is.
		this.dateMills = DateUtil.getMillonsByDateStr(date, "yyyy-MM-dd HH:mm:ss");
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		return id;
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}
}
