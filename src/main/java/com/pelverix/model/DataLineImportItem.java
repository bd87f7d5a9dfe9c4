package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A row in the import options, with an image resource, a title and a description.
 */
public class DataLineImportItem implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String titleDesc;
	private int imgId;
	private boolean showDivider;

	public DataLineImportItem() {
	}

	/**
	 * The title is also the adapter id, so two items with the same title share one identity.
	 */
	public DataLineImportItem(int imgId, String title, String titleDesc) {
		this.imgId = imgId;
		this.title = title;
		this.titleDesc = titleDesc;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleDesc() {
		return titleDesc;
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
		return title;
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}
}
