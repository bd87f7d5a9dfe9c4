package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

public class SearchLenovoLookAllLocalItem implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private boolean showDivider;

	public SearchLenovoLookAllLocalItem() {
	}

	public SearchLenovoLookAllLocalItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		// The name doubles as identity, so equal names share an id and a null name gives a null
		// id.
		return name;
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}
}
