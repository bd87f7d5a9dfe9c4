/*
 * ORMLite entity for the _OtherConfig table, holding a version code and a sort type.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "_OtherConfig")
public class OtherConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key defaults to 1, so unless setId changes it, every instance maps to the same
	 * row.
	 */
	@DatabaseField(columnName="_id",id=true)
	private int id=1;

	@DatabaseField(columnName="versionCode")
	private int versionCode=0;

	/**
	 * A fresh instance starts with 4 until setSortType changes it.
	 */
	@DatabaseField(columnName="sortType")
	private int sortType = 4;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Returns an object with the field defaults: id 1, versionCode 0, sortType 4.
	 */
	public static OtherConfig getNewInstace(){
		return new OtherConfig();
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}
}
