package com.core.sdk.task;

/**
 * 任务类别，TaskService按类别分别登记任务
 */
public enum TaskType {
    /**
     * This order is the order findTask searches the types in.
     */
    download,
    upload
}
