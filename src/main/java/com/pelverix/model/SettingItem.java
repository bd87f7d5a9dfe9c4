package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

public class SettingItem implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private int itemId;
	private String itemTitle;
	private boolean showDivider;

	public SettingItem() {
	}

	/**
	 * Argument order is title then id, which differs from the field order.
	 */
	public SettingItem(String itemTitle, int itemId) {
		this.itemTitle = itemTitle;
		this.itemId = itemId;
	}

	public int getItemId() {
		return itemId;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		// Identity is itemId alone, so items with equal ids but different titles report the same
		// id. No-argument items report "0".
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
