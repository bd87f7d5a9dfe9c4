package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A category row. Its int id is the only field with a setter, so it can be renumbered after
 * creation.
 */
public class Category implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private int id;
	private int imgResId;
	private String genericImageUrl;
	private String imageUrl;
	private boolean showDivider;

	public Category() {
	}

	/**
	 * Leaves imgResId at 0, genericImageUrl null and showDivider false.
	 */
	public Category(int id, String name, String imageUrl) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public int getImgResId() {
		return imgResId;
	}

	public String getGenericImageUrl() {
		return genericImageUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}
}
