package com.pelverix.service;

import static org.junit.Assert.assertEquals;

import com.pelverix.ServerRule;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The background service the app starts with its main process.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingServiceTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** Push registration: ten seconds after the service starts it sends the device's push settings (W:UpdateDeviceToken). */
    @Test
    public void serviceRegistersTheDeviceForPushTenSecondsAfterStart() throws Exception {
        AppPreferences.setHobbyLastSendTagId(2);
        AppPreferences.setOpenUmengPush(true);
        String deviceId = SettingService.getClientDeviceId();

        Robolectric.buildService(SettingService.class).create();

        // the upload waits on the service's own scheduler thread (real time), which the main looper does not drive
        Thread.sleep(9000);
        ServerRule.await(() -> deviceId.equals(AppPreferences.getLastExecUpdateTokenValue()));
        assertEquals("2:1:", rule.server.pushRegistration(deviceId));
    }
}
