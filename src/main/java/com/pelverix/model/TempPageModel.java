package com.pelverix.model;

import java.io.Serializable;

public class TempPageModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * num is a String, so parse it before doing any arithmetic.
	 */
	private String num;
	private String id;

	public String getNum() {
		return num;
	}

	public String getId() {
		return id;
	}
}
