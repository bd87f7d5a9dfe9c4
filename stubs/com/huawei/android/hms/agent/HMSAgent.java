// Stand-in for the Huawei HMSAgent helper com.huawei.android.hms.agent.HMSAgent (plain): there is no HMS core, so
// connect reports "HMS absent" to its handler on the main thread and there is nothing to update.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;

public final class HMSAgent {

    /** Code handed to ConnectHandler when HMS core is not installed. */
    public static final int HMS_ABSENT = -1005;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        return app != null;
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        if (handler == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(HMS_ABSENT);
            }
        });
    }

    public static void checkUpdate(Activity activity) {
    }
}
