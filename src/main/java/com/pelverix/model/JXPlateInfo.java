package com.pelverix.model;

import java.io.Serializable;

public class JXPlateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String iconUrl;
	private MsgLandModel land;

	public JXPlateInfo() {
	}

	public JXPlateInfo(String title, String iconUrl, MsgLandModel land) {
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

	public MsgLandModel getLand() {
		return land;
	}

	/**
	 * Puts the same three values in a new HotModelByTag. land is shared, not copied, so changes to
	 * it show in both.
	 */
	public HotModelByTag toHotModelByTag() {
		return new HotModelByTag(title, iconUrl, land);
	}
}
