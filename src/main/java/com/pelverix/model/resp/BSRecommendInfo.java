package com.pelverix.model.resp;

import com.pelverix.model.MsgLandModel;

import java.io.Serializable;

/**
 * A recommendation entry. title and land have setters, so a caller can replace them after the
 * entry is built.
 */
public class BSRecommendInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String recommendId;
	private String imageUrl;
	private MsgLandModel land;

	public String getTitle() {
		return title;
	}

	public String getRecommendId() {
		return recommendId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public MsgLandModel getLand() {
		return land;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLand(MsgLandModel land) {
		this.land = land;
	}
}
