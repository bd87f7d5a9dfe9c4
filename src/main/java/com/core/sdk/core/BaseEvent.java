package com.core.sdk.core;

import java.io.Serializable;
import java.util.Map;

/**
 * 事件：从来源(from)发往目标(target)，目标为Location.any时发给所有已注册的模块
 */
public class BaseEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until sent: BaseFragment and BaseService fill it in only when it is still null, so a
     * from set here is kept.
     */
    private Location from = null;
    private Location target = null;
    /**
     * Stays 0 for the constructors that take no what.
     */
    private int what = 0;
    private Object data = null;
    /**
     * Null unless setExtra is called, so readers must check for null.
     */
    private Map<String, String> extra = null;

    /**
     * Only the target is given; the sender fills in from when it sends.
     */
    public BaseEvent(Location target) {
        this.target = target;
    }

    public BaseEvent(Location target, int what) {
        this.target = target;
        this.what = what;
    }

    /**
     * The target given as a class name, as from findLocation(Class).getUri().
     */
    public BaseEvent(String target, int what) {
        this(Location.valueOf(target), what);
    }

    public BaseEvent(Location from, Location target) {
        this.from = from;
        this.target = target;
    }

    public BaseEvent(Location from, Location target, Object data) {
        this(from, target);
        this.data = data;
    }

    public Location getFrom() {
        return from;
    }

    public void setFrom(Location from) {
        this.from = from;
    }

    public Location getTarget() {
        return target;
    }

    public void setTarget(Location target) {
        this.target = target;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }
}
