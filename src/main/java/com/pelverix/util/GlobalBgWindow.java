/*
 * Keeps one full-screen overlay view, inflated from layout_global_bg, on screen through the
 * WindowManager. All state is static: show adds the view and records the show time, hide removes
 * it and records the hide time, and getShownDuration reports the gap between the two. The shown
 * flag makes a second show return early; it is set before addView and cleared again if addView
 * throws.
 */
package com.pelverix.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.core.sdk.core.LogUtil;
import com.pelverix.R;

public class GlobalBgWindow {
    private static final String TAG = "WindowUtils";

    private static View overlayView = null;
    private static WindowManager windowManager = null;
    private static volatile Boolean shown = false;
    private static volatile long showTimeMillis = 0;
    private static volatile long hideTimeMillis = 0;

    public static void show(Context context) {
        if (shown) {
            LogUtil.i(TAG, "return cause already shown");
            return;
        }
        shown = true;
        // The application context feeds the inflater and the WindowManager, so the overlay holds
        // no reference to the caller's Activity.
        Context appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(appContext);
        overlayView = inflater.inflate(R.layout.layout_global_bg, null);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is used from API 26 on and TYPE_SYSTEM_ALERT below it, both
        // overlay types drawn above other apps' windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // These flags keep the window from taking focus or touches, so input reaches whatever lies
        // below while the translucent view covers the screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;

        try {
            // On failure all state is reset so a later show can retry, and showTimeMillis keeps
            // its previous value.
            windowManager.addView(overlayView, params);
        } catch (RuntimeException e) {
            LogUtil.i(TAG, "addView failed: " + e);
            overlayView = null;
            windowManager = null;
            shown = false;
            return;
        }
        showTimeMillis = System.currentTimeMillis();
    }

    public static void hide() {
        LogUtil.i(TAG, "hide " + shown + ", " + overlayView);
        if (shown) {
            if (overlayView != null) {
                LogUtil.i(TAG, "hidePopupWindow");
                windowManager.removeView(overlayView);
                shown = false;
            }
        }

        // This runs even when nothing was shown, so hide always stamps hideTimeMillis and drops
        // both references.
        hideTimeMillis = System.currentTimeMillis();
        windowManager = null;
        overlayView = null;
    }

    public static boolean isShown() {
        return shown;
    }

    /**
     * Example: show at 1000 and hide at 4000 gives 3000; after a new show at 5000 with no hide
     * yet, 4000 - 5000 is negative and 0 is returned.
     */
    public static long getShownDuration() {
        long duration = hideTimeMillis - showTimeMillis;
        if (duration >= 0) {
            return duration;
        }
        return 0;
    }

}
