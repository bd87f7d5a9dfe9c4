// Stand-in for com.ta.utdid2.device.UTDevice (the UTDID device-id SDK, not served; plain): with no UTDID service it
// answers the SDK's own "no id" value of 24 'f's.
package com.ta.utdid2.device;

import android.content.Context;

public class UTDevice {

    private static final String NO_UTDID = "ffffffffffffffffffffffff";

    public static String getUtdid(Context context) {
        return NO_UTDID;
    }
}
