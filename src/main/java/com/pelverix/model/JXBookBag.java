package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class JXBookBag implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private int bookCount;
	private int originalCoin;
	private int currentCoin;
	private List<String> covers;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Copies the values into a new HotModelByBag, but the covers list is shared with it, not
	 * copied.
	 */
	public HotModelByBag toHotModelByBag() {
		return new HotModelByBag(id, title, bookCount, originalCoin, currentCoin, covers);
	}
}
