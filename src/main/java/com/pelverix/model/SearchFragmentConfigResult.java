/*
 * Groups a list of Found icons with a list of SearchFragmentConfigCardInfo cards; both stay null
 * when the no-argument constructor is used.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class SearchFragmentConfigResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Found> icons;
	private List<SearchFragmentConfigCardInfo> cards;
	
	
	 public SearchFragmentConfigResult() {
		super();
	}

	/**
	 * Stores the given lists as they are, without copying, so later changes to them show through
	 * the getters.
	 */
	public SearchFragmentConfigResult(List<Found> icons, List<SearchFragmentConfigCardInfo> cards) {
		this.icons = icons;
		this.cards = cards;
	}

	public List<Found> getIcons() {
		return icons;
	}

	public void setIcons(List<Found> icons) {
		this.icons = icons;
	}

	public List<SearchFragmentConfigCardInfo> getCards() {
		return cards;
	}

	public void setCards(List<SearchFragmentConfigCardInfo> cards) {
		this.cards = cards;
	}

	
}
