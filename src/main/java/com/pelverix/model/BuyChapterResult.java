package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A bought chapter: content and imgs carry it as text and as pages, and buyCoupon and buyCoin are
 * the amounts in coupons and coins.
 */
public class BuyChapterResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private String chapterId;
	private String content;
	private List<Cartoon> imgs;
	private int buyCoupon;
	private int buyCoin;

	public String getChapterId() {
		return chapterId;
	}

	public String getContent() {
		return content;
	}

	public List<Cartoon> getImgs() {
		return imgs;
	}

	public int getBuyCoupon() {
		return buyCoupon;
	}

	public int getBuyCoin() {
		return buyCoin;
	}
}
