/*
 * Holds one numbered step of the follow-official-account task: an index, a title, a description
 * and an int image id. The four-argument constructor fills every field. The no-argument one leaves
 * index and image id at 0 and both strings null, to be filled later through the setters.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 关注微信公众号
 * <p>Function: 
 */
public class TaskCenterFollowWexinItem implements AdapterEntity,Serializable {

	private static final long serialVersionUID = 1L;

	public TaskCenterFollowWexinItem(int index, String indexTitle, String indexDesc, int indexImgId) {
		super();
		this.index = index;
		this.indexTitle = indexTitle;
		this.indexDesc = indexDesc;
		this.indexImgId = indexImgId;
	}

	public TaskCenterFollowWexinItem() {
		super();
	}

	private int index;
	
	private String indexTitle;
	
	private String indexDesc;
	
	private int indexImgId;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getIndexTitle() {
		return indexTitle;
	}

	public void setIndexTitle(String indexTitle) {
		this.indexTitle = indexTitle;
	}

	public String getIndexDesc() {
		return indexDesc;
	}

	public void setIndexDesc(String indexDesc) {
		this.indexDesc = indexDesc;
	}

	public int getIndexImgId() {
		return indexImgId;
	}

	public void setIndexImgId(int indexImgId) {
		this.indexImgId = indexImgId;
	}
}
