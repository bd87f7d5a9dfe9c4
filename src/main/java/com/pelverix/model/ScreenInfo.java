package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class ScreenInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int screenType;
	private List<String> images;
	private String fire;
	private String expire;
	private int weight;
	private int tmpTotal;

	public int getScreenType() {
		return screenType;
	}

	public List<String> getImages() {
		return images;
	}

	public String getFire() {
		return fire;
	}

	public String getExpire() {
		return expire;
	}

	public int getWeight() {
		return weight;
	}

	public int getTmpTotal() {
		return tmpTotal;
	}

	/**
	 * tmpTotal is the only field with a setter. Everything else stays as first filled.
	 */
	public void setTmpTotal(int tmpTotal) {
		this.tmpTotal = tmpTotal;
	}
}
