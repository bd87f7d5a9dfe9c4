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
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            while (true) {
                Runnable task;
                // Checked and cleared under the queue's lock, which enqueue holds, so a task
                // enqueued meanwhile is either taken here or finds no worker and starts one.
                synchronized (queue) {
                    if (queue.tasks.isEmpty()) {
                        queue.workerThread = null;
                        return;
                    }
                    task = queue.tasks.remove(0);
                }
                if (task != null) {
                    task.run();
                }
            }
        } catch (Exception e) {
        } finally {
            synchronized (queue) {
                if (queue.workerThread == Thread.currentThread()) {
                    queue.workerThread = null;
                }
            }
        }
    }
}
