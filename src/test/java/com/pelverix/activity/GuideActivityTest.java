package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.pelverix.ServerRule;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;

import api.ApiClient;

/**
 * The start: the launcher opens the first-run guide, and once the guide of this version is done
 * it opens the main screen with its tabs. The piracy check stays in force, so an unsigned run ends
 * in its exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @BeforeClass
    public static void pointServerAway() throws Exception {
        // Port 0 lets the OS pick a free port, and the socket is closed again, so the app's
        // requests go to a port nobody listens on.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:" + s.getLocalPort());
        }
    }

    @AfterClass
    public static void clearServer() {
        // The property is reset to a fixed local address so later classes do not use the port
        // picked here.
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
    }

    @Test
    public void launcherOpensGuideThenMainWithTabs() throws Exception {
        // The permission is granted up front so no permission request stands between the launcher
        // and its next screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(0); // a first start (the preferences outlive earlier tests)

        // Version code 0 as the last install means a first start, which leads to the guide.
        assertEquals(GuideActivity2.class.getName(), nextScreenOfLauncher().getComponent().getClassName());

        // A last install equal to the current version code means the guide is done, which leads to
        // the main screen.
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        Intent next = nextScreenOfLauncher();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        Dialog exit = null;
        // This polls up to 100 times, each time advancing the looper 100 ms and sleeping 20 ms of
        // real time so background threads can post their results.
        for (int i = 0; i < 100 && exit == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                StringBuilder texts = new StringBuilder();
                ServerRule.collectTexts(d.getWindow().getDecorView(), texts);
                // Only a dialog still showing and containing 正版 counts as the exit dialog.
                if (d.isShowing() && texts.indexOf("正版") >= 0) {
                    exit = d;
                }
            }
        }
        StringBuilder tabs = new StringBuilder();
        ServerRule.collectTexts(main.getWindow().getDecorView(), tabs);
        for (String tab : new String[]{"书架", "精选", "书库", "发现"}) {
            assertTrue(tab + " in " + tabs, tabs.indexOf(tab) >= 0);
        }
        assertNotNull("exit dialog of the validity check", exit);
    }

    private static Intent nextScreenOfLauncher() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Two seconds of looper time let the launcher's delayed start of the next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertNotNull(next);
        // The launcher finishes itself once it has started the next screen.
        assertTrue(guide.isFinishing());
        return next;
    }
}
