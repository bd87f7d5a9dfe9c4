/*
 * Receives a task's result in onSuccess or its failure in onError, with onFinish as a separate
 * hook.
 */
package com.pelverix.task;

public interface TaskCallback<T> {

	public void onSuccess(T t) throws Exception;

	public void onError(Exception e) throws RuntimeException;

	public void onFinish() throws RuntimeException;
	
}
