/*
 * Event carrying a Service lifecycle state from a source Location to a target Location. The
 * four-argument constructor also attaches a payload object through BaseEvent.
 */
package com.core.sdk.event;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;

/**
 * Service的生命周期发生改变时发送该消息
 */
public class ServiceStateEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    /**
     * 当前service的生命周期状态
     */
    private State state = null;

    public ServiceStateEvent(Location source, Location targetLocation, State status) {
        super(source, targetLocation);
        this.state = status;
    }

    public ServiceStateEvent(Location source, Location targetLocation, Object obj, State status) {
        super(source, targetLocation, obj);
        this.state = status;
    }

    public State getState() {
        return state;
    }

    /**
     * Only create and destroy are reported here, unlike the seven activity states.
     */
    public enum State {
        create,
        destroy
    }
}
