package com.alipay.apmobilesecuritysdk.g;

/**
 *
 *
 * Serial worker that runs the queued tasks in order in a
 * serial fashion (one after another). Able to stop itself.
 *
 */
final class c_2 implements Runnable {

    /**
     * The managing queue. Holds the tasks and is informed
     * when the work is done.
     */
    final b_2 a;

    /**
     * Takes the queue whose internal structures this worker processes
     */
    c_2(b_2 queue) {
        this.a = queue;
    }

    /**
     * Runs as long as there are tasks in the queue.
     *
     * When the queue is empty (or a task fails) it clears the queue's
     * worker thread so that the next enqueue starts a new one.
     */
    public final void run() {
        try {
            android.os.Process.setThreadPriority(0);
            while (!a.c.isEmpty()) {
                Runnable task = a.c.get(0);
                a.c.remove(0);
                if (task != null) {
                    task.run();
                }
            }
        } catch (Exception e) {
        } finally {
            a.b = null;
        }
    }
}
