package com.pelverix.model;

import java.io.Serializable;

/**
 * An item with an image, an intro and a land model. It is read-only, as no field has a setter.
 */
public class HuoDongModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String imgUrl;
	private String intro;
	private MsgLandModel land;

	public String getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getIntro() {
		return intro;
	}

	public MsgLandModel getLand() {
		return land;
	}
}
