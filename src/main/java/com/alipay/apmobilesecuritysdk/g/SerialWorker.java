package com.alipay.apmobilesecuritysdk.g;

/**
 *
 *
 * Serial worker that runs the queued tasks in order in a
 * serial fashion (one after another). Able to stop itself.
 *
 */
final class SerialWorker implements Runnable {

    /**
     * The managing queue. Holds the tasks and is informed
     * when the work is done.
     */
    final TaskQueue queue;

    /**
     * Takes the queue whose internal structures this worker processes
     */
    SerialWorker(TaskQueue queue) {
        this.queue = queue;
    }

    /**
     * Runs as long as there are tasks in the queue.
     *
     * When the queue is empty (or a task fails) it clears the queue's
     * worker thread so that the next enqueue starts a new one.
     */
    public final void run() {
        try {
            // Sets the worker to default priority, whatever the thread that enqueued the first
            // task ran at.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            while (!queue.tasks.isEmpty()) {
                Runnable task = queue.tasks.get(0);
                // Removed before running, so a task that throws is not run again.
                queue.tasks.remove(0);
                if (task != null) {
                    task.run();
                }
            }
        } catch (Exception e) {
        } finally {
            // Clearing lets the next enqueue start a new thread. After a task throws, the
            // remaining tasks stay queued until that happens.
            queue.workerThread = null;
        }
    }
}
