/*
 * Serializable record of one user note on a book. It holds where the note points (book, raw id,
 * type and position, chapter index and id, a percentage), the remark and the selected original
 * text, display names, and create and update dates. There are only a no-arg constructor and a
 * fourteen-argument one, and nothing checks the values or how they relate.
 */
package com.pelverix.model;

import java.io.Serializable;

public class UpdateUserNotesInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String bookID;	//书的ID
	private String rawID;//	原始的ID
	private String rawType;//	原始的类型
	private String rawPosition;//	原始的位置
	private int chapterIndex;//	(int)章节索引值
	private String chapterID;//	（String）章节ID
	private String remark;
	/**
	 * Both dates are plain strings, so any format a caller uses is kept as it is.
	 */
	private String createDate;
	private String lastupdateDate;
	private String bookName;
	private String chapterName;//	 (String) 章节的名字
	private String origText;//	(String）选中的原始文本
	private String fileName;//	(String)文件名字
	private float persent;//	(float) 百分比
	
	/**
	 * Leaves every String null, chapterIndex 0 and persent 0f.
	 */
	public UpdateUserNotesInfo() {
	}

	/**
	 * Twelve of the fourteen parameters are Strings in field order, so swapping two of them, such
	 * as bookName and chapterName, still compiles.
	 */
	public UpdateUserNotesInfo(String bookID, String rawID, String rawType,
			String rawPosition, int chapterIndex, String chapterID,
			String remark, String createDate, String lastupdateDate,
			String bookName, String chapterName, String origText,
			String fileName, float persent) {
		// Same as the implicit call to Object's constructor.
		super();
		this.bookID = bookID;
		this.rawID = rawID;
		this.rawType = rawType;
		this.rawPosition = rawPosition;
		// chapterIndex and chapterID are stored independently; nothing checks that they name the
		// same chapter.
		this.chapterIndex = chapterIndex;
		this.chapterID = chapterID;
		this.remark = remark;
		this.createDate = createDate;
		this.lastupdateDate = lastupdateDate;
		this.bookName = bookName;
		this.chapterName = chapterName;
		this.origText = origText;
		this.fileName = fileName;
		// Stored unchanged, with no range check.
		this.persent = persent;
	}
	public String getBookID() {
		return bookID;
	}
	public void setBookID(String bookID) {
		this.bookID = bookID;
	}
	public String getRawID() {
		return rawID;
	}
	public void setRawID(String rawID) {
		this.rawID = rawID;
	}
	public String getRawType() {
		return rawType;
	}
	public void setRawType(String rawType) {
		this.rawType = rawType;
	}
	public String getRawPosition() {
		return rawPosition;
	}
	public void setRawPosition(String rawPosition) {
		this.rawPosition = rawPosition;
	}
	public int getChapterIndex() {
		return chapterIndex;
	}
	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}
	public String getChapterID() {
		return chapterID;
	}
	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getLastupdateDate() {
		return lastupdateDate;
	}
	public void setLastupdateDate(String lastupdateDate) {
		this.lastupdateDate = lastupdateDate;
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public String getChapterName() {
		return chapterName;
	}
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
	public String getOrigText() {
		return origText;
	}
	public void setOrigText(String origText) {
		this.origText = origText;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * Bean-style tools see this property under the name "persent", from the getter.
	 */
	public float getPersent() {
		return persent;
	}
	public void setPersent(float persent) {
		this.persent = persent;
	}

}
