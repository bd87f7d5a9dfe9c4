package com.pelverix.model;

import java.io.Serializable;

/**
 * A titled post link on the community home page, paired with its land model.
 */
public class CommunityHomePagePost implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private MsgLandModel land;

	public String getTitle() {
		return title;
	}

	public MsgLandModel getLand() {
		return land;
	}
}
