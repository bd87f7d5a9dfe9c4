/*
 * One failed upload batch kept in ReadLog's fail file: the batch items, the UUID it was first sent
 * with, a user ID and the time it failed.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class ReadTimeFailModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uuid;
	private List<ReadTimeItem> lst;
	/**
	 * Holds milliseconds from System.currentTimeMillis. ReadLog drops the entry once this time is
	 * 604,800,000 ms or more away from now.
	 */
	private long sendDateTime;
	private String userId;
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public List<ReadTimeItem> getLst() {
		return lst;
	}
	public void setLst(List<ReadTimeItem> lst) {
		this.lst = lst;
	}
	public long getSendDateTime() {
		return sendDateTime;
	}
	public void setSendDateTime(long sendDateTime) {
		this.sendDateTime = sendDateTime;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
