package com.pelverix.model.bookdetail;

import java.io.Serializable;

/**
 * A tag with only an id and a name; either may be null.
 */
public class MpnSmallTag implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
