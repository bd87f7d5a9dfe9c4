package com.core.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕相关工具类
 */
public class ScreenUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to nearest: 25dp at density 1.5 is
        // 37.5, which gives 38.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static Display getDisplay(Context context) {
        // Unlike the other helpers, this uses the given context directly.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    /**
     * 状态栏高度，取窗口可见区域的top；布局未完成时为0，此时改读系统资源
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // top is 0 before the first layout or when the status bar is hidden. In that case the
        // resource value is used.
        if (frame.top > 0) {
            return frame.top;
        }
        return getStatusBarHeightByContext(activity);
    }

    public static int getStatusBarHeightByContext(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        // 25dp is used when the platform dimension cannot be found.
        return dip2px(context, 25);
    }

    /**
     * 屏幕尺寸为large及以上视为平板
     */
    public static boolean isTablet(Context context) {
        // Size classes are ordered numbers, so >= LARGE includes XLARGE.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
