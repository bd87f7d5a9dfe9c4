/*
 * Writes skin debug messages at error level under the tag Skin, only while the enabled flag is
 * set.
 */
package app.skin.log;

import android.util.Log;

/**
 * @Description: 皮肤日志工具，方便debug
 */

public class SkinLog {

    private static  boolean enabled = true;

    private static final String TAG = "Skin";

    public static void log(String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }

}
