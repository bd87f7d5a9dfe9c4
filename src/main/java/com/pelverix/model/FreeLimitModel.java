/*
 * Serializable wrapper for a list of JXBookTagInfo tags, which is null until set.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class FreeLimitModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	List<JXBookTagInfo> tags;

	public List<JXBookTagInfo> getTags() {
		return tags;
	}

	public void setTags(List<JXBookTagInfo> tags) {
		this.tags = tags;
	}
	

}
