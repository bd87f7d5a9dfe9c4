/*
 * One chapter's content: id, text, coins the user spent with their user id, and a cartoon list.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class OnLineChapterContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 章节id
	 */
	private String ID;

	/**
	 * 章节内容
	 */
	private String Content;

	/**
	 * 自己使用的币数量
	 */
	private float selfUsedCoin=0;

	/**
	 * 自己使用的用户id
	 */
	private String selfUserId=null;

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public float getSelfUsedCoin() {
		return selfUsedCoin;
	}

	public void setSelfUsedCoin(float selfUsedCoin) {
		this.selfUsedCoin = selfUsedCoin;
	}

	public String getSelfUserId() {
		return selfUserId;
	}

	public void setSelfUserId(String selfUserId) {
		this.selfUserId = selfUserId;
	}

    /**
     * Declared after the accessors above but serialized like every other field; null until set.
     */
    private List<Cartoon> cartoonList;

    public List<Cartoon> getCartoonList() {
        return cartoonList;
    }

    public void setCartoonList(List<Cartoon> cartoonList) {
        this.cartoonList = cartoonList;
    }

}
