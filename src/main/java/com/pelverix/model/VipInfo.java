package com.pelverix.model;

import java.io.Serializable;

/**
 * 用户VIP资料模型
 */
public class VipInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String userID;
	
	/**
	 * vipStartTime
	 */
	private long vipStartTime;

	/**
	 * vipEndTime
	 */
	private long vipEndTime;

	/**
	 * timeNow
	 */
	private long timeNow;

	/**
	 * 金币数量
	 */
	private long gold;
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	
	/**
	 * @return the gold
	 */
	public long getGold() {
		return gold;
	}

	/**
	 * @param gold the gold to set
	 */
	public void setGold(long gold) {
		this.gold = gold;
	}

	/**
	 * @return the timeNow
	 */
	public long getTimeNow() {
		return timeNow;
	}

	/**
	 * @param timeNow the timeNow to set
	 */
	public void setTimeNow(long timeNow) {
		this.timeNow = timeNow;
	}

	/**
	 * @return the vipStartTime
	 */
	public long getVipStartTime() {
		return vipStartTime;
	}

	/**
	 * @param vipStartTime the vipStartTime to set
	 */
	public void setVipStartTime(long vipStartTime) {
		this.vipStartTime = vipStartTime;
	}

	/**
	 * @return the vipEndTime
	 */
	public long getVipEndTime() {
		return vipEndTime;
	}

	/**
	 * @param vipEndTime the vipEndTime to set
	 */
	public void setVipEndTime(long vipEndTime) {
		this.vipEndTime = vipEndTime;
	}

		
	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * 最后一次更新时间
	 */
	private long lastUpdateTime;

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}


	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	

	/**
	 * 获取VIP剩余天数
	 * @return
	 */
	public long getVipFreeTime() {
		long vipFreeTime=0;
		long vipEndTime=getVipEndTime();
		if(vipEndTime>0&&getVipStartTime()>0){
			long vipTimeNow=getVipTimeNow();
			if(vipEndTime>=vipTimeNow){
				long milsSecond=vipEndTime-vipTimeNow;
				vipFreeTime=milsSecond/(24*60*60*1000);
				long other_mils=milsSecond%(24*60*60*1000);
				if(other_mils>0)
					vipFreeTime+=1;
			}
		}
		return vipFreeTime;
	}
	
	/***
	 * 获取VIP当前时间戳
	 * @return
	 */
	private long getVipTimeNow() {
		long time_now=System.currentTimeMillis();
		if(time_now<timeNow){
			time_now=timeNow;
		}
		return time_now;
	}
}
