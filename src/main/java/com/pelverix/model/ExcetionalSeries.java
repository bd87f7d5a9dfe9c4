package com.pelverix.model;

import java.io.Serializable;

/**
 * One reward entry. num is a String, not a number, so parse it before comparing or summing.
 */
public class ExcetionalSeries implements Serializable {
	private static final long serialVersionUID = 1L;

	private String icon;
	private String name;
	private String num;
	private String id;

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public String getId() {
		return id;
	}
}
