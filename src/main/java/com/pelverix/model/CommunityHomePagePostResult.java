/*
 * Serializable page of CommunityHomePagePostItem posts with an isEnd flag that defaults to false;
 * both use plain accessors, and posts stays null until setPosts is called.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class CommunityHomePagePostResult implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private List<CommunityHomePagePostItem> posts;

	private boolean isEnd;

	public List<CommunityHomePagePostItem> getPosts() {
		return posts;
	}

	public void setPosts(List<CommunityHomePagePostItem> posts) {
		this.posts = posts;
	}

	public boolean isEnd() {
		return isEnd;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

}
