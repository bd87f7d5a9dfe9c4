/*
 * Reads and changes screen brightness at two levels: the per-window override on an Activity and
 * the system-wide values in Settings.System. setBrightness maps a 0-255 value onto the window's
 * 0.0-1.0 scale, so 128 becomes about 0.502 and 255 becomes 1.0. The auto-mode read and switches
 * are guarded by an SDK check. setSystemBrightness writes the system value and then notifies
 * observers of that setting. Writing Settings.System requires the app to hold permission to modify
 * system settings.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 设置屏幕亮度的工具类
 */
public class BrightnessUtil {

    /**
     * 判断是否开启了自动亮度调节
     */
    public static boolean isAutoBrightness(ContentResolver aContentResolver) {
        boolean automicBrightness = false;
        // Below FROYO the mode is never read, and the method reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                // A missing setting is caught and also yields false.
                automicBrightness = Settings.System.getInt(aContentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        return automicBrightness;
    }

    /**
     * 获取屏幕的亮度
     */
    public static int getBrightness(Activity activity) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            // Reads the system-wide value, not any window override set by setBrightness; any
            // failure leaves the result at 0.
            nowBrightnessValue = android.provider.Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * 设置亮度
     *
     * @param activity
     * @param brightness 0-255
     */
    public static void setBrightness(Activity activity, int brightness) {

        // Get the current window attributes
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Set the brightness of this window
        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
        // Apply attribute changes to this window
        activity.getWindow().setAttributes(lp);

    }

    /**
     * 停止自动亮度调节
     */
    public static void disableAutoBrightness(Activity activity) {
        // Writing the manual mode lets a value set by setSystemBrightness stand as written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    public static void enableAutoBrightness(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Undoes disableAutoBrightness by writing the automatic mode back.
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }

    /**
     * 对系统亮度进行修改
     */
    public static void setSystemBrightness(ContentResolver resolver, int brightness) {
        final Uri uri = android.provider.Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        // The value is stored exactly as given, with no clamping to 0-255.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        // notifyChange tells ContentObservers registered on this setting's URI that it changed.
        resolver.notifyChange(uri, null);
    }
}
