package com.pelverix.model;

import java.io.Serializable;

/**
 * One award record with gift name, nick name, time and icon; no setters, so any field may be null.
 */
public class AwardRecordItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String giftName;
	private String nickName;
	private String awardTime;
	private String giftIcon;

	public String getGiftName() {
		return giftName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAwardTime() {
		return awardTime;
	}

	public String getGiftIcon() {
		return giftIcon;
	}
}
