package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * One voucher record as a list row, identified by id. Only showDivider is changed after it is
 * built.
 */
public class VouchersDetailInfo implements AdapterEntity, Serializable {
	private static final long serialVersionUID = 1L;

	private int coupon;
	private long addTime;
	private String source;
	private String id;
	private boolean showDivider;

	public int getCoupon() {
		return coupon;
	}

	public long getAddTime() {
		return addTime;
	}

	public String getSource() {
		return source;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * AdapterEntity: the row's identity.
	 */
	public String getId() {
		return id;
	}

	/**
	 * AdapterEntity: whether a divider is drawn under the row.
	 */
	@Override
	public boolean isShowDivider() {
		return showDivider;
	}
}
