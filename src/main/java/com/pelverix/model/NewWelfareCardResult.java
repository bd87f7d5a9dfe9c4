/*
 * Result holder for a list of JXBookTagInfo tags, with only a getter and setter.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class NewWelfareCardResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<JXBookTagInfo> tags;

	public List<JXBookTagInfo> getTags() {
		return tags;
	}

	public void setTags(List<JXBookTagInfo> tags) {
		this.tags = tags;
	}
	
	
}
