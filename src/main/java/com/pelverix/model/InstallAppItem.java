/*
 * Serializable entry describing an app offered for install. It holds an id, link and icon URLs,
 * app name and description, an int integral and count, a remaining count kept as a string, a name
 * and a play description. It implements TypedAdapterEntity so a typed adapter can route it, and
 * getItemDataType reports the same category for every instance.
 */
package com.pelverix.model;

import com.pelverix.adapter.ItemDataType;
import com.pelverix.adapter.TypedAdapterEntity;

import java.io.Serializable;

public class InstallAppItem implements TypedAdapterEntity,Serializable{
	private static final long serialVersionUID = 1L;
	private int id;
	private String app_href;
	private String app_icon_href;
	private String app_name;
	private String app_desc;
	private int integral;
	private int number;
	/**
	 * Kept as a String while number is an int, so callers must parse it themselves before any
	 * arithmetic.
	 */
	private String surplus_number;
	private String name;
	private String play_desc;

	/**
	 * Copies all ten values in the listed order; integral and number are the two int parameters,
	 * placed between app_desc and surplus_number.
	 */
	public InstallAppItem(int id, String app_href, String app_icon_href,
			String app_name, String app_desc, int integral, int number,
			String surplus_number, String name, String play_desc) {
		super();
		this.id = id;
		this.app_href = app_href;
		this.app_icon_href = app_icon_href;
		this.app_name = app_name;
		this.app_desc = app_desc;
		this.integral = integral;
		this.number = number;
		this.surplus_number = surplus_number;
		this.name = name;
		this.play_desc = play_desc;
	}
	
	/**
	 * Leaves every field at its default, null or 0, for callers that fill it through setters.
	 */
	public InstallAppItem() {
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getApp_href() {
		return app_href;
	}
	public void setApp_href(String app_href) {
		this.app_href = app_href;
	}
	public String getApp_icon_href() {
		return app_icon_href;
	}
	public void setApp_icon_href(String app_icon_href) {
		this.app_icon_href = app_icon_href;
	}
	public String getApp_name() {
		return app_name;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public String getApp_desc() {
		return app_desc;
	}
	public void setApp_desc(String app_desc) {
		this.app_desc = app_desc;
	}
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getSurplus_number() {
		return surplus_number;
	}
	public void setSurplus_number(String surplus_number) {
		this.surplus_number = surplus_number;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPlay_desc() {
		return play_desc;
	}
	public void setPlay_desc(String play_desc) {
		this.play_desc = play_desc;
	}

	/**
	 * ADVERT regardless of field values, so every instance lands in the same adapter category.
	 */
	@Override
	public ItemDataType getItemDataType() {
		return ItemDataType.ADVERT;
	}
}
