/*
 * Holds one hot search word with its image, index, MsgLandModel and request id, and turns itself
 * into a map for uploading; the words accessors read and write the title field.
 */
package com.pelverix.model;

import com.core.sdk.utils.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SearchHotWordsItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String img;

	private int index;

	private MsgLandModel land;

	private String title;

	private String requestId;
	
	public SearchHotWordsItem() {

	}


	public String getWords() {
		return this.title;
	}

	public void setWords(String words) {
		this.title = words;
	}

	public MsgLandModel getLandModel() {
		return this.land;
	}

	public void setLandModel(MsgLandModel land) {
		this.land = land;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}




	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}


	/**
	 * Builds a new HashMap on each call. "title" is always present; "land" holds the land object
	 * or, when it is null, the string "搜索热词"; "requestId" is added only when StringUtil.isNotEmpty
	 * accepts it. For example, with land null and no accepted request id, the map has two entries:
	 * the title and the fallback string.
	 */
	public Object getUploadParams() {
		Map<String, Object> maps = new HashMap<>();

		maps.put("title", this.title);

		/* 上传数据 */
		maps.put("land", land == null?"搜索热词":land);
		if (StringUtil.isNotEmpty(requestId))
			maps.put("requestId", requestId);
		return maps;
	}
}
