package com.pelverix.work;

/**
 * One job of the WorkerQueue, such as a pop-up: run() starts it on the UI thread, and it calls
 * onComplete() when done (e.g. the pop-up was closed) so the next job of the queue can start.
 */
public abstract class Worker implements Runnable {

    private boolean completed;

    /**
     * Only the first call is passed to the queue, so repeated calls never start a second next job.
     */
    public void onComplete() {
        if (completed) {
            return;
        }
        completed = true;
        WorkerQueue.getInstance().onWorkerComplete(this);
    }
}
