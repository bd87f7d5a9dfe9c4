/*
 * Serializable holder for two gold bean amounts and a master flag, with plain accessors.
 */
package com.pelverix.model;

import java.io.Serializable;

public class GoldBeanInfo implements Serializable
{

	private static final long serialVersionUID = 1L;
	private int bean;
	private int totalBean;
	/**
	 * Exposed as isMaster and setMaster, so JavaBeans naming sees a property called master.
	 */
	private boolean isMaster;
	
	public int getBean()
	{
		return bean;
	}

	public void setBean(int bean)
	{
		this.bean = bean;
	}

	public int getTotalBean()
	{
		return totalBean;
	}

	public void setTotalBean(int totalBean)
	{
		this.totalBean = totalBean;
	}

	public boolean isMaster()
	{
		return isMaster;
	}

	public void setMaster(boolean isMaster)
	{
		this.isMaster = isMaster;
	}
}
