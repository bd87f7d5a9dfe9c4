package com.core.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备电话信息；无权限或无电话功能时返回null
 */
public class PhoneUtil {

    private static TelephonyManager getTm(Context context) {
        // context must not be null. The service is taken from the application context.
        return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getIMEI(Context context) {
        // Exceptions, such as a missing phone permission, are turned into null.
        try {
            TelephonyManager tm = getTm(context);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = getTm(context);
            return tm == null ? null : tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }
}
