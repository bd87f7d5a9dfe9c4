package com.pelverix.model;

import java.io.Serializable;

/**
 * Read-only title and description, with no setters.
 */
public class RecommodBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String desc;

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}
}
