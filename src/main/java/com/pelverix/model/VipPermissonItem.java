package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A list row for one permission. Only showDivider has a setter, so a list can mark which rows draw
 * a divider after the item is built.
 */
public class VipPermissonItem implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String desc;
	private int imgId;
	private String id;
	private boolean showDivider;

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public int getImgId() {
		return imgId;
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
