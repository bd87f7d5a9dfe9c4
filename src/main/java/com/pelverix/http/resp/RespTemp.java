package com.pelverix.http.resp;

import java.io.Serializable;

/**
 * No setters; the strings may be null and the ints read 0 when unset.
 */
public class RespTemp implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bookId;
	private String expire;
	private int bigTagType;
	private int bean;

	public String getBookId() {
		return bookId;
	}

	public String getExpire() {
		return expire;
	}

	public int getBigTagType() {
		return bigTagType;
	}

	public int getBean() {
		return bean;
	}
}
