package com.core.sdk.task;

import com.core.sdk.core.MessageSendListener;
import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 由TaskService创建、登记和执行的任务(下载、上传等)。
 * 子类在doInBackground中完成工作，用getParams读取创建时的参数，用setProgress报告进度；
 * 状态与进度的变化由TaskService通知给观察者(IWatcherCallback)。
 *
 * @param <Result>    doInBackground的结果
 * @param <ExtraInfo> getExtraInfo给观察者的附加信息
 */
public abstract class Task<Result, ExtraInfo> implements AdapterEntity {

    protected final String tag = getClass().getSimpleName();

    /**
     * 任务状态
     */
    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
        CANCELED,
        ERROR_STOPED
    }

    /**
     * 任务进度
     */
    public static class Progress implements Serializable {
        private static final long serialVersionUID = 1L;
        private int current;
        private int total;
        private int scale;
        private String logMsg;
        private TaskType taskType;
        private String taskId;

        public int getCurrent() {
            return current;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getScale() {
            return scale;
        }

        public void setScale(int scale) {
            this.scale = scale;
        }

        public String getLogMsg() {
            return logMsg;
        }

        public void setLogMsg(String logMsg) {
            this.logMsg = logMsg;
        }

        public TaskType getTaskType() {
            return taskType;
        }

        public void setTaskType(TaskType taskType) {
            this.taskType = taskType;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }
    }

    private String id;
    private String name;
    /**
     * Starts as an empty map so getParams never returns null. init keeps the event's own map, not
     * a copy, so changes show on both sides.
     */
    private HashMap<String, Serializable> params = new HashMap<String, Serializable>();
    private volatile Status status = Status.PENDING;
    private volatile Progress progress = null;
    private MessageSendListener sender;
    private int taskFlags;
    private int maxRetryCount;
    /**
     * Null until init; until then setStatus and setProgress only store the value.
     */
    private TaskService service;

    /**
     * Called by TaskService right after the task is instantiated.
     */
    final void init(TaskService service, TaskEvent event, MessageSendListener sender) {
        this.service = service;
        this.id = event.getTaskId();
        this.name = event.getTaskName();
        if (event.getParams() != null) {
            this.params = event.getParams();
        }
        this.taskFlags = event.getTaskFlags();
        // Negative counts are clamped, for example -3 becomes 0.
        this.maxRetryCount = Math.max(0, event.getMaxRetryCount());
        this.sender = sender;
    }

    protected abstract Result doInBackground() throws Exception;

    /**
     * 任务类别，默认为下载
     */
    public TaskType getTaskType() {
        return TaskType.download;
    }

    public ExtraInfo getExtraInfo() {
        return null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public HashMap<String, Serializable> getParams() {
        return params;
    }

    public Status getStatus() {
        return status;
    }

    final void setStatus(Status status) {
        Status old = this.status;
        // Written before notifying, so observers reading getStatus see the new value. Setting the
        // current status again notifies no one.
        this.status = status;
        if (old != status && service != null) {
            service.notifyStatusChanged(this, old, status);
        }
    }

    public Progress getProgress() {
        return progress;
    }

    /**
     * 保存进度并通知观察者
     */
    protected void setProgress(Progress progress) {
        // Unlike status, every call notifies, even when the progress is unchanged.
        this.progress = progress;
        if (service != null) {
            service.notifyProgress(this, progress);
        }
    }

    /**
     * 发送事件用的发送者(创建任务时的应用默认发送者)
     */
    protected MessageSendListener getSender() {
        return sender;
    }

    public int getTaskFlags() {
        return taskFlags;
    }

    int getMaxRetryCount() {
        return maxRetryCount;
    }
}
