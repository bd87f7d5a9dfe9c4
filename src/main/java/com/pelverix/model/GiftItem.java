package com.pelverix.model;

import java.io.Serializable;

/**
 * A gift with its coin count in coinNum, plus its id, name and icon.
 */
public class GiftItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int coinNum;
	private String id;
	private String name;
	private String icon;

	public int getCoinNum() {
		return coinNum;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
