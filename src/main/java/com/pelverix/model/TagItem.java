package com.pelverix.model;

import java.io.Serializable;

/**
 * Read-only id and name pair, with no setters.
 */
public class TagItem implements Serializable {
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
