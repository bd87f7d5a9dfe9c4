/*
 * Serializable holder for one reward, giving a coupon count and a bean count. The no-argument
 * constructor leaves both at 0.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 福利中心获奖实体
 */
public class WelfareRewardInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int coupon;
	private int bean;
	
	public WelfareRewardInfo() {
		super();
	}
	
	/**
	 * 
	 * @param coupon   获得优惠券
	 * @param bean
	 */
	public WelfareRewardInfo(int coupon, int bean) {
		super();
		this.coupon = coupon;
		this.bean = bean;
	}

	public int getCoupon() {
		return coupon;
	}
	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}
	public int getBean() {
		return bean;
	}
	public void setBean(int bean) {
		this.bean = bean;
	}
}
