package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A book bundle. originalCoin and currentCoin are two separate coin amounts, and nothing here
 * keeps one below the other.
 */
public class HotModelByBag implements Serializable {
	private static final long serialVersionUID = 1L;

	private int bookCount;
	private String title;
	private int originalCoin;
	private int currentCoin;
	private List<String> covers;
	private String id;

	public HotModelByBag() {
	}

	/**
	 * Stores covers as given, not copied, so a list coming from JXBookBag.toHotModelByBag stays
	 * shared with that bag.
	 */
	public HotModelByBag(String id, String title, int bookCount, int originalCoin, int currentCoin, List<String> covers) {
		this.id = id;
		this.title = title;
		this.bookCount = bookCount;
		this.originalCoin = originalCoin;
		this.currentCoin = currentCoin;
		this.covers = covers;
	}

	public int getBookCount() {
		return bookCount;
	}

	public String getTitle() {
		return title;
	}

	public int getOriginalCoin() {
		return originalCoin;
	}

	public int getCurrentCoin() {
		return currentCoin;
	}

	public List<String> getCovers() {
		return covers;
	}

	public String getId() {
		return id;
	}
}
