package com.pelverix.model;

import com.pelverix.model.bookdetail.Land;
import java.io.Serializable;

public class JXBuglet implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private Land land;
	private String title;
	private String url;

	public String getId() {
		return id;
	}

	public Land getLand() {
		return land;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
