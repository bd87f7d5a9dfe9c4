package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

/**
 * One queue per process. Tasks run one at a time in enqueue order, on a thread that lives only
 * while tasks remain.
 */
public final class TaskQueue {

    private static TaskQueue instance  = new TaskQueue();
    /**
     * Thread that is currently processing the tasks in the queue
     */
    Thread                         workerThread = null;
    /**
     * Internally used to hold the tasks
     */
    LinkedList<Runnable>           tasks        = new LinkedList<Runnable>();

    public static TaskQueue getInstance() {
        return instance;
    }


    /**
     *
     * Adds a task to the queue. It is added at
     * the bottom and is executed last.
     *
     * If there is no thread currently processing the tasks,
     * a new thread is started.
     *
     * @param   task   The task to enqueue
     *
     */
    public synchronized final void enqueue(Runnable task) {
        // null tasks are accepted and skipped by the worker.
        tasks.add(task);
        // At most one worker at a time. The worker sets this back to null once it stops.
        if (workerThread == null) {
            workerThread = new Thread(new SerialWorker(this));
            workerThread.start();
        }
    }

}
