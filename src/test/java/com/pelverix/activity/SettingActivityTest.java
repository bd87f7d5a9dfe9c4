package com.pelverix.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.util.PathUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Settings (user centre → 设置): "清理缓存" empties the app's cache folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        File cached = new File(PathUtil.getCacheDir(), "cached_page.tmp");
        // The cache folder may not exist yet in a fresh run, and the write needs it.
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Proves the file was really there, so its later absence shows that the clear removed it.
        assertTrue(cached.exists());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                ServerRule.tapInUserCenter(ServerRule.openUserCenter(), "设置")).setup().visible().get();
        ListView list = (ListView) setting.findViewById(R.id.act_setting_list);
        int position = -1;
        View row = null;
        // getView with a null convert view builds a fresh row, and the loop stops at the first row
        // that shows the text.
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (ServerRule.findText(v, "清理缓存") != null) {
                position = i;
                row = v;
            }
        }
        // Without a match, position would stay -1 and the click below would hit no row.
        assertNotNull(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));

        // the task renames the folder away, deletes it and makes a new one
        for (int i = 0; i < 100 && (cached.exists() || !new File(PathUtil.getCacheDir()).isDirectory()); i++) {
            // idleFor runs the main looper's posted work; the sleep gives the task's own thread
            // time. With up to 100 rounds, the wait is at most about 10 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertFalse(cached.exists());
        // The folder must be back, not just emptied, since the app writes into it afterwards.
        assertTrue(new File(PathUtil.getCacheDir()).isDirectory());
    }
}
