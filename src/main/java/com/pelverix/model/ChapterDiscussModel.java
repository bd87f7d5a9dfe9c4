package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

public class ChapterDiscussModel implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private String chapterId;
	private String id;
	private boolean showDivider;
	private int replyNum;
	private int pariseNum;
	private UserItem user;
	private String createDate;
	private String content;

	public String getId() {
		return id;
	}

	public UserItem getUser() {
		return user;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getContent() {
		return content;
	}

	public int getPariseNum() {
		return pariseNum;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public boolean isShowDivider() {
		return showDivider;
	}

	/**
	 * chapterId can be set but has no getter here. id, the adapter identity, has no setter.
	 */
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * Reply and praise counts are writable, so they can be changed in place.
	 */
	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public void setPariseNum(int pariseNum) {
		this.pariseNum = pariseNum;
	}
}
