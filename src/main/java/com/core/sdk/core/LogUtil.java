/*
 * Thin gate over android.util.Log: each call logs only while the static debug flag is on, and
 * setDebug switches it for the whole process.
 */
package com.core.sdk.core;

import android.util.Log;

public class LogUtil {

    /**
     * Volatile so a change made on one thread is seen by logging calls on others.
     */
    private static volatile boolean debug = false;

    public static void setDebug(boolean d) {
        LogUtil.debug = d;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debug) {
            Log.w(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (debug) {
            Log.e(tag, msg, tr);
        }
    }

    public static void logMethodCallStacktrace(String tag) {
        if (debug) {
            // Never thrown; it only carries the current stack so the log shows who called this
            // method.
            RuntimeException ex = new RuntimeException("here");
            ex.fillInStackTrace();
            Log.e(tag, "Called:", ex);
        }
    }

}
