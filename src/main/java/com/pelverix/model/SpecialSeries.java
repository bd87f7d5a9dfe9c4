package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;

import java.io.Serializable;
import java.util.List;

/**
 * Summary describes the series itself. Items are its books as BookItem, unlike Special, which
 * holds Book.
 */
public class SpecialSeries implements Serializable {
	private static final long serialVersionUID = 1L;

	private BookSeriesSummary summary;
	private List<BookItem> items;

	public BookSeriesSummary getSummary() {
		return summary;
	}

	public List<BookItem> getItems() {
		return items;
	}

	/**
	 * Static nested class, so it holds no reference to an enclosing SpecialSeries and serializes
	 * on its own.
	 */
	public static class BookSeriesSummary implements Serializable {
		private static final long serialVersionUID = 1L;

		private String img;
		private String createDate;
		private String name;
		private String desc;
		private String nickName;
		private String icon;
		private int num;
		private String userID;

		public String getImg() {
			return img;
		}

		public String getCreateDate() {
			return createDate;
		}

		public String getName() {
			return name;
		}

		public String getDesc() {
			return desc;
		}

		public String getNickName() {
			return nickName;
		}

		public String getIcon() {
			return icon;
		}

		public int getNum() {
			return num;
		}

		public String getUserID() {
			return userID;
		}
	}
}
