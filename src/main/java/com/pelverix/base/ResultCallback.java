package com.pelverix.base;

/**
 * Receives a task's result stages from BaseTask (see BaseTask.setTaskResultTempHandler): onStart
 * before the work, onResult and onSuccess with the result or onError with the failure, then
 * onComplete and onFinish. Implementors override the stages they need.
 */
public interface ResultCallback<T> {

    default void onStart() throws Exception {
    }

    default void onResult(T result) throws Exception {
    }

    default void onSuccess(T result) throws Exception {
    }

    /**
     * Only unchecked exceptions may leave onError. It runs on the UI thread after the task's
     * onException.
     */
    default void onError(Exception e) throws RuntimeException {
    }

    /**
     * onComplete then onFinish follow every run, on success or failure, even when onFinally
     * throws.
     */
    default void onComplete() {
    }

    default void onFinish() {
    }
}
