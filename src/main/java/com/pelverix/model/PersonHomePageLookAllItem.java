package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

public class PersonHomePageLookAllItem implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private int itemId;
	private boolean showDivider;

	public PersonHomePageLookAllItem() {
	}

	public PersonHomePageLookAllItem(int itemId) {
		this.itemId = itemId;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		// Rows built with the no-argument constructor all report id "0", so give each row a
		// distinct itemId.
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
