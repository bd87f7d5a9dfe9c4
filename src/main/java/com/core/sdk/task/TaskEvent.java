package com.core.sdk.task;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 发往TaskService(TaskService.LOCATION)的任务操作事件。
 * operatorFlags 按位组合：{@link #OP_CREATE} 创建任务，{@link #OP_START} 开始执行，
 * {@link #OP_CANCEL} 取消任务，{@link #OP_WATCH} 为该任务登记观察者。
 */
public class TaskEvent extends BaseEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Bits combine with |; for example OP_CREATE | OP_START (0x6) creates and starts the task in
     * one event.
     */
    public static final int OP_CREATE = 0x2;
    public static final int OP_START = 0x4;
    public static final int OP_CANCEL = 0x8;
    public static final int OP_WATCH = 0x10;

    private String taskId;
    private String taskName;
    private Class<? extends Task> clazz;
    private int operatorFlags;
    private int taskFlags;
    /**
     * Task.init clamps negative values to 0.
     */
    private int maxRetryCount;
    /**
     * Handed to the task as is and becomes its getParams map; values must be Serializable.
     */
    private HashMap<String, Serializable> params;
    /**
     * Transient, so a serialized copy of the event arrives without its watcher.
     */
    private transient IWatcherCallback watcher;

    public TaskEvent(Location targetLocation) {
        // from stays null here, for the sender to fill in.
        super(targetLocation);
    }

    public TaskEvent(Location fromLocation, Location targetLocation) {
        super(fromLocation, targetLocation);
    }

    public TaskEvent(Location fromLocation, Location targetLocation, Object userTag) {
        // userTag is kept as the event's data.
        super(fromLocation, targetLocation, userTag);
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public Class<? extends Task> getClazz() {
        return clazz;
    }

    public void setClazz(Class<? extends Task> clazz) {
        this.clazz = clazz;
    }

    public int getOperatorFlags() {
        return operatorFlags;
    }

    public void setOperatorFlags(int operatorFlags) {
        this.operatorFlags = operatorFlags;
    }

    public int getTaskFlags() {
        return taskFlags;
    }

    public void setTaskFlags(int taskFlags) {
        this.taskFlags = taskFlags;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public HashMap<String, Serializable> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Serializable> params) {
        this.params = params;
    }

    public IWatcherCallback getWatcher() {
        return watcher;
    }

    public void setWatcher(IWatcherCallback watcher) {
        this.watcher = watcher;
    }
}
