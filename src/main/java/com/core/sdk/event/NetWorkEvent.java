/*
 * Event reporting whether the network is available and what kind of connection it is. Unlike the
 * lifecycle events, it is built with a single Location, and both values are fixed at construction.
 */
package com.core.sdk.event;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;

/**
 * 网络状态变更的事件 
 * 如：网络连接--断开--重连 
 */
public class NetWorkEvent extends BaseEvent
{

	private static final long serialVersionUID = 1L;

	boolean available = false;
	
	NetWorkType netWorkType = null;

	public NetWorkEvent(Location locale, boolean available,
			NetWorkType netWorkType)
	{
		super(locale);
		this.available = available;
		this.netWorkType = netWorkType;
	}

	public boolean isAvailable()
	{
		return available;
	}

	public NetWorkType getNetWorkType()
	{
		return netWorkType;
	}

	public enum NetWorkType
	{
		gprs, wifi, other
	}

}
