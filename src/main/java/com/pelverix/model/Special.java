package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.util.List;

/**
 * A book series (topic list) as listed: its extra info plus the books in it.
 */
public class Special extends SpecialBookExtraInfo implements AdapterEntity {
	private List<Book> bookInfos;
	private boolean showDivider;

	public Special() {
	}

	/**
	 * Sets only id and name. bookInfos stays null until setBookInfos is called.
	 */
	public Special(String seriesID, String seriesName) {
		setSeriesID(seriesID);
		setSeriesName(seriesName);
	}

	public List<Book> getBookInfos() {
		return bookInfos;
	}

	public void setBookInfos(List<Book> bookInfos) {
		this.bookInfos = bookInfos;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		// Identity is the series id held by the superclass.
		return getSeriesID();
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}
}
