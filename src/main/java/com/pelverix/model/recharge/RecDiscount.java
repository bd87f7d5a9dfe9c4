package com.pelverix.model.recharge;

import java.io.Serializable;

/**
 * A recharge discount. Only discount has a setter, so its amount can be changed while valid,
 * expire and both descriptions stay as filled.
 */
public class RecDiscount implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean valid;
	private int discount;
	private String expire;
	private String descV1;
	private String descV2;

	public boolean isValid() {
		return valid;
	}

	public int getDiscount() {
		return discount;
	}

	public String getExpire() {
		return expire;
	}

	public String getDescV1() {
		return descV1;
	}

	public String getDescV2() {
		return descV2;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}
}
