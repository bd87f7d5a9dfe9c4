package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class TagResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Nothing in this class sets the list, so it may be null. Check before iterating.
	 */
	private List<TagItem> tags;

	public List<TagItem> getTags() {
		return tags;
	}
}
