package com.core.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.core.sdk.core.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TaskServiceTest {

    /**
     * Reports a progress of scale 100 and returns the "text" parameter after "echo:", so the
     * watcher can check both.
     */
    public static class EchoTask extends Task<String, Object> {
        @Override
        protected String doInBackground() throws Exception {
            Progress p = new Progress();
            p.setScale(100);
            setProgress(p);
            return "echo:" + getParams().get("text");
        }
    }

    /**
     * Counts down on success, error or cancel, so the test stops waiting however the task ends.
     * The fields are volatile so values set in callbacks are visible to the test thread.
     */
    static class Watcher implements IWatcherCallback<Object> {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> result = new AtomicReference<Object>();
        volatile int progressScale = -1;
        volatile Task created;

        public int getType() {
            return TaskService.WATCH_TASK_IDS;
        }

        public TaskType getTaskType() {
            return TaskType.download;
        }

        public List<String> getTaskIdList() {
            return Collections.emptyList();
        }

        public boolean isDisabled() {
            return false;
        }

        public void onCreated(Task task) {
            created = task;
        }

        public void onProgressUpdate(String taskId, Task.Progress progress) {
            progressScale = progress.getScale();
        }

        public void onSuccess(String taskId, Object o) {
            result.set(o);
            done.countDown();
        }

        public void onError(String taskId, Throwable throwable) {
            done.countDown();
        }

        public void onStatusChanged(String taskId, Task task, Task.Status oldStatus, Task.Status status) {
        }

        public void onCanceled(String taskId) {
            done.countDown();
        }
    }

    @Test
    public void taskEventCreatesRunsAndReportsToItsWatcher() throws Exception {
        Watcher watcher = new Watcher();
        TaskEvent event = new TaskEvent(TaskService.LOCATION);
        event.setTaskId("t1");
        event.setTaskName("echo");
        event.setClazz(EchoTask.class);
        // One event creates the task, starts it and attaches this watcher.
        event.setOperatorFlags(TaskEvent.OP_CREATE | TaskEvent.OP_START | TaskEvent.OP_WATCH);
        event.setWatcher(watcher);
        HashMap<String, Serializable> params = new HashMap<String, Serializable>();
        params.put("text", "hi");
        event.setParams(params);
        BaseApplication.getDefaultMessageSender().sendEvent(event);

        assertTrue(watcher.done.await(5, TimeUnit.SECONDS));
        assertEquals("echo:hi", watcher.result.get());
        assertEquals(100, watcher.progressScale);
        assertEquals("t1", watcher.created.getId());
        assertSame(Task.Status.FINISHED, watcher.created.getStatus());
        // A finished task is no longer kept in the poll map.
        assertFalse(TaskService.isExistsFromPollTaskMap("t1"));
    }

    @Test
    public void asyncTaskResultReachesTheUiThread() throws Exception {
        final AtomicReference<Thread> successThread = new AtomicReference<Thread>();
        final AtomicReference<String> result = new AtomicReference<String>();
        // A one-element array, since the anonymous class can only capture final locals.
        final boolean[] finished = {false};
        new AsyncTask<String>() {
            @Override
            protected String doInBackground() {
                return Thread.currentThread().getName();
            }

            @Override
            protected void onSuccess(String s) {
                successThread.set(Thread.currentThread());
                result.set(s);
            }

            @Override
            protected void onFinally() {
                finished[0] = true;
            }
        }.execute();
        // Up to 250 rounds of 20 ms (about five seconds). The worker needs real time, and its
        // result arrives only when the main looper is idled.
        for (int i = 0; i < 250 && !finished[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(finished[0]);
        assertSame(Looper.getMainLooper().getThread(), successThread.get());
        // The worker thread's name, so doInBackground ran off the main thread.
        assertTrue(result.get().startsWith("async-task-"));
    }
}
