package com.pelverix.task;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The piracy check stays in force: a run that cannot show the release signature is not genuine.
 */
@RunWith(RobolectricTestRunner.class)
public class AppValidityCheckTaskTest {

    @Test
    public void unsignedRunIsNotGenuine() throws Exception {
        assertFalse(AppValidityCheckTask.isGenuine(RuntimeEnvironment.getApplication()));
    }
}
