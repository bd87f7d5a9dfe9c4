/*
 * Turns system broadcasts into events sent from this receiver's location to Location.any. Media
 * mount, eject and removal become SdCardEvent values, and package add, remove and replace become
 * PackageEvent values carrying the package name. Any other action sends nothing.
 */
package com.core.sdk.receiver;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseReceiver;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.event.PackageEvent;
import com.core.sdk.event.SdCardEvent;

public class EnviromentReceiver extends BaseReceiver {

	private final String tag = this.getClass().getSimpleName();
	
	public EnviromentReceiver() {
		super();
	}

	@Override
	protected void doReceive(Context context, Intent intent) {

		String action = intent.getAction();

		BaseEvent event = null;
		final Location fromLocation = getLocation();
		// The action must be non-null, since equals is called on it directly.
		if (action.equals(Intent.ACTION_MEDIA_MOUNTED)){    
			event = new SdCardEvent(fromLocation, Location.any, SdCardEvent.SdCardState.mounted);
		}else if (action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_REMOVED)){
			event = new SdCardEvent(fromLocation, Location.any, SdCardEvent.SdCardState.unmounted);
		}else if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
			// The package name is taken after the first colon of the data string, so
			// "package:com.x" gives index 8 and "com.x". Without a colon, index 0 keeps the whole
			// string.
			int idx = intent.getDataString().indexOf(":")+1;
			String packageName = intent.getDataString().substring(idx).trim();
			LogUtil.d(tag, "有应用被添加 :"+packageName);
			event = new PackageEvent(fromLocation,Location.any, packageName,PackageEvent.State.added);
			
		}else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
			int idx = intent.getDataString().indexOf(":")+1;
			String packageName = intent.getDataString().substring(idx).trim();
			LogUtil.d(tag, "有应用被删除 : "+packageName);
			event = new PackageEvent(fromLocation,Location.any, packageName,PackageEvent.State.removed);
		}else if(Intent.ACTION_PACKAGE_REPLACED.equals(action)){
			int idx = intent.getDataString().indexOf(":")+1;
			String packageName = intent.getDataString().substring(idx).trim();
			LogUtil.d(tag, "有应用被替换 :"+packageName);
			event = new PackageEvent(fromLocation,Location.any, packageName,PackageEvent.State.replaced);
		}
		if(event != null){
			this.sendEvent(event);
		}
	}
}
