package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;
import java.util.List;

/**
 * A book-stack category group with its banner and sub-categories. The adapter id comes from the
 * separate id field, not from name. id has no setter, so it is null unless filled from outside.
 */
public class BookStackCategories implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private BannerBean banner;
	private List<SmallCategory> cats;
	private int hobbyIdByTypename;
	private String id;
	private boolean showDivider;

	public String getName() {
		return name;
	}

	public BannerBean getBanner() {
		return banner;
	}

	public List<SmallCategory> getCats() {
		return cats;
	}

	public int getHobbyIdByTypename() {
		return hobbyIdByTypename;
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

	/**
	 * The group's banner. items has no setter and is null unless filled from outside.
	 */
	public static class BannerBean implements Serializable {
		private static final long serialVersionUID = 1L;

		private List<PictureCategory> items;

		public List<PictureCategory> getItems() {
			return items;
		}
	}
}
