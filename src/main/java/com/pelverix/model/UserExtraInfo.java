/*
 * Serializable wrapper carrying one VipInfo, which stays null until setVipInfo is called.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * 用户额外信息
 */
public class UserExtraInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private VipInfo vipInfo;
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public VipInfo getVipInfo() {
		return vipInfo;
	}

	public void setVipInfo(VipInfo vipInfo) {
		this.vipInfo = vipInfo;
	}
}
