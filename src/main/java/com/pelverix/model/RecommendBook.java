package com.pelverix.model;

import com.core.sdk.utils.StringUtil;
import com.pelverix.model.tj.UploadParamsMap;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UploadParamsMap: supplies the statistics parameters of this recommendation.
 */
public class RecommendBook implements Serializable, UploadParamsMap {
	private static final long serialVersionUID = 1L;

	private String bookId;
	private String time;
	private String title;
	private int readPeopleCount;
	private String bookCover;
	private String bookName;
	private String recommendTxt;
	private int subscript;
	private List<String> categories;
	private List<String> tags;
	private String expire;
	private int bookScore;
	private String requestId;

	public String getBookId() {
		return bookId;
	}

	public String getTitle() {
		return title;
	}

	public int getReadPeopleCount() {
		return readPeopleCount;
	}

	public String getBookCover() {
		return bookCover;
	}

	public String getBookName() {
		return bookName;
	}

	public String getRecommendTxt() {
		return recommendTxt;
	}

	public int getSubscript() {
		return subscript;
	}

	public List<String> getCategories() {
		return categories;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getExpire() {
		return expire;
	}

	public int getBookScore() {
		return bookScore;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getTime() {
		return time;
	}

	/**
	 * time is the only field with a setter here.
	 */
	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public Map<String, Object> buildParamsMap() {
		Map<String, Object> map = new HashMap<>();
		// book_id is always put, even when null, since HashMap accepts null values.
		map.put("book_id", getBookId());
		// request_id is added only when non-empty, so readers must treat the key as optional. For
		// example, requestId "" gives a map holding book_id alone.
		if (StringUtil.isNotEmpty(getRequestId())) {
			map.put("request_id", getRequestId());
		}
		return map;
	}
}
