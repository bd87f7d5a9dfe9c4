package com.pelverix.model;

import java.io.Serializable;

/**
 * There are no setters, so coin and coupon keep their defaults (null, 0) unless filled
 * reflectively.
 */
public class UserPart1 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String coin;
	private int coupon;

	public String getCoin() {
		return coin;
	}

	public int getCoupon() {
		return coupon;
	}
}
