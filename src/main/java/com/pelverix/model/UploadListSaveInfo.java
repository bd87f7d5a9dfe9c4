/*
 * Serializable record linking a book id, an MD5 string and a book title, with plain accessors.
 * Nothing checks that the MD5 belongs to the book.
 */
package com.pelverix.model;

import java.io.Serializable;

public class UploadListSaveInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String bookID;	//书籍的ID
	/**
	 * The accessor names use the same spelling, getMD5HasCode and setMD5HasCode.
	 */
	private String MD5HasCode;	//md5字符串
	private String bookTitle;	//书籍标题

	/**
	 * Leaves all three fields null.
	 */
	public UploadListSaveInfo(){};

	/**
	 * All three parameters are Strings, so passing them in the wrong order still compiles.
	 */
	public UploadListSaveInfo(String bookID, String MD5HasCode,String bookTitle) {
		super();
		this.bookID = bookID;
		this.MD5HasCode = MD5HasCode;
		this.bookTitle=bookTitle;
	}

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getMD5HasCode() {
		return MD5HasCode;
	}

	public void setMD5HasCode(String MD5HasCode) {
		this.MD5HasCode = MD5HasCode;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}


}
