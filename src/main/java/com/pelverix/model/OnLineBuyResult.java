/*
 * Purchase result: coin and coupon amounts plus the chapter contents returned with them.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class OnLineBuyResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both amounts are ints that default to 0 when absent.
	 */
	private int buyCoin;

	private int buyCoupon;

	/**
	 * Null until setContentlist is called; the getter returns the stored list itself.
	 */
	private List<OnLineChapterContent> contentlist;

	public List<OnLineChapterContent> getContentlist() {
		return contentlist;
	}

	public void setContentlist(List<OnLineChapterContent> contentlist) {
		this.contentlist = contentlist;
	}

	public int getBuyCoin() {
		return buyCoin;
	}

	public void setBuyCoin(int buyCoin) {
		this.buyCoin = buyCoin;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getBuyCoupon() {
		return buyCoupon;
	}

	public void setBuyCoupon(int buyCoupon) {
		this.buyCoupon = buyCoupon;
	}

}
