package com.pelverix.task;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelverix.model.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A task whose work fails hands the error to onException (and not to onSuccess).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {

    @Test
    public void errorOfMissingBookFileReachesOnException() throws Exception {
        Book book = new Book();
        book.setBookID("missing-book");
        book.setBookFormat("txt");
        book.setBookURL("/nonexistent/missing.txt");
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        final AtomicReference<Object> result = new AtomicReference<Object>();
        new SearchTask(RuntimeEnvironment.getApplication(), null, "正文", book, null) {
            @Override
            protected void onSuccess(Object o) {
                result.set(o);
            }

            @Override
            protected void onException(Exception e) {
                error.set(e);
            }
        }.execute();
        long end = System.currentTimeMillis() + 10000;
        while (error.get() == null && result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(error.get());
        assertNull(result.get());
    }
}
