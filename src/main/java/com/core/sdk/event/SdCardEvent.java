/*
 * Event telling a target Location that the SD card was mounted or unmounted. Receivers read which
 * one through getState, which returns the value given to the constructor.
 */
package com.core.sdk.event;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;

/**
 * Description: SD卡状态变化时发送该消息
 */
public class SdCardEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;

    boolean mounted;

    SdCardState state;

    public SdCardEvent(Location source, Location targetLocation, SdCardState state) {
        super(source, targetLocation);
        this.state = state;
    }

    public SdCardState getState() {
        return state;
    }

    public enum SdCardState {
        mounted,
        unmounted
    }
}
