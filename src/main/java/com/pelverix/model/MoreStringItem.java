package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

public class MoreStringItem implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private String str;
	private boolean showDivider;

	public MoreStringItem() {
	}

	public MoreStringItem(String str) {
		this.str = str;
	}

	public String getStr() {
		return str;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		// The text doubles as the adapter id, so two items with the same text share one identity.
		// Null text gives a null id.
		return str;
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}
}
