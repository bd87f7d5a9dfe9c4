package com.pelverix.model.resp;

import com.pelverix.model.bookdetail.Land;
import java.io.Serializable;

public class BSRecommendInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String recommendId;
	private String imageUrl;
	private Land land;

	public String getTitle() {
		return title;
	}

	public String getRecommendId() {
		return recommendId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Land getLand() {
		return land;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLand(Land land) {
		this.land = land;
	}
}
