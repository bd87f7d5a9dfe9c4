package com.pelverix.core.umd;

import java.io.Serializable;

/**
 * umd文件信息类：文件头、书籍属性、封面、全文和章节区块
 */
public class UMD implements Serializable {

	/**
	 * Changing this makes UMD objects serialized before unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 文件头标识
	 */
	private int header;
	private String title;
	private String author;
	private String year;
	private String month;
	private String day;
	private String gender;
	private String publisher;
	private String vendor;
	private int contentId;
	/**
	 * 正文字符长度
	 */
	private int contentLength;
	private int fileSize;
	/**
	 * 封面图片数据
	 */
	private byte[] covers;
	/**
	 * 解压后的全文
	 */
	private String content;
	/**
	 * 全文区块，含章节列表
	 */
	private UMDBlock block;

	public void setHeader(int header) {
		this.header = header;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public byte[] getCovers() {
		return covers;
	}

	/**
	 * The array is kept as given; getCovers returns the same array, so changes through either one
	 * are shared.
	 */
	public void setCovers(byte[] covers) {
		this.covers = covers;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public UMDBlock getBlock() {
		return block;
	}

	public void setBlock(UMDBlock block) {
		this.block = block;
	}
}
