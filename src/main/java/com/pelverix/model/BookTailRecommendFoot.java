package com.pelverix.model;

import java.io.Serializable;

/**
 * Footer of a recommendation tag: its title and the land model it leads to.
 */
public class BookTailRecommendFoot implements Serializable {
	private static final long serialVersionUID = 1L;

	private MsgLandModel landModel;
	private String title;

	public MsgLandModel getLandModel() {
		return landModel;
	}

	public String getTitle() {
		return title;
	}
}
