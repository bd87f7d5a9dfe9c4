/*
 * One page of install-app listings: the current page number, a total count kept as a string, and
 * the InstallAppItem list for that page.
 */
package com.pelverix.model;

import java.util.List;

public class InstallAppResult {

	private int current_page_number;
	/**
	 * A string, unlike the int page number, so a caller must parse it before any numeric use.
	 */
	private String totalCount;
	private List<InstallAppItem> items;
	
	public InstallAppResult() {
	}
	
	public InstallAppResult(int current_page_number, String totalCount,
			List<InstallAppItem> items) {
		super();
		this.current_page_number = current_page_number;
		this.totalCount = totalCount;
		this.items = items;
	}

	public int getCurrent_page_number() {
		return current_page_number;
	}

	public void setCurrent_page_number(int current_page_number) {
		this.current_page_number = current_page_number;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public List<InstallAppItem> getItems() {
		return items;
	}

	public void setItems(List<InstallAppItem> items) {
		this.items = items;
	}
}
