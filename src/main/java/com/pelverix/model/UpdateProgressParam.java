/*
 * ORMLite row of "_UpdateProgressParam" holding a reading position and book metadata. The position
 * is a chapter, an in-chapter and a total percentage, and a last read date; the metadata is title,
 * author, cover URL, size, score and ebook URL. The primary key is sid rather than book_id or
 * user_id. Neither constructor assigns sid or userId, so both have to be set through their
 * setters.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "_UpdateProgressParam")
public class UpdateProgressParam {
    /**
     * Not part of the five-argument constructor; set it with setUserId.
     */
    @DatabaseField(columnName = "user_id")
    private String userId;

    @DatabaseField(columnName = "book_id")
    private String bookid;

    @DatabaseField(columnName = "chapter")
    private int chapter;

    @DatabaseField(columnName = "perInChapter")
    private float perInChapter;

    @DatabaseField(columnName = "totalPercent")
    private float totalPercent;

    /**
     * Stored as a String column, so its format is whatever callers pass in, and any ordering on it
     * is textual.
     */
    @DatabaseField(columnName = "lastReadDate")
    private String lastReadDate;
    
    public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public int getChapter() {
		return chapter;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public float getPerInChapter() {
		return perInChapter;
	}

	public void setPerInChapter(float perInChapter) {
		this.perInChapter = perInChapter;
	}

	public float getTotalPercent() {
		return totalPercent;
	}

	public void setTotalPercent(float totalPercent) {
		this.totalPercent = totalPercent;
	}

	public String getLastReadDate() {
		return lastReadDate;
	}

	public void setLastReadDate(String lastReadDate) {
		this.lastReadDate = lastReadDate;
	}

	/**
	 * ORMLite needs a no-arg constructor to build objects when reading rows.
	 */
	public UpdateProgressParam(){}

    /**
     * Leaves userId, sid and all the book metadata fields at null or 0.
     */
    public UpdateProgressParam(String bookid, int chapter, float perInChapter, float totalPercent, String lastReadDate) {
        this.bookid = bookid;
        this.chapter = chapter;
        this.perInChapter = perInChapter;
        this.totalPercent = totalPercent;
        this.lastReadDate = lastReadDate;
    }

	/**
	 * These metadata fields are public, so code can assign them directly as well as through the
	 * setters below.
	 */
	@DatabaseField(columnName = "bookTitle")
	public String bookTitle;

	@DatabaseField(columnName = "bookAuthor")
	public String bookAuthor;

	@DatabaseField(columnName = "bookCoverURL")
	public String bookCoverURL;

	@DatabaseField(columnName = "bookSize")
	public long bookSize;

    @DatabaseField(columnName = "bookScore")
	public int bookScore;


	@DatabaseField(columnName = "ebookURL")
	public String ebookURL;



	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public String getBookAuthor() {
		return bookAuthor;
	}

	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}

	public String getBookCoverURL() {
		return bookCoverURL;
	}

	public void setBookCoverURL(String bookCoverURL) {
		this.bookCoverURL = bookCoverURL;
	}

	public long getBookSize() {
		return bookSize;
	}

	public void setBookSize(long bookSize) {
		this.bookSize = bookSize;
	}

	public int getBookScore() {
		return bookScore;
	}

	public void setBookScore(int bookScore) {
		this.bookScore = bookScore;
	}

	public String getEbookURL() {
		return ebookURL;
	}

	public void setEbookURL(String ebookURL) {
		this.ebookURL = ebookURL;
	}

	/**
	 * Although declared last, this is the id column, so rows are matched by sid when updated or
	 * deleted by id.
	 */
	@DatabaseField(columnName = "sid", id = true)
	private String sid;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
