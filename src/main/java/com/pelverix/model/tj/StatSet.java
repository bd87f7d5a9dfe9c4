/*
 * Bundles one StatBase with a list of StatRecord objects for a single report; the caller sets both
 * references directly.
 */
package com.pelverix.model.tj;

import java.io.Serializable;
import java.util.List;

/**
 *  上报数据对象
 * 
 */
public class StatSet implements Serializable{

	private static final long serialVersionUID=1L;
	
	private StatBase base;
	
	private List<StatRecord> records;

	/**
	 * 获取基本信息
	 */
	public StatBase getBase() {
		return base;
	}

	/**
	 * 设置基本信息
	 */
	public void setBase(StatBase base) {
		this.base = base;
	}

	/**
	 * 获取记录集
	 */
	public List<StatRecord> getRecords() {
		return records;
	}

	/**
	 * 设置记录集合
	 */
	public void setRecords(List<StatRecord> records) {
		this.records = records;
	}
	
}
