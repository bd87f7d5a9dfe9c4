/*
 * Serializable config holding a version id, a last update time and a map from channel ids to
 * ActivityModel lists. getItemByChannelId picks the list for a channel, falls back to the "all"
 * entry, and wraps the result in a UmengOnLineConfigItem.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class UmengOnLineConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	private String versionId;

	/**
	 * Starts empty, but setActivityMap may replace it with null, which getItemByChannelId
	 * tolerates.
	 */
	private HashMap<String, List<ActivityModel>> activityMap = new HashMap<>();

	private long lastUpdateTime = 0;

	/**
	 * Fallback key used when a channel has no list of its own.
	 */
	private static final String ALL = "all";

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public HashMap<String, List<ActivityModel>> getActivityMap() {
		return activityMap;
	}

	public void setActivityMap(HashMap<String, List<ActivityModel>> activityMap) {
		this.activityMap = activityMap;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * Always returns a new item. Example: with keys "all" and "c2", "c1" gets the "all" list. A
	 * key mapped to null also falls back to "all". With neither key present, or a null map, the
	 * item's list is null.
	 */
	public UmengOnLineConfigItem getItemByChannelId(String channelId) {
		UmengOnLineConfigItem item = new UmengOnLineConfigItem();

		List<ActivityModel> list = null;

		if (activityMap != null) {
			if (activityMap.containsKey(channelId)) {
				list = activityMap.get(channelId);
			}
			if (list == null && activityMap.containsKey(ALL)) {
				list = activityMap.get(ALL);
			}
		}
		item.setAm(list);
		return item;
	}
}
