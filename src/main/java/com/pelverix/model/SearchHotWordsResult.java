/*
 * Wraps the list of SearchHotWordsItem entries; searchHotWords stays null until its setter is
 * called, so callers must allow for null.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class SearchHotWordsResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<SearchHotWordsItem> searchHotWords;

	public List<SearchHotWordsItem> getSearchHotWords() {
		return searchHotWords;
	}

	public void setSearchHotWords(List<SearchHotWordsItem> searchHotWords) {
		this.searchHotWords = searchHotWords;
	}

}
