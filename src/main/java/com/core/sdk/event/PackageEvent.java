package com.core.sdk.event;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;

/**
 * 应用安装、删除、替换时发送该消息
 */
public class PackageEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;

    private final String packageName;
    private final State state;

    public PackageEvent(Location source, Location targetLocation, String packageName, State state) {
        // what stays 0 and data stays null; receivers tell the change apart by state and
        // packageName.
        super(source, targetLocation);
        this.packageName = packageName;
        this.state = state;
    }

    public String getPackageName() {
        return packageName;
    }

    public State getState() {
        return state;
    }

    public enum State {
        added,
        removed,
        replaced
    }
}
