package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

public class Prize implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private String nickName;
	private String prizeName;
	private String id;
	private boolean showDivider;

	public String getNickName() {
		return nickName;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		// id has no setter or constructor argument here. Until it is filled, every row reports a
		// null identity.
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
