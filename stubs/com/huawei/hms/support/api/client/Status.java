// Stand-in for Huawei HMS 2.x com.huawei.hms.support.api.client.Status: a status code and message; with no HMS core
// there is no resolution screen to start.
package com.huawei.hms.support.api.client;

import android.app.Activity;

public class Status {

    /** HMS core is not installed on this device. */
    public static final Status SERVICE_MISSING = new Status(1, "HMS core not installed");

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        // Throws instead of starting the resolution screen as HMS does.
        throw new IllegalStateException(statusMessage);
    }
}
