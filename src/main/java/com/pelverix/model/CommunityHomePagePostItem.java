package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A post card on the community home page. layout and flagType are plain ints whose meaning is left
 * to the code that reads them, and imgs is null unless filled.
 */
public class CommunityHomePagePostItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int layout;
	private List<String> imgs;
	private String id;
	private MsgLandModel land;
	private String userName;
	private int viewCount;
	private int flagType;
	private String title;
	private String addTime;

	public int getLayout() {
		return layout;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public String getId() {
		return id;
	}

	public MsgLandModel getLand() {
		return land;
	}

	public String getUserName() {
		return userName;
	}

	public int getViewCount() {
		return viewCount;
	}

	public int getFlagType() {
		return flagType;
	}

	public String getTitle() {
		return title;
	}

	public String getAddTime() {
		return addTime;
	}
}
