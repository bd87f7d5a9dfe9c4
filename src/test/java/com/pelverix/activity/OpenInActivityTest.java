package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Open-in (job 11): the manifest offers the open-in screen for the book files it opens by path (file: URIs), and
 * not for content: URIs, whose path is no file on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenInActivityTest {

    @Test
    public void offeredForBookFilesButNotForContentUris() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // A file: URI with a text/plain type and a non-ASCII path.
        Intent file = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/书/山居.txt"), "text/plain");
        Intent content = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("content://downloads/all_downloads/12"), "text/plain");

        // The first matching activity is the open-in screen.
        assertEquals(OpenInActivity.class.getName(), pm.queryIntentActivities(file, 0).get(0).activityInfo.name);
        // No activity answers a content: URI of the same type.
        assertTrue(pm.queryIntentActivities(content, 0).isEmpty());
    }
}
