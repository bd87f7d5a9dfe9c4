package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.BaseExpandGroupData;
import com.pelverix.holder.ToggleFlags;
import java.io.Serializable;

/**
 * A group of up to 20 chapters on the batch download page; the chapters are its children.
 */
public class BatchDownloadGroup extends BaseExpandGroupData<OnLineChapterInfo, ToggleFlags> implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The range bounds are stored as given; nothing here checks them against the children or their
	 * count.
	 */
	private String endTitle;
	private int endIndex;
	private boolean allDownloaded;
	private int startIndex;
	private String startTitle;
	/**
	 * No setter here: a group built through the setters keeps a null id.
	 */
	private String id;
	private boolean showDivider;

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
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

	/**
	 * Stored as given, not derived from the children's states.
	 */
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
