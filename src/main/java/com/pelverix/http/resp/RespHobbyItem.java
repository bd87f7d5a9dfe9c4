package com.pelverix.http.resp;

import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;
import java.util.List;

/**
 * One card per tag type: title, description, books and whether the books are shown.
 */
public class RespHobbyItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int tagType;
	private boolean showBooks;
	private String title;
	private List<BookItem> books;
	private String desc;
	private int id;

	public RespHobbyItem() {
	}

	/**
	 * A default card (HobbyItemListTask.defaultHobbyItems) titled with its tag type's name, as the
	 * preference screen names the types; the server's reply fills in only its books.
	 */
	public RespHobbyItem(int tagType) {
		this.tagType = tagType;
		// Every type other than 1 and 2, including 0, gets the third title.
		this.title = tagType == 1 ? "男生" : tagType == 2 ? "女生" : "出版";
	}

	public int getTagType() {
		return tagType;
	}

	public String getTitle() {
		return title;
	}

	public List<BookItem> getBooks() {
		return books;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isShowBooks() {
		return showBooks;
	}

	public void setShowBooks(boolean showBooks) {
		this.showBooks = showBooks;
	}

	public void setBooks(List<BookItem> books) {
		this.books = books;
	}
}
