package com.pelverix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import api.ApiClient;
import server.AppServer;

/**
 * Silent temp account: the main screen's start (createTempUserBySelf → LoginTask2 with no name → W:UserLogin) stores a
 * temp user that the server made, with the new user's start coins.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** The main screen marks this version as set up; the next test starts fresh. */
    @After
    public void forgetTheSetUpVersion() {
        AppPreferences.setLastInstallVersionCode(0);
        // pop-ups show one after another (WorkerQueue): close the campaign and update ones left open, as a user
        // would, so the next test's pop-ups are not queued behind them
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View popUp = dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            if (popUp != null && (popUp.findViewById(R.id.dialog_imageView) != null
                    || popUp.findViewById(R.id.layout_app_update_ver) != null)) {
                dialog.dismiss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartMakesATempAccountTheServerKnows() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(MainActivity.class).setup();

        ServerRule.await(() -> AppPreferences.getUser() != null);
        User user = AppPreferences.getUser();
        assertArrayEquals(new int[]{50, 0}, rule.server.balance(user.getUserID()));
        Account[] accounts = AccountManager.get(RuntimeEnvironment.getApplication())
                .getAccountsByType(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(1, accounts.length);
        assertEquals(user.getUserID(), accounts[0].name);
    }

    /**
     * Campaign pop-up (job 50): the main screen asks for the campaign (HuoDongTask → C:GetDialogActivity), shows its
     * picture in a dialog, and a tap on the picture lands on the campaign's book (land type 7 → book detail).
     */
    @Test
    public void theCampaignPopUpShowsItsPictureAndOpensItsBook() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        rule.tempUser();
        // each campaign is handed out once (HuoDongTask's handled ids): forget an earlier test's
        new File(PathUtil.getAppDir() + "huo_dong_hand.txt").delete();
        // the shelf's sign-in guide was closed on an earlier start (else the campaign waits behind it)
        AppPreferences.setWelfareGuideShown(true);
        Robolectric.buildActivity(MainActivity.class).setup();

        ServerRule.await(() -> campaignPicture() != null && campaignPicture().getDrawable() != null);
        campaignPicture().performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (detail != null && !BookDetailsActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("6f1c2d3e-0000-4000-8000-000000001001", detail.getStringExtra("bookId"));
    }

    /**
     * Update check (job 54; the settings screen has no row for it): the main screen asks the server for a release
     * newer than its own (CheckAppVersionTask → C:GetAppUpdateRemind) and shows that version in the update dialog;
     * its button downloads the release (downloadApk → DownloadFileTask) and hands it to the installer as a content URI
     * that the installer may read (a file URI throws on Android 7.0 and later).
     */
    @Test
    public void aNewerReleaseOnTheServerShowsTheUpdateDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String catalog = new String(Files.readAllBytes(new File("stubs/server/catalog.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"version\": 5436", "\"version\": 5440").replace("\"versionDesc\": \"5.43.6\"", "\"versionDesc\": \"5.44.0\"")
                .replace("/apk/5.43.6.apk", rule.server.getUrl() + "/cover/6f1c2d3e-0000-4000-8000-000000001001.jpg");
        File file = File.createTempFile("catalog", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalog.getBytes(StandardCharsets.UTF_8));
        AppServer newer = new AppServer(file).start(0);
        System.setProperty(ApiClient.SERVER_PROPERTY, newer.getUrl());
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            ServerRule.await(() -> updateVersion() != null);
            assertEquals("V5.44.0版本", updateVersion());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View button = dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(R.id.layout_app_update_btn) : null;
                if (button != null) {
                    button.performClick();
                }
            }
            ServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
                assertArrayEquals(Files.readAllBytes(new File(PathUtil.getConfDir(), "reader_new.apk").toPath()), in.readAllBytes());
            }
        } finally {
            newer.stop();
        }
    }

    /** The version text of the update dialog on screen, or null. */
    private static String updateVersion() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View version = dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(R.id.layout_app_update_ver) : null;
            if (version != null) {
                return ((TextView) version).getText().toString();
            }
        }
        return null;
    }

    /** The picture of the campaign dialog on screen, or null. */
    private static ImageView campaignPicture() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View picture = dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(R.id.dialog_imageView) : null;
            if (picture != null) {
                return (ImageView) picture;
            }
        }
        return null;
    }
}
