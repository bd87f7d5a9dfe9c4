/*
 * Holds one row of a list: its display text, a numeric id for the row, a type, whether an arrow is
 * shown, a selection flag and one extra string. It implements AdapterEntity so it can be handed to
 * adapters. It contains no logic beyond its two constructors and plain accessors.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

public class UserCenterItemLine implements AdapterEntity,Serializable {
	private String text = "";
	/**
	 * id 标示行
	 */
	private int id = 0;
	/**
	 * 类型
	 */
	private int type = 0;

	private boolean showArraw=true;

	private String extra1;


	/** serialVersionUID:序列化版本UID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts false and is changed only through setSelected.
	 */
	private boolean selected=false;


	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * Leaves type at 0 and showArraw at true; use the four-argument constructor to set them.
	 */
	public UserCenterItemLine(String text, int id) {
		super();
		this.id = id;
		this.text = text;
	}
	public UserCenterItemLine(int id,String text, int type,boolean showArraw) {
		this.id = id;
		this.text = text;
		this.type = type;
		this.showArraw=showArraw;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean isShowArraw() {
		return showArraw;
	}
	public void setShowArraw(boolean showArraw) {
		this.showArraw = showArraw;
	}
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getExtra1() {
		return extra1;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}
}
