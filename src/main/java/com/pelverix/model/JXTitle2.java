package com.pelverix.model;

import java.io.Serializable;

public class JXTitle2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private MsgLandModel land;
	private String icon;
	private String title;

	public MsgLandModel getLand() {
		return land;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * This title as a secondary plate icon.
	 */
	public JXPlateInfo toIcon() {
		// Passes title, icon and land in that order. The land object is shared with the new plate.
		return new JXPlateInfo(title, icon, land);
	}
}
