package com.pelverix.model;

import java.io.Serializable;

public class CommunityHomePageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String img;
	private int resId;
	private MsgLandModel land;

	public CommunityHomePageItem() {
	}

	/**
	 * A local entry whose image comes from a resource id, so img and land stay null.
	 */
	public CommunityHomePageItem(String name, int resId) {
		this.name = name;
		this.resId = resId;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public int getResId() {
		return resId;
	}

	public MsgLandModel getLand() {
		return land;
	}
}
