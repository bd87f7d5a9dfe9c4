/*
 * Serializable coupon holding an integer amount and an end date as a long, both read and written
 * through plain accessors with no checks.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 返回用户的优惠券信息
 */

public class Coupon implements Serializable {
	
	private static final long serialVersionUID = 1L;

	// 优惠券金额
	private int coupon;
	
	private long endDate;

	public int getCoupon() {
		return coupon;
	}

	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

}
