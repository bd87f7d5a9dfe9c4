package com.pelverix.model;

import com.core.sdk.utils.DateUtil;
import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;
import java.util.List;

/**
 * A discussion page: one header entry, its list of replies and an end flag.
 */
public class DiscussResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean end;
	private HeaderEntity headerEntity;
	private List<ListEntity> listEntity;

	public boolean isEnd() {
		return end;
	}

	public HeaderEntity getHeaderEntity() {
		return headerEntity;
	}

	public List<ListEntity> getListEntity() {
		return listEntity;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public void setHeaderEntity(HeaderEntity headerEntity) {
		this.headerEntity = headerEntity;
	}

	public void setListEntity(List<ListEntity> listEntity) {
		this.listEntity = listEntity;
	}

	/**
	 * One reply. dateMills is derived from date only through setDate, so any other way of filling
	 * date leaves it at 0.
	 */
	public static class ListEntity implements Serializable {
		private static final long serialVersionUID = 1L;

		private UserItem replyUser;
		private String id;
		private String date;
		private String content;
		private UserItem followUser;
		private long dateMills;

		public UserItem getReplyUser() {
			return replyUser;
		}

		public String getId() {
			return id;
		}

		public UserItem getFollowUser() {
			return followUser;
		}

		public long getDateMills() {
			return dateMills;
		}

		public String getContent() {
			return content;
		}

		public void setId(String id) {
			this.id = id;
		}

		/**
		 * Parses date with the pattern yyyy-MM-dd HH:mm:ss, a four-digit year and a 24-hour clock.
		 * A string in another layout will not give the right millis, and what a failed parse
		 * returns depends on DateUtil.
		 */
		public void setDate(String date) {
			this.date = date;
			this.dateMills = DateUtil.getMillonsByDateStr(date, "yyyy-MM-dd HH:mm:ss");
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setReplyUser(UserItem replyUser) {
			this.replyUser = replyUser;
		}

		public void setFollowUser(UserItem followUser) {
			this.followUser = followUser;
		}
	}

	/**
	 * The discussed entry: the book, its author's id, nick and icon, the rating, the praise and
	 * comment counts, and the text.
	 */
	public static class HeaderEntity implements Serializable {
		private static final long serialVersionUID = 1L;

		private BookItem book;
		private String userId;
		private float stars;
		private String intro;
		private int praiseCount;
		private int commentCount;
		private String nick;
		private String icon;
		private List<UserItem> users;
		private String date;
		private String content;

		public BookItem getBook() {
			return book;
		}

		public String getUserId() {
			return userId;
		}

		public float getStars() {
			return stars;
		}

		public String getIntro() {
			return intro;
		}

		public int getPraiseCount() {
			return praiseCount;
		}

		public int getCommentCount() {
			return commentCount;
		}

		public String getNick() {
			return nick;
		}

		public String getIcon() {
			return icon;
		}

		public List<UserItem> getUsers() {
			return users;
		}

		public String getDate() {
			return date;
		}

		public String getContent() {
			return content;
		}

		/**
		 * Stores the given list itself, not a copy.
		 */
		public void setUsers(List<UserItem> users) {
			this.users = users;
		}

		/**
		 * Unlike ListEntity.setDate, this keeps only the string, so no millis are derived for the
		 * header.
		 */
		public void setDate(String date) {
			this.date = date;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setPraiseCount(int praiseCount) {
			this.praiseCount = praiseCount;
		}

		public void setCommentCount(int commentCount) {
			this.commentCount = commentCount;
		}

		public void setStars(float stars) {
			this.stars = stars;
		}

		public void setBook(BookItem book) {
			this.book = book;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}
	}
}
