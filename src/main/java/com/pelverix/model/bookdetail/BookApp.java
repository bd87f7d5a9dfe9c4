/*
 * Serializable bean that pairs an integer app status with its text description; fields start at 0
 * and null, and the setters store values without any validation.
 */
package com.pelverix.model.bookdetail;

import java.io.Serializable;

public class BookApp implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * 应用状态类型
	 */
	private int bookAppStatus;
	/**
	 * 应用状态描述
	 */
	private String bookAppStatusDesc;
	public int getBookAppStatus() {
		return bookAppStatus;
	}
	public void setBookAppStatus(int bookAppStatus) {
		this.bookAppStatus = bookAppStatus;
	}
	public String getBookAppStatusDesc() {
		return bookAppStatusDesc;
	}
	public void setBookAppStatusDesc(String bookAppStatusDesc) {
		this.bookAppStatusDesc = bookAppStatusDesc;
	}
	
}
