package com.pelverix.model;

import com.pelverix.model.bookdetail.Land;
import java.io.Serializable;

public class CommunityHomePagePost implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private Land land;

	public String getTitle() {
		return title;
	}

	public Land getLand() {
		return land;
	}
}
