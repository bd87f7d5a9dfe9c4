/*
 * Serializable wrapper for one ActivityModel list, as filled by getItemByChannelId. The list is
 * null when neither the channel nor the "all" fallback matched.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class UmengOnLineConfigItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	private List<ActivityModel> am;

	public List<ActivityModel> getAm() {
		return am;
	}

	public void setAm(List<ActivityModel> am) {
		this.am = am;
	}

}
