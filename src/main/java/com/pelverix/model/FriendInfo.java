package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

public class FriendInfo implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private String icon;
	private String name;
	private String desc;
	private String userNickName;
	private String userSignature;
	private boolean showDivider;

	public FriendInfo() {
	}

	/**
	 * Leaves userNickName and userSignature null.
	 */
	public FriendInfo(String icon, String name, String desc) {
		this.icon = icon;
		this.name = name;
		this.desc = desc;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public String getUserSignature() {
		return userSignature;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		// name doubles as the adapter id, so two friends with the same name share one identity.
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
