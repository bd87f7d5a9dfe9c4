/*
 * Serializable holder for a list of recharge items together with the time it was last updated.
 */
package com.pelverix.model;

import com.pelverix.model.recharge.RecItem;

import java.io.Serializable;
import java.util.List;

public class PayItemResult implements Serializable{

	private static final long serialVersionUID=1L;
	private List<RecItem> configs;
	/**
	 * Starts as the creation moment in milliseconds until setLastUpdateTime replaces it.
	 * Deserialization restores the stored value instead of rerunning this initializer.
	 */
	private long lastUpdateTime = System.currentTimeMillis();
	public static long getSerialVersionUID(){
		return serialVersionUID;
	}
	public List<RecItem> getConfigs(){
		return configs;
	}
	public void setConfigs(List<RecItem> configs){
		this.configs=configs;
	}
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
}
