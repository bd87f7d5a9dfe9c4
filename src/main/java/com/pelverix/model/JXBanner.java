package com.pelverix.model;

import java.io.Serializable;

/**
 * A featured banner. position is an int with no setter, so it is 0 unless filled from outside.
 */
public class JXBanner implements Serializable {
	private static final long serialVersionUID = 1L;

	private MsgLandModel land;
	private String title;
	private int position;
	private String img;

	public MsgLandModel getLand() {
		return land;
	}

	public String getTitle() {
		return title;
	}

	public int getPosition() {
		return position;
	}

	public String getImg() {
		return img;
	}
}
