package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

public class ReadFontItem implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private boolean showDivider;
	private String nameCN;
	private String url;
	private int size;
	private String img;
	private String id;

	public ReadFontItem() {
	}

	/**
	 * This constructor leaves id null, so fonts built here report a null identity.
	 */
	public ReadFontItem(String nameCN, int size, String img, String url) {
		this.nameCN = nameCN;
		this.size = size;
		this.img = img;
		this.url = url;
	}

	public String getNameCN() {
		return nameCN;
	}

	public String getUrl() {
		return url;
	}

	public int getSize() {
		return size;
	}

	public String getImg() {
		return img;
	}

	public boolean isShowDivider() {
		return showDivider;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * url is the only content field that can change after construction.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		return id;
	}
}
