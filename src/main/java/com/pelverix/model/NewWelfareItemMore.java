package com.pelverix.model;

import java.io.Serializable;

/**
 * Read-only title, description and icon. Nothing in this class sets them.
 */
public class NewWelfareItemMore implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String desc;
	private String icon;

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}
}
