/*
 * Event carrying an Activity lifecycle state from a source Location to a target Location. The
 * second constructor also attaches a payload object through BaseEvent. Receivers read the state
 * with getState, which returns whatever the constructor got.
 */
package com.core.sdk.event;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;

/**
 * Activity的生命周期发生改变时发送该消息
 */
public class ActivityStateEvent extends BaseEvent {
	private static final long serialVersionUID = 1L;
	/**
	 * 当前activity的生命周期状态
	 */
	private State state = null;

	public ActivityStateEvent(Location source, Location targetLocation,
			State status) {
		super(source, targetLocation);
		this.state = status;
	}

	public ActivityStateEvent(Location source, Location targetLocation,
			Object obj, State status) {
		super(source, targetLocation, obj);
		this.state = status;
	}

	public State getState() {
		return state;
	}

	public enum State {
		create,
		start,
		stop,
		destroy,
		restart,
		pause,
		resume
	}
}
