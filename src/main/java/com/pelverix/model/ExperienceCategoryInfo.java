/*
 * Serializable, adapter-ready bean for one category: string ids, names in two forms, an active
 * flag, a sort order and a further name field. It only stores values and does no checking.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

public class ExperienceCategoryInfo implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String categoryName;
	private String categoryName_EN;
	/**
	 * Exposed as isActive and setActive, so JavaBeans naming sees a property called active rather
	 * than isActive.
	 */
	private boolean isActive;
	/**
	 * Defaults to 0 when the no-argument constructor is used and no setter is called.
	 */
	private int categoryOrder;
	private String newCategoryName;
	private String pid;

	public ExperienceCategoryInfo() {
		super();
	}

	/**
	 * Arguments are taken in field order and stored as given, nulls included.
	 */
	public ExperienceCategoryInfo(String id, String categoryName, String categoryName_EN, boolean isActive,
			int categoryOrder, String newCategoryName, String pid) {
		super();
		this.id = id;
		this.categoryName = categoryName;
		this.categoryName_EN = categoryName_EN;
		this.isActive = isActive;
		this.categoryOrder = categoryOrder;
		this.newCategoryName = newCategoryName;
		this.pid = pid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryName_EN() {
		return categoryName_EN;
	}

	public void setCategoryName_EN(String categoryName_EN) {
		this.categoryName_EN = categoryName_EN;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public int getCategoryOrder() {
		return categoryOrder;
	}

	public void setCategoryOrder(int categoryOrder) {
		this.categoryOrder = categoryOrder;
	}

	public String getNewCategoryName() {
		return newCategoryName;
	}

	public void setNewCategoryName(String newCategoryName) {
		this.newCategoryName = newCategoryName;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
