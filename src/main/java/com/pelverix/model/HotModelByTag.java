package com.pelverix.model;

import com.pelverix.model.bookdetail.Land;
import java.io.Serializable;

public class HotModelByTag implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String iconUrl;
	private Land land;

	public HotModelByTag() {
	}

	public HotModelByTag(String title, String iconUrl, Land land) {
		this.title = title;
		this.iconUrl = iconUrl;
		this.land = land;
	}

	public String getTitle() {
		return title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public Land getLand() {
		return land;
	}
}
