package com.pelverix.model;

import java.io.Serializable;

/**
 * A featured entry that carries both a plain url and a land model. No field has a setter.
 */
public class JXBuglet implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private MsgLandModel land;
	private String title;
	private String url;

	public String getId() {
		return id;
	}

	public MsgLandModel getLand() {
		return land;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
