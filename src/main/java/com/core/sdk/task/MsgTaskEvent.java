/*
 * A TaskEvent carrying an int message code that getWhat returns. Only the (Location, int)
 * constructor sets this code; the other two leave it at 0.
 */
package com.core.sdk.task;

import com.core.sdk.core.Location;

public class MsgTaskEvent extends TaskEvent {

	private static final long serialVersionUID = 1L;
	private int what;

	public MsgTaskEvent(Location fromLocation, Location targetLocation,
			Object userTag) {
		super(fromLocation, targetLocation, userTag);
	}

	public MsgTaskEvent(Location fromLocation, Location targetLocation) {
		super(fromLocation, targetLocation);
	}
	
	public MsgTaskEvent(Location fromLocation,int what){
		super(fromLocation);
		this.what = what;
	}

	@Override
	public int getWhat() {
		return what;
	}


}
