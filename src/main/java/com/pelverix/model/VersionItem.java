package com.pelverix.model;

import java.io.Serializable;

/**
 * Read-only. Fields start as null, 0 or 0.0f, and getIntro returns the array field itself, not a
 * copy.
 */
public class VersionItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String versionDesc;
	private String[] intro;
	private String url;
	private int type;
	private float version;

	public String getVersionDesc() {
		return versionDesc;
	}

	public String[] getIntro() {
		return intro;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	public float getVersion() {
		return version;
	}
}
