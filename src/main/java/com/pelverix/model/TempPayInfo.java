/*
 * Serializable holder of a pay number, a buy count and a float discount. It only stores and
 * returns them; nothing here computes one value from another.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 订购支付相关
 */

public class TempPayInfo implements Serializable {

	/**
	 * A fixed id keeps earlier serialized copies loadable; new fields then load with default
	 * values.
	 */
	private static final long serialVersionUID = 1L;
	
	private int payNum;
	
	private int buyCount;
	
	//折扣
	private float discount;

	public int getPayNum() {
		return payNum;
	}

	public void setPayNum(int payNum) {
		this.payNum = payNum;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(int buyCount) {
		this.buyCount = buyCount;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}
	
	
}
