package com.pelverix.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.activity.MainActivity;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The shelf banner's 关闭 (job 9): a tap takes the banner off the shelf for the day. */
@RunWith(RobolectricTestRunner.class)
public class ShelfBannerCloseTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void closeTakesTheBannerOffTheShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app))
                .setup().visible().get();
        // The banner shows only after loading, so it is polled for; 关闭 is looked for in the
        // banner's parent, not in the banner.
        View close = null;
        for (int i = 0; i < 100 && close == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            View banner = main.findViewById(R.id.layout_shelf_ad_switcher_parent_layout);
            close = banner == null ? null : ServerRule.findText((View) banner.getParent(), "关闭");
        }
        // Climbs to the first ancestor with a click listener, since the text itself may take no
        // clicks.
        while (!close.hasOnClickListeners()) {
            close = (View) close.getParent();
        }

        close.performClick();
        // Idles so the removal posted by the tap has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(main.findViewById(R.id.layout_shelf_ad_switcher_parent_layout));
        // The flag is false right after closing, as the close stores the day.
        assertFalse(AppPreferences.isShelfBannerDateChanged());
    }
}
