package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

public class BatchDownloadGroup implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private String endTitle;
	private int endIndex;
	private boolean allDownloaded;
	private int startIndex;
	private int childCount;
	private String startTitle;
	private String id;
	private boolean showDivider;

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public int getChildCount() {
		return childCount;
	}

	public boolean isAllDownloaded() {
		return allDownloaded;
	}

	public String getStartTitle() {
		return startTitle;
	}

	public String getEndTitle() {
		return endTitle;
	}

	public void setEndTitle(String endTitle) {
		this.endTitle = endTitle;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public void setAllDownloaded(boolean allDownloaded) {
		this.allDownloaded = allDownloaded;
	}

	public void setStartTitle(String startTitle) {
		this.startTitle = startTitle;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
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
