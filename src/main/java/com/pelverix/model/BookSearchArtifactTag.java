package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

public class BookSearchArtifactTag implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private boolean checked;
	/**
	 * Public, and it doubles as the adapter id. Renaming a tag changes its identity, and two tags
	 * with the same name share one id.
	 */
	public String tagName;
	private boolean showDivider;

	public BookSearchArtifactTag() {
	}

	public BookSearchArtifactTag(String tagName) {
		this.tagName = tagName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		return tagName;
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}
}
