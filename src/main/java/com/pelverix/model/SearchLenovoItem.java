package com.pelverix.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SearchLenovoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int itemType;
	private String name;
	private String id;
	/**
	 * For a tag suggestion: the category the tag belongs to.
	 */
	private SearchLenovoItem category;

	public int getItemType() {
		return itemType;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public SearchLenovoItem getCategory() {
		return category;
	}

	/**
	 * itemType is the only field settable here.
	 */
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	/**
	 * The statistics parameters of a clicked suggestion: its type, id and name.
	 */
	public Map<String, Object> buildUploadParams() {
		Map<String, Object> map = new HashMap<>();
		// itemType is boxed to an Integer. id and name go in even when null, which HashMap allows.
		map.put("item_type", itemType);
		map.put("item_id", id);
		map.put("item_name", name);
		return map;
	}
}
