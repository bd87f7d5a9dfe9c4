/*
 * Callback for a watcher that states which tasks it follows (type, task type, id list, disabled
 * flag) and gets lifecycle events per task id.
 */
package com.core.sdk.task;

import java.util.List;

public interface IWatcherCallback<Result> {
	int getType();
	TaskType getTaskType();
	List<String> getTaskIdList();
	boolean isDisabled();
	void onCreated(Task task);
	void onProgressUpdate(String taskId,Task.Progress progress);
	void onSuccess(String taskId,Result result);
	void onError(String taskId,Throwable throwable);
	void onStatusChanged(String taskId,Task task,Task.Status oldStatus, Task.Status status);
	void onCanceled(String taskId);
}
