package com.pelverix.model.bookdetail;

import com.pelverix.model.Book;

import java.io.Serializable;
import java.util.List;

public class BookInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private BookApp bookApp;
	private int chapterPrice;
	private int subscript;
	private int originalPrice;
	private int tagDataSource;
	private Book book;
	private String copyRightInfo;
	private boolean favourite;
	private List<BookItem> relateds;
	private List<BookItem> recommends;
	private List<MpnSmallTag> tags;
	private List<BookRelatedSeries> relatedSeries;
	private List<Comment2Book> comments;
	private String title;
	private String author;

	public BookApp getBookApp() {
		return bookApp;
	}

	public int getChapterPrice() {
		return chapterPrice;
	}

	public int getSubscript() {
		return subscript;
	}

	public int getOriginalPrice() {
		return originalPrice;
	}

	public int getTagDataSource() {
		return tagDataSource;
	}

	public Book getBook() {
		return book;
	}

	public String getCopyRightInfo() {
		return copyRightInfo;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public List<BookItem> getRelateds() {
		return relateds;
	}

	public List<BookItem> getRecommends() {
		return recommends;
	}

	public List<MpnSmallTag> getTags() {
		return tags;
	}

	public List<BookRelatedSeries> getRelatedSeries() {
		return relatedSeries;
	}

	public List<Comment2Book> getComments() {
		return comments;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}
}
