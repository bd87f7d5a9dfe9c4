/*
 * ORMLite-mapped reading theme stored in table _font_theme and keyed by a string id. It holds text
 * and background colours as packed ints, a background resource id and an optional local background
 * path.
 */
package com.pelverix.model;

import android.graphics.Color;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "_font_theme")
public class FontTheme implements AdapterEntity, Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * id=true makes this string the table's primary key, so it must be unique among saved themes.
	 */
	@DatabaseField(columnName = "_id",id=true)
	private String id;
	@DatabaseField(columnName = "name")
	private String name;
	@DatabaseField(columnName = "text_color")
	private int textColor;
	@DatabaseField(columnName = "bg_color")
	private int bgColor;
	@DatabaseField(columnName = "bg_res")
	private int bgRes;

	@DatabaseField(columnName = "bg_local_path")
	private String bgLocalPath;

	/**
	 * ORMLite creates instances through a no-argument constructor when loading rows, so this one
	 * has to stay.
	 */
	public FontTheme()
	{
		
	}
	
	/**
	 * Colours arrive as strings such as "#333333" and are parsed by Color.parseColor, which throws
	 * IllegalArgumentException on an unknown format. bgColor is the last argument even though it
	 * is the second colour field, and bgLocalPath is left null.
	 */
	public FontTheme(String id,String name,String textColor,int bgRes,String bgColor)
	{
		this.id=id;
		this.name=name;
		this.textColor=Color.parseColor(textColor);
		this.bgColor=Color.parseColor(bgColor);
		this.bgRes=bgRes;
	}
	
	public int getTextColor() {
		return textColor;
	}
	public int getBgColor() {
		return bgColor;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getBgRes() {
		return bgRes;
	}
	
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setBgRes(int bgRes) {
		this.bgRes = bgRes;
	}

	public String getBgLocalPath() {
		return bgLocalPath;
	}

	public void setBgLocalPath(String bgLocalPath) {
		this.bgLocalPath = bgLocalPath;
	}
}
