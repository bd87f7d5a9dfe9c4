package com.core.sdk.task;

import android.os.Message;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageHandListener;
import com.core.sdk.core.MessageSendListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务服务：接收发往{@link #LOCATION}的TaskEvent，创建、执行、取消任务，按类别登记执行中的任务，
 * 并把任务的创建、状态、进度、结果通知给观察者(IWatcherCallback)。回调在任务线程上执行。
 * <p>
 * 观察者有两种来源：TaskEvent带OP_WATCH时登记给该任务的观察者；addWatcher登记的全局观察者，
 * 它收到与其getTaskType相同类别的任务的通知，getType()为1时只收到其任务id列表(getTaskIdList及addWatcher传入的id)中的任务，
 * 为2时收到该类别的所有任务。isDisabled()为true的观察者不再收到通知。
 */
public class TaskService implements MessageHandListener {

    private static final String TAG = "TaskService";

    public static final Location LOCATION = new Location(TaskService.class.getName());

    public static final int WATCH_TASK_IDS = 1;
    public static final int WATCH_TASK_TYPE = 2;

    /**
     * Per-type maps of registered tasks. The synchronized outer map only guards the get-or-create
     * in getPollTaskMap; each inner map is concurrent, so it is read and written without that
     * lock.
     */
    private static final Map<TaskType, ConcurrentHashMap<String, Task>> pollTaskMap =
            Collections.synchronizedMap(new EnumMap<TaskType, ConcurrentHashMap<String, Task>>(TaskType.class));

    /**
     * Copy-on-write, so findWatchers can iterate on task threads while addWatcher and
     * removeWatcher change the list from other threads.
     */
    private static final List<WatcherEntry> watchers = new CopyOnWriteArrayList<WatcherEntry>();

    /**
     * Watchers added through OP_WATCH, keyed by task id. The entry is dropped when the task ends
     * (finally in runTask) or is canceled before it runs.
     */
    private static final Map<String, List<IWatcherCallback>> taskWatchers =
            new ConcurrentHashMap<String, List<IWatcherCallback>>();

    /**
     * One future per submitted task id. While an entry exists, OP_START will not submit the same
     * id again.
     */
    private static final Map<String, FutureTaskPriority<Object>> futures =
            new ConcurrentHashMap<String, FutureTaskPriority<Object>>();

    private static final AtomicInteger threadCount = new AtomicInteger(0);

    /**
     * Volatile so the double-checked locking in getExecutor never hands out a partly built pool.
     */
    private static volatile ThreadPoolExecutor executor = null;

    private static final class WatcherEntry {
        final IWatcherCallback watcher;
        final List<String> taskIds;

        WatcherEntry(IWatcherCallback watcher, List<String> taskIds) {
            this.watcher = watcher;
            this.taskIds = taskIds;
        }
    }

    public TaskService() {
    }

    /**
     * 线程池核心线程数：CPU核数，最少2，最多4
     */
    public static int getCorePoolSize() {
        int cpu = Runtime.getRuntime().availableProcessors();
        // For example, 8 cores give 4 threads and 1 core gives 2.
        return Math.max(2, Math.min(4, cpu));
    }

    private static ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            synchronized (TaskService.class) {
                if (executor == null) {
                    // Core and maximum sizes are equal, and an unbounded queue never starts extra
                    // threads anyway. The queue has no comparator, so queued items are ordered by
                    // their own compareTo.
                    executor = new ThreadPoolExecutor(getCorePoolSize(), getCorePoolSize(), 30,
                            TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "task-service-" + threadCount.incrementAndGet());
                            // Daemon threads do not keep the process alive once other threads end.
                            t.setDaemon(true);
                            return t;
                        }
                    });
                }
            }
        }
        return executor;
    }

    /**
     * 登记全局观察者；taskIds为它额外关注的任务id
     *
     * @param owner 观察者所在的模块
     */
    public static void addWatcher(MessageSendListener owner, IWatcherCallback watcher, String... taskIds) {
        if (watcher == null) {
            return;
        }
        // Removing first makes a second addWatcher replace the entry instead of adding a
        // duplicate. It also drops the watcher from every per-task list.
        removeWatcher(watcher);
        List<String> ids = new CopyOnWriteArrayList<String>();
        if (taskIds != null) {
            ids.addAll(Arrays.asList(taskIds));
        }
        watchers.add(new WatcherEntry(watcher, ids));
        LogUtil.d(TAG, "addWatcher " + watcher.getClass().getName() + " from "
                + (owner == null ? null : owner.getClass().getName()));
    }

    /**
     * 移除观察者(全局的和登记在各任务上的)
     */
    public static void removeWatcher(IWatcherCallback watcher) {
        if (watcher == null) {
            return;
        }
        // Removing inside this loop is allowed because the copy-on-write iterator walks a
        // snapshot.
        for (WatcherEntry entry : watchers) {
            if (entry.watcher == watcher) {
                watchers.remove(entry);
            }
        }
        for (List<IWatcherCallback> list : taskWatchers.values()) {
            list.remove(watcher);
        }
    }

    /**
     * 某类别下登记中的任务(等待或执行中)，以任务id为键
     */
    public static ConcurrentHashMap<String, Task> getPollTaskMap(TaskType type) {
        // Locked so two threads asking for a type that has no map yet end up with the same map.
        synchronized (pollTaskMap) {
            ConcurrentHashMap<String, Task> map = pollTaskMap.get(type);
            if (map == null) {
                map = new ConcurrentHashMap<String, Task>();
                pollTaskMap.put(type, map);
            }
            return map;
        }
    }

    public static boolean isExistsFromPollTaskMap(String taskId) {
        return findTask(taskId) != null;
    }

    private static Task findTask(String taskId) {
        if (taskId == null) {
            return null;
        }
        // Types are searched in enum order; if the same id is in both, the download one is found.
        for (TaskType type : TaskType.values()) {
            Task task = getPollTaskMap(type).get(taskId);
            if (task != null) {
                return task;
            }
        }
        return null;
    }

    @Override
    public void executeEvent(BaseEvent event) {
        if (event instanceof TaskEvent) {
            handleTaskEvent((TaskEvent) event);
        }
    }

    @Override
    public void executeMessage(Message msg) {
    }

    void handleTaskEvent(TaskEvent event) {
        String taskId = event.getTaskId();
        if (taskId == null) {
            return;
        }
        int flags = event.getOperatorFlags();
        // Cancel runs before create and start. A task that is not running is unregistered here, so
        // OP_CREATE in the same event makes a fresh task. A running one stays registered as
        // CANCELED, and OP_START skips it because it is not PENDING.
        if ((flags & TaskEvent.OP_CANCEL) != 0) {
            cancelTask(taskId);
        }
        if ((flags & TaskEvent.OP_WATCH) != 0 && event.getWatcher() != null) {
            // The watcher is registered before creation so that it also receives onCreated.
            List<IWatcherCallback> list = taskWatchers.get(taskId);
            if (list == null) {
                list = new CopyOnWriteArrayList<IWatcherCallback>();
                taskWatchers.put(taskId, list);
            }
            if (!list.contains(event.getWatcher())) {
                list.add(event.getWatcher());
            }
        }
        Task task = findTask(taskId);
        // Creation happens only when no task with this id exists in any type. The class needs a
        // public no-argument constructor for newInstance.
        if ((flags & TaskEvent.OP_CREATE) != 0 && task == null && event.getClazz() != null) {
            try {
                task = event.getClazz().newInstance();
            } catch (Exception e) {
                LogUtil.e(TAG, "can't create task " + event.getClazz().getName(), e);
                return;
            }
            task.init(this, event, BaseApplication.getDefaultMessageSender());
            getPollTaskMap(task.getTaskType()).put(taskId, task);
            for (IWatcherCallback watcher : findWatchers(task)) {
                watcher.onCreated(task);
            }
        }
        // Starts only a PENDING task that has no future yet, so repeated OP_START events run it
        // once.
        if ((flags & TaskEvent.OP_START) != 0 && task != null && task.getStatus() == Task.Status.PENDING
                && !futures.containsKey(taskId)) {
            submit(task);
        }
    }

    private void submit(final Task task) {
        FutureTaskPriority<Object> future = new FutureTaskPriority<Object>(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        }, null);
        // Stored before execute because runTask removes it in its finally block and may run at
        // once.
        futures.put(task.getId(), future);
        getExecutor().execute(future);
    }

    /**
     * Runs doInBackground, retrying up to the task's max retry count after an exception; a
     * cancel stops the retries.
     */
    @SuppressWarnings("unchecked")
    void runTask(Task task) {
        String taskId = task.getId();
        try {
            // The task was canceled after it was queued but before it reached a thread.
            if (task.getStatus() == Task.Status.CANCELED) {
                return;
            }
            task.setStatus(Task.Status.RUNNING);
            int attempt = 0;
            while (true) {
                try {
                    Object result = task.doInBackground();
                    // doInBackground may return normally after a cancel. The result is then
                    // dropped, and onCanceled is sent instead of onSuccess.
                    if (task.getStatus() == Task.Status.CANCELED) {
                        finishCanceled(task);
                        return;
                    }
                    task.setStatus(Task.Status.FINISHED);
                    // Unregistered before watchers are told, so inside onSuccess the task already
                    // counts as gone.
                    removeTask(task);
                    for (IWatcherCallback watcher : findWatchers(task)) {
                        watcher.onSuccess(taskId, result);
                    }
                    return;
                } catch (CancellationException e) {
                    finishCanceled(task);
                    return;
                } catch (Throwable t) {
                    if (task.getStatus() == Task.Status.CANCELED) {
                        finishCanceled(task);
                        return;
                    }
                    // Retries run at once with no delay. A max retry count of 2 allows up to 3
                    // runs in total, and 0 means no retry.
                    if (attempt < task.getMaxRetryCount()) {
                        attempt++;
                        LogUtil.w(TAG, "task " + taskId + " failed, retry " + attempt + ":" + t);
                        continue;
                    }
                    task.setStatus(Task.Status.ERROR_STOPED);
                    removeTask(task);
                    for (IWatcherCallback watcher : findWatchers(task)) {
                        watcher.onError(taskId, t);
                    }
                    return;
                }
            }
        } finally {
            // This runs on every exit, including the early return for a task canceled while
            // queued.
            futures.remove(taskId);
            taskWatchers.remove(taskId);
        }
    }

    private void finishCanceled(Task task) {
        // The status is usually already CANCELED when cancelTask set it first.
        if (task.getStatus() != Task.Status.CANCELED) {
            task.setStatus(Task.Status.CANCELED);
        }
        removeTask(task);
        for (IWatcherCallback watcher : findWatchers(task)) {
            watcher.onCanceled(task.getId());
        }
    }

    private static void removeTask(Task task) {
        getPollTaskMap(task.getTaskType()).remove(task.getId());
    }

    /**
     * 取消任务：执行中的任务在下次检查状态时停止；尚未执行的直接移除并通知onCanceled
     */
    void cancelTask(String taskId) {
        Task task = findTask(taskId);
        if (task == null) {
            return;
        }
        // Read before the status is overwritten. A running task keeps its future, and runTask
        // finishes it once doInBackground returns or throws.
        boolean running = task.getStatus() == Task.Status.RUNNING;
        task.setStatus(Task.Status.CANCELED);
        if (!running) {
            FutureTaskPriority<Object> future = futures.remove(taskId);
            if (future != null) {
                // cancel(false) does not interrupt. The queued future stays in the executor queue
                // but does nothing when it is dequeued.
                future.cancel(false);
            }
            finishCanceled(task);
            // Dropped only after finishCanceled, so the task's own watchers still get onCanceled.
            taskWatchers.remove(taskId);
        }
    }

    void notifyStatusChanged(Task task, Task.Status oldStatus, Task.Status newStatus) {
        for (IWatcherCallback watcher : findWatchers(task)) {
            watcher.onStatusChanged(task.getId(), task, oldStatus, newStatus);
        }
    }

    void notifyProgress(Task task, Task.Progress progress) {
        for (IWatcherCallback watcher : findWatchers(task)) {
            watcher.onProgressUpdate(task.getId(), progress);
        }
    }

    /**
     * The watchers a task's notices go to: the ones registered on the task plus the global ones
     * that match it; disabled watchers are skipped.
     */
    static List<IWatcherCallback> findWatchers(Task task) {
        List<IWatcherCallback> result = new ArrayList<IWatcherCallback>();
        // Per-task watchers come first, then global ones; no watcher appears twice.
        List<IWatcherCallback> own = taskWatchers.get(task.getId());
        if (own != null) {
            for (IWatcherCallback w : own) {
                if (!w.isDisabled() && !result.contains(w)) {
                    result.add(w);
                }
            }
        }
        for (WatcherEntry entry : watchers) {
            IWatcherCallback w = entry.watcher;
            if (w.isDisabled() || result.contains(w)) {
                continue;
            }
            // A global watcher with a null task type matches tasks of every type.
            if (w.getTaskType() != null && w.getTaskType() != task.getTaskType()) {
                continue;
            }
            // WATCH_TASK_TYPE takes every task of the type. Any other type value matches only ids
            // given to addWatcher or returned by getTaskIdList.
            boolean match = w.getType() == WATCH_TASK_TYPE || entry.taskIds.contains(task.getId());
            if (!match) {
                List<String> ids = w.getTaskIdList();
                match = ids != null && ids.contains(task.getId());
            }
            if (match) {
                result.add(w);
            }
        }
        return result;
    }
}
