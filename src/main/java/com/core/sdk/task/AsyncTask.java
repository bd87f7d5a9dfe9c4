package com.core.sdk.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务：doInBackground在线程池中执行，onPreExecute、onSuccess、onException、onFinally在UI线程执行。
 * 线程池按优先级取任务(setPriority，数值大的先执行)。
 */
public abstract class AsyncTask<Result> {

    /**
     * Bound to the main looper at class load, so posts from any thread run on the UI thread.
     */
    private static final Handler taskHandler = new Handler(Looper.getMainLooper());

    private static final AtomicInteger threadCount = new AtomicInteger(0);

    /**
     * Core and maximum size are equal, so the pool never grows past getCorePoolSize threads. The
     * queue is unbounded, so extra tasks wait instead of being rejected. PriorityBlockingQueue
     * needs its elements to be comparable to each other, which is why only FutureTaskPriority is
     * passed in.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            TaskService.getCorePoolSize(), TaskService.getCorePoolSize(), 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "async-task-" + threadCount.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });

    private volatile FutureTaskPriority<Result> future = null;
    private volatile boolean finished = false;
    /**
     * Never reset: run each instance once, since a second execute would run doInBackground but
     * deliver no callbacks.
     */
    private final java.util.concurrent.atomic.AtomicBoolean delivered = new java.util.concurrent.atomic.AtomicBoolean(false);
    private int priority = 0;

    /**
     * 主线程的Handler
     */
    public static Handler getTaskHandler() {
        return taskHandler;
    }

    public void setPriority(int priority) {
        this.priority = priority;
        if (future != null) {
            future.setPriority(priority);
        }
    }

    protected abstract Result doInBackground() throws Exception;

    protected void onPreExecute() {
    }

    protected void onSuccess(Result result) {
    }

    protected void onException(Exception e) {
    }

    protected void onFinally() {
    }

    /**
     * onPreExecute runs first (at once when called on the UI thread, else posted), then
     * doInBackground is queued on the pool. Its result or exception is posted back to the UI
     * thread, followed by onFinally. A cancelled task gets neither onSuccess nor onException, only
     * onFinally.
     */
    public final void execute() {
        // start always runs on the UI thread, whichever thread calls execute.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start();
        } else {
            taskHandler.post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }
    }

    private void start() {
        try {
            onPreExecute();
        } catch (Exception e) {
            // A failing onPreExecute skips doInBackground; onException and onFinally still run.
            deliverResult(null, e);
            return;
        }
        FutureTaskPriority<Result> f = new FutureTaskPriority<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                Result result = null;
                Exception error = null;
                try {
                    result = doInBackground();
                } catch (Exception e) {
                    error = e;
                }
                // Delivery happens inside the callable, so the worker thread posts the outcome
                // itself.
                deliverResult(result, error);
                return result;
            }
        });
        f.setPriority(priority);
        future = f;
        executor.execute(f);
    }

    private void deliverResult(final Result result, final Exception error) {
        // Only the first delivery counts: a cancel racing with the end of doInBackground must not
        // call onFinally twice.
        if (!delivered.compareAndSet(false, true)) {
            return;
        }
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A cancelled task's result or error is discarded; only onFinally runs.
                    if (!isCancelled()) {
                        if (error != null) {
                            onException(error);
                        } else {
                            onSuccess(result);
                        }
                    }
                } finally {
                    // Set before onFinally, so isCanCancel already returns false inside it.
                    finished = true;
                    onFinally();
                }
            }
        });
    }

    private boolean isCancelled() {
        FutureTaskPriority<Result> f = future;
        return f != null && f.isCancelled();
    }

    /**
     * 尚未执行完成、也未取消的任务可以取消
     */
    public boolean isCanCancel() {
        FutureTaskPriority<Result> f = future;
        return f != null && !finished && !f.isDone();
    }

    /**
     * Returns false before start has run, including while execute's post is pending, and the task
     * then runs anyway.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        FutureTaskPriority<Result> f = future;
        if (f == null) {
            return false;
        }
        boolean cancelled = f.cancel(mayInterruptIfRunning);
        if (cancelled) {
            // Cancelled while still queued the callable never runs, so onFinally is posted here; a
            // running one posts it itself and the second delivery is dropped.
            deliverResult(null, null);
        }
        return cancelled;
    }
}
