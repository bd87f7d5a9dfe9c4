package com.core.sdk.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

    private static NetworkInfo getActiveInfo(Context context) {
        if (context == null) {
            return null;
        }
        // System services are fetched through the application context, so the service does not
        // keep the caller's Activity.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Only the active network counts. A network that exists but is not connected counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isGPRS(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Any connected mobile-data network counts, whatever its generation.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * "wifi", "mobile" or "none"
     */
    public static String getNetworkType(Context context) {
        if (isWifi(context)) {
            return "wifi";
        }
        if (isGPRS(context)) {
            return "mobile";
        }
        // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, gives "other".
        return isAvailable(context) ? "other" : "none";
    }

    public static String getLocalMacAddressFromWifi(Context context) {
        // Unlike getActiveInfo, this needs a non-null context.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return null;
        }
        WifiInfo info = wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    public static String getLocalMacAddressFromBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getAddress();
    }
}
