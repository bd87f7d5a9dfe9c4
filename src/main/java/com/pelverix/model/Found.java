package com.pelverix.model;

import com.pelverix.model.bookdetail.Land;
import java.io.Serializable;

public class Found implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private int index;
	private Land land;
	private boolean showTip;
	private boolean empty;
	private String title;
	private String desc;
	private String icon;

	public Found() {
	}

	/**
	 * Leaves type and index at 0 and showTip and empty false. Of these, only index, showTip and
	 * empty can be set later.
	 */
	public Found(String title, String icon, String desc, Land land) {
		this.title = title;
		this.icon = icon;
		this.desc = desc;
		this.land = land;
	}

	public int getType() {
		return type;
	}

	public Land getLand() {
		return land;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isShowTip() {
		return showTip;
	}

	public String getIcon() {
		return icon;
	}

	public boolean isEmpty() {
		return empty;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Writable, so the entry's place in a list can be assigned after creation.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public void setShowTip(boolean showTip) {
		this.showTip = showTip;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
}
