package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

public class SettingCheckItem implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private int itemId;
	private String itemTitle;
	private boolean check;
	private boolean showDivider;

	public SettingCheckItem() {
	}

	/**
	 * Argument order is title, id, check, which differs from the field order.
	 */
	public SettingCheckItem(String itemTitle, int itemId, boolean check) {
		this.itemTitle = itemTitle;
		this.itemId = itemId;
		this.check = check;
	}

	public int getItemId() {
		return itemId;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		// Identity is itemId only, so changing check keeps the same row id. No-argument items
		// report "0".
		return String.valueOf(itemId);
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}
}
