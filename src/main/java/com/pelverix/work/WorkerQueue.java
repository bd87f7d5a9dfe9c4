package com.pelverix.work;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Runs Workers one after another on the UI thread, so pop-ups (guides, campaigns, update notes) do
 * not show on top of each other: the next worker starts when the current one calls onComplete().
 */
public class WorkerQueue {

    private static final WorkerQueue INSTANCE = new WorkerQueue();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final LinkedList<Worker> pending = new LinkedList<Worker>();

    private Worker current;

    public static WorkerQueue getInstance() {
        return INSTANCE;
    }

    public synchronized void enqueue(Worker worker) {
        // A worker that is already running or waiting is not added twice.
        if (worker == null || worker == current || pending.contains(worker)) {
            return;
        }
        pending.add(worker);
        if (current == null) {
            next();
        }
    }

    synchronized void onWorkerComplete(Worker worker) {
        if (worker == current) {
            current = null;
            next();
        } else {
            // A worker that completes before it started is just dropped from the waiting list.
            pending.remove(worker);
        }
    }

    /**
     * Called with the lock held. Takes the next worker, or leaves current null when nothing waits.
     */
    private void next() {
        current = pending.poll();
        if (current == null) {
            return;
        }
        final Worker worker = current;
        // run() is posted to the main looper, so workers start on the UI thread even when enqueued
        // from another thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    worker.run();
                } catch (Exception e) {
                    // a worker whose screen is gone ends here, the queue goes on
                    e.printStackTrace();
                    worker.onComplete();
                }
            }
        });
    }
}
