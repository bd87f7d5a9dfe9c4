package com.pelverix.model;

import java.io.Serializable;

/**
 * An author hit in a keyword search, holding the name, intro and icon, all read-only.
 */
public class KeyWordSearchAuthor implements Serializable {
	private static final long serialVersionUID = 1L;

	private String author;
	private String intro;
	private String icon;

	public String getAuthor() {
		return author;
	}

	public String getIntro() {
		return intro;
	}

	public String getIcon() {
		return icon;
	}
}
