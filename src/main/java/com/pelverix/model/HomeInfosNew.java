/*
 * Serializable holder pairing a list of HomeInfosItem entries with a long creation time. The two
 * values are set and read independently, and nothing here links them or checks their order.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class HomeInfosNew implements Serializable{

	private static final long serialVersionUID = 1L;

	private List<HomeInfosItem> returnJSON;//返回数据
	private long createTime;//创建时间

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public List<HomeInfosItem> getReturnJSON() {
		return returnJSON;
	}

	public void setReturnJSON(List<HomeInfosItem> returnJSON) {
		this.returnJSON = returnJSON;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	
}
