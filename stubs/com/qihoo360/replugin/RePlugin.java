// Stand-in for the RePlugin plugin host com.qihoo360.replugin.RePlugin (not served; plain): no plugin host runs
// here, so no plugin apk can be installed or started.
package com.qihoo360.replugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RePlugin {

    private static final String TAG = "RePlugin";

    /** Whether the plugin apk at path was installed; never, here. */
    public static boolean install(String path) {
        Log.w(TAG, "no plugin host, not installed: " + path);
        return false;
    }

    public static boolean isPluginInstalled(String pluginName) {
        return false;
    }

    public static Intent createIntent(String pluginName, String activityClass) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pluginName, activityClass));
        return intent;
    }

    public static boolean startActivity(Context context, Intent intent) {
        Log.w(TAG, "no plugin host, not started: " + intent.getComponent());
        return false;
    }
}
