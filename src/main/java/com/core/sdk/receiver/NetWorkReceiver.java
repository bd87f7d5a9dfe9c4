/*
 * On every broadcast, reads availability and connection type from the injected NetworkUtil and
 * sends one NetWorkEvent to Location.any.
 */
package com.core.sdk.receiver;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.BaseReceiver;
import com.core.sdk.core.Location;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.utils.NetworkUtil;
import com.google.inject.Inject;

public class NetWorkReceiver extends BaseReceiver {

	public NetWorkReceiver() {
		super();
	}
	
	/**
	 * Must be injected before doReceive runs, because it is used without a null check.
	 */
	@Inject
	NetworkUtil networkUtil;

	@Override
	protected void doReceive(Context context, Intent intent) {
		boolean available = networkUtil.isAvailable(context);
		NetWorkEvent.NetWorkType nwt = NetWorkEvent.NetWorkType.gprs;
		// Wifi is tested first, so it wins if both checks report true; each branch overwrites the
		// gprs default.
		if(networkUtil.isWifi(context)){
			nwt = NetWorkEvent.NetWorkType.wifi;
		}else if(networkUtil.isGPRS(context)){
			nwt = NetWorkEvent.NetWorkType.gprs;
		}else{
			nwt = NetWorkEvent.NetWorkType.other;
		}
		NetWorkEvent event = new NetWorkEvent(Location.any, available, nwt);
		this.sendEvent(event);
	}
}
