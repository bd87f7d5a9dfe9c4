package com.pelverix.model;

import java.io.Serializable;

/**
 * Read-only message data. Statistic is the only field with a setter, so it is the one thing that
 * can change on an existing item.
 */
public class MsgItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String dateTime;
	private boolean statistic;
	private MsgLandModel land;
	private String img;
	private String content;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDateTime() {
		return dateTime;
	}

	public boolean isStatistic() {
		return statistic;
	}

	public MsgLandModel getLand() {
		return land;
	}

	public String getImg() {
		return img;
	}

	public String getContent() {
		return content;
	}

	public void setStatistic(boolean statistic) {
		this.statistic = statistic;
	}
}
