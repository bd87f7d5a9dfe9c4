/*
 * Holds a voucher's coupon value, end date and add time in milliseconds, plus a status. canUse and
 * isOver treat the voucher as valid through the end of its last day.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

public class VouchersInfo implements AdapterEntity, Serializable {
	/**
	 * Equals 86,399,999 ms, one millisecond short of a day. If endDate is a day's start, endDate
	 * plus this value is that day's last millisecond.
	 */
	final long oneDayMillions=24*60*60*1000-1;
	private int coupon;
	private long endDate;
	private long addTime;
	private int status;
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	private static final long serialVersionUID = 1L;

	public VouchersInfo() {
		super();
	}

	public VouchersInfo(int coupon, long endDate,long addTime,int status) {
		super();
		this.coupon = coupon;
		this.endDate = endDate;
		this.addTime=addTime;
		this.status=status;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public int getCoupon() {
		return coupon;
	}

	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	public boolean canUse(long currentMillons){
		// Requires both a time before the end of the last day and a coupon above 0. At exactly
		// endDate + oneDayMillions, canUse and isOver both return false.
		return endDate+oneDayMillions>currentMillons && coupon>0;
	}

	public boolean isOver(long currentMillons){
		return endDate+oneDayMillions<currentMillons;
	}
	
}
