/*
 * Records how many shares happened on one day, stored as a yyyyMMdd date string plus a count. Both
 * checks format the current time the same way and compare it with the stored date, so a record
 * from an earlier day counts as zero and as not finished.
 */
package com.pelverix.model;

import com.core.sdk.utils.DateUtil;
import com.pelverix.util.AppPreferences;

import java.io.Serializable;

/**
 * 分享信息
 * <P>Function: 
 */
public class ShareInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/** 分享时间*/
	private String shareDate;
	
	/** 分享次数*/
	private int shareCount;
	
	public ShareInfo(String shareDate, int shareCount) {
		super();
		this.shareDate = shareDate;
		this.shareCount = shareCount;
	}

	public ShareInfo() {
		super();
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getShareDate() {
		return shareDate;
	}
	
	public void setShareDate(String shareDate) {
		this.shareDate = shareDate;
	}
	
	public int getShareCount() {
		return shareCount;
	}
	
	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}
	
	/**
	 * True only when the stored date is today and the count has reached the maximum from
	 * AppPreferences. With a maximum of 3, today's date and a count of 3 this gives true; a count
	 * of 5 dated yesterday, or a null date, gives false.
	 */
	public boolean isFinishedByTask(){
		String today=DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
		if(today.equals(getShareDate())){
			return getShareCount()>=AppPreferences.getUmengConfig().getMaxShareCount();
		}
		return false;
	}
	
	/**
	 * A stale or null date yields 0 rather than the stored count; a record dated yesterday with
	 * count 4 returns 0.
	 */
	public int getShareCountForToday(){
		String today=DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
		if(!today.equals(getShareDate())){
			return 0;
		}
		return getShareCount();
	}
	
}
