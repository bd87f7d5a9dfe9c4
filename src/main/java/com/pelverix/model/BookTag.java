package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

public class BookTag implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private String tagName;
	private String tagID;
	/**
	 * No setter, so tagColor stays 0 unless filled from outside.
	 */
	private int tagColor;
	/**
	 * This field is the adapter id, not tagID. setTagID leaves getId unchanged, so the two ids are
	 * independent.
	 */
	private String id;
	private boolean showDivider;

	public String getTagName() {
		return tagName;
	}

	public String getTagID() {
		return tagID;
	}

	public int getTagColor() {
		return tagColor;
	}

	public void setTagID(String tagID) {
		this.tagID = tagID;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		return id;
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}
}
