package com.core.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast工具类，可在任意线程调用
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(final Context context, final String msg, final int duration) {
        // A null context or message does nothing.
        if (context == null || msg == null) {
            return;
        }
        // Toasts need a looper thread, so calls from workers are posted to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            // Posted to the main looper, so from a worker thread the toast appears after this
            // method has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }
}
