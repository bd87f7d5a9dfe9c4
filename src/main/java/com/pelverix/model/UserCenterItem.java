package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

public class UserCenterItem implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private Item_Type itemType;
	private int itemId;
	/**
	 * Untyped, so readers must cast. It is serialized with the item, so a value that is not
	 * Serializable makes serialization throw NotSerializableException.
	 */
	private Object extra;
	private String title;
	private int imgResId;
	private boolean showDivider;

	public UserCenterItem() {
	}

	/**
	 * Type-only rows keep itemId 0, imgResId 0 and a null title. Every row built this way reports
	 * id "0".
	 */
	public UserCenterItem(Item_Type itemType) {
		this.itemType = itemType;
	}

	public UserCenterItem(Item_Type itemType, int imgResId, String title, int itemId) {
		this.itemType = itemType;
		this.imgResId = imgResId;
		this.title = title;
		this.itemId = itemId;
	}

	public Item_Type getItemType() {
		return itemType;
	}

	public int getItemId() {
		return itemId;
	}

	public Object getExtra() {
		return extra;
	}

	public String getTitle() {
		return title;
	}

	public int getImgResId() {
		return imgResId;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		return String.valueOf(itemId);
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}

	public enum Item_Type {
		empty_item, empty_line, empty_line_max, normal, task_center, vip
	}
}
