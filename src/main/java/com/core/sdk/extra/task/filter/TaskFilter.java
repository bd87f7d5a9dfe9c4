/*
 * Hooks a task filter gets before running, on result, on progress and on failure.
 */
package com.core.sdk.extra.task.filter;

public interface TaskFilter<Result , Progress>{
	public void onPreExecute();
	public void onSuccess(Result result);
	public void onRunning(Progress progress);
	public void onException(Exception e);
}
