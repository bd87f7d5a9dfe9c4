// Stand-in for Huawei HMS 2.x com.huawei.hms.api.HuaweiApiAvailability: HMS core is absent here and cannot be
// installed, so an error cannot be resolved.
package com.huawei.hms.api;

import android.app.Activity;
import android.util.Log;

public class HuaweiApiAvailability {

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public void resolveError(Activity activity, int errorCode, int requestCode) {
        Log.w("HuaweiApiAvailability", "HMS core absent, error " + errorCode + " not resolvable");
    }
}
