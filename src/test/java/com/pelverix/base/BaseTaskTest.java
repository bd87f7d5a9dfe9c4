package com.pelverix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelverix.exception.UserNeverLoginedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stages a task goes through: result and error delivery on the main thread, retries, and the
 * errors that are not retried.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {

    /**
     * Fails failures times with the given error, then answers "done".
     */
    private static class RecordingTask extends BaseTask<String> {
        final List<String> stages = new ArrayList<>();
        final AtomicInteger runs = new AtomicInteger();
        final int failures;
        final Exception error;
        Exception delivered;
        volatile boolean finished;

        RecordingTask(int failures, Exception error) {
            super(RuntimeEnvironment.getApplication());
            this.failures = failures;
            this.error = error;
        }

        @Override
        protected String run() throws Exception {
            // The counter goes up before the check, so the first failures calls throw and the next
            // returns "done"; with failures 2 the third run succeeds.
            if (runs.incrementAndGet() <= failures) {
                throw error;
            }
            return "done";
        }

        @Override
        protected int getRetryCount() {
            // The counts of 3 runs in both tests rely on this value: one first attempt plus two
            // retries.
            return 2;
        }

        @Override
        protected boolean isOpened() {
            return false;
        }

        @Override
        protected void onPreExecute() {
            // Each stage records whether it ran on the main looper, so the stage lists check the
            // thread as well as the order.
            stages.add("pre:" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        protected void onSuccess(String s) {
            stages.add("success:" + s + ":" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        protected void onException(Exception e) {
            delivered = e;
            stages.add("error:" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        protected void onFinally() {
            stages.add("finally");
            // Volatile so the polling loop in runToEnd sees this write whichever thread makes it.
            finished = true;
        }

        void runToEnd() throws InterruptedException {
            execute();
            long end = System.currentTimeMillis() + 5000;
            // Callbacks are posted to the main looper and run only when it is idled, so it is
            // idled on each pass; after 5 seconds the loop gives up and the assertion below fails
            // instead of hanging.
            while (!finished && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue("task did not finish", finished);
        }
    }

    @Test
    public void resultIsDeliveredOnMainThreadAfterRetries() throws Exception {
        RecordingTask task = new RecordingTask(2, new java.io.IOException("flaky"));
        task.runToEnd();
        assertEquals(3, task.runs.get());
        assertEquals("[pre:true, success:done:true, finally]", task.stages.toString());
    }

    @Test
    public void errorsAreDeliveredAndAppErrorsNotRetried() throws Exception {
        java.io.IOException down = new java.io.IOException("down");
        RecordingTask failing = new RecordingTask(5, down);
        failing.runToEnd();
        // Five failures are more than the three runs allowed, so the error from the last run is
        // delivered.
        assertEquals(3, failing.runs.get());
        assertSame(down, failing.delivered);
        assertEquals("[pre:true, error:true, finally]", failing.stages.toString());

        UserNeverLoginedException login = new UserNeverLoginedException("login");
        RecordingTask gated = new RecordingTask(5, login);
        gated.runToEnd();
        // This exception ends the task after its first run, with no retry.
        assertEquals(1, gated.runs.get());
        assertSame(login, gated.delivered);
    }
}
