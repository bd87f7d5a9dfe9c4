/*
 * Builds device identifiers by hashing hardware and system values with MD5. getDeviceId and
 * getCombinedDeviceId gather candidates in a fixed priority order, ending with a random UUID. They
 * trim and uppercase each candidate, hash it with md5Id in lowercase, and return the first hash
 * that LoadErrorDeviceIDTask.isErrorDeviceId does not flag. isValidMacAddress and isValidDeviceId
 * keep placeholder-looking MAC and IMEI values out of those lists, both relying on
 * isSingleCharRepeated. getUtdId hashes the UTDID on its own, and getDeviceIdSources reports each
 * source's hash with a label.
 */
package app.content;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.task.LoadErrorDeviceIDTask;
import com.ta.utdid2.device.UTDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class DeviceIdUtils {
    private static final String TAG = "DeviceUtils";

    /**
     * 获取当前设备串码，规则：wifi mac地址>IMEI>Android ID>硬件信息>系统生成UUID
     */
    public static String getDeviceId() {
        // If context is null, getSystemService throws inside the Throwable catch below and the
        // Android ID step is skipped by its null check.
        Context context = SupperApplication.getInstance();
        List<String> list = new ArrayList<String>();
        try {
            String mac = NetworkUtil.getLocalMacAddressFromWifi(context);
            if (isValidMacAddress(mac)) {
                // 使用小写MD5的结果
                list.add(mac);
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Any throw here, such as a SecurityException from getDeviceId, just leaves the IMEI
            // out.
            String imei = (tm != null) ? tm.getDeviceId() : null;

            if (isValidDeviceId(imei)) {
                // 使用小写MD5的结果
                list.add(imei);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (context != null) {
            try {
                String androidId = Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (StringUtil.isNotEmpty(androidId)) {
                    // 使用小写MD5的结果
                    list.add(androidId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            String fg = getBuildFingerprint();
            // The fingerprint is added without validation, so it is always a candidate after the
            // MAC, IMEI and Android ID.
            list.add(fg);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A fresh UUID on each call, so an identifier chosen from this fallback differs every
        // time.
        list.add(UUID.randomUUID().toString());

        // Order decides the result: the first hash not flagged wins. Null is returned only when
        // every hash, the UUID's included, is flagged.
        for (String tempStr : list) {
            tempStr = md5Id(StringUtil.toUpperCase(tempStr.trim()), false);
            if (!LoadErrorDeviceIDTask
                    .isErrorDeviceId(tempStr)) {
                return tempStr;
            }
        }
        return null;
    }

    /**
     * With isUpper false the MD5Util result is lowercased; with true it is returned exactly as
     * MD5Util produced it.
     */
    private static String md5Id(String src, boolean isUpper) {
        String md5 = MD5Util.toMd5(src);
        return isUpper ? md5 : StringUtil.toLowerCase(md5);
    }

    /**
     * 校验MAC地址是否有效
     */
    public static boolean isValidMacAddress(String address) {
        // Accepts 17 characters after whitespace removal, forming six hex pairs; each separator
        // may independently be ':', '|' or '-'.
        boolean ret = false;
        if (!StringUtil.isEmpty(address)) {
            address = address.replaceAll("\\s", "");

            if (address.length() != 17) {
                return ret;
            }

            String checkMacRegex = "^([0-9a-fA-F]{2})(([:|-][0-9a-fA-F]{2}){5})$";
            if (address.matches(checkMacRegex)) {

                String tempAdd = address;
                tempAdd = tempAdd.replaceAll(":", "");
                tempAdd = tempAdd.replaceAll("-", "");
                // The digits 123456789012 are rejected with their zeros; once zeros are removed too,
                // an address with nothing left or a single repeated character is rejected.
                tempAdd = tempAdd.replaceAll("0", "");
                // Example: "00:00:00:00:00:00" leaves an empty string and is rejected;
                // "02:00:00:00:00:00" leaves "2", a single repeated character, and is rejected
                // too.
                if (!StringUtil.isEmpty(tempAdd)) {
                    if (!address.replaceAll("[:-]", "").equals("123456789012") && !isSingleCharRepeated(tempAdd)) {
                        ret = true;
                    }
                }

            }
        }
        return ret;
    }

    /**
     * 校验手机串码是否有效
     */
    public static boolean isValidDeviceId(String deviceId) {
        // Accepts 8 to 32 hex digits after whitespace removal, then rejects values that are all
        // zeros, one repeated character apart from zeros, or that start with 123456789 once zeros
        // are removed.
        boolean ret = false;
        if (!StringUtil.isEmpty(deviceId)) {
            deviceId = deviceId.replaceAll("\\s", "");
            if (!StringUtil.isEmpty(deviceId)) {
                String re = "[0-9a-fA-F]{8,32}";
                if (deviceId.matches(re)) {
                    String tempAdd = deviceId;
                    tempAdd = tempAdd.replaceAll("0", "");
                    // Zeros go before the prefix test, so "1234567890123" becomes "123456789123"
                    // and is rejected, as is "1203456789", which becomes "123456789".
                    if (!StringUtil.isEmpty(tempAdd) && !isSingleCharRepeated(tempAdd) && !tempAdd.startsWith("123456789")) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 获取硬件信息标示
     */
    private static String getBuildFingerprint() {
        // Concatenates Build fields; a null field appears as the text "null" instead of throwing.
        return Build.DEVICE + Build.DISPLAY + Build.SERIAL + Build.BOARD
                + Build.ID + Build.MODEL + Build.TIME + Build.BRAND
                + Build.TYPE + Build.TAGS + Build.PRODUCT
                + Build.CPU_ABI + Build.CPU_ABI2 + Build.MANUFACTURER
                + Build.HARDWARE + Build.USER + Build.FINGERPRINT;
    }

    /**
     * 获取 UTDID 的大写 MD5 值，获取失败时返回空字符串
     */
    public static String getUtdId() {
        String utdid = "";

        try {
            utdid = UTDevice.getUtdid(SupperApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also runs after an exception, when utdid is still the empty string; the check
            // ignores case and tests the value before trimming.
            if ("ffffffffffffffffffffffff".equalsIgnoreCase(utdid)) {
                // 全为 f 的字符串视为无效
                utdid = "";
            }
        }

        return StringUtil.isEmpty(utdid) ? "" : md5Id(StringUtil.toUpperCase(utdid.trim()), true);
    }

    /**
     * 获取当前串码信息，生成串码用到的字段
     */
    public static HashMap<String, String> getDeviceIdSources() {
        // Unlike getDeviceId, nothing is validated: each readable source is hashed into the key
        // and mapped to a label with its raw value. A source that throws, such as a null MAC whose
        // trim fails, is left out. Two sources with the same value share a key, and the later
        // label replaces the earlier one.
        Context context = SupperApplication.getInstance();
        HashMap<String, String> ret = new HashMap<String, String>();
        // Bluetooth mac address
        try {
            String mac = NetworkUtil.getLocalMacAddressFromBluetooth();
            ret.put(md5Id(StringUtil.toUpperCase(mac.trim()), false), "mac_bluetooth:" + mac);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        // Wifi mac address
        try {
            String mac = NetworkUtil.getLocalMacAddressFromWifi(context);
            ret.put(md5Id(StringUtil.toUpperCase(mac.trim()), false), "mac_wifi:" + mac);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        // IMEI
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Without a TelephonyManager, the literal "NULL" is hashed instead.
            String imei = (tm != null) ? tm.getDeviceId() : "NULL";
            ret.put(md5Id(StringUtil.toUpperCase(imei.trim()), false), "imei:" + imei);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }


        // Android id
        try {
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            ret.put(md5Id(StringUtil.toUpperCase(androidId.trim()), false), "android:"
                    + androidId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 硬件信息
        try {
            // The hardware entry's label carries no raw value.
            ret.put(md5Id(StringUtil.toUpperCase(getBuildFingerprint().trim()), false), "Hardware");
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns true for null or empty input and when every character equals the first one, ignoring
     * case, e.g. "AaA"; "ab" gives false.
     */
    private static boolean isSingleCharRepeated(String str) {
        boolean result = true;
        if (!StringUtil.isEmpty(str)) {
            char[] sts = str.toLowerCase().toCharArray();
            char cur = sts[0];
            int count = 0;
            for (int i = 0; i < sts.length; i++) {
                if (cur == sts[i])
                    count++;
            }
            if (count != sts.length) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Same selection as getDeviceId in a different order: Android ID joined with the fingerprint,
     * then the fingerprint alone, then a valid Wi-Fi MAC, then a valid IMEI, then a random UUID.
     */
    public static String getCombinedDeviceId() {
        Context context = SupperApplication.getInstance();
        List<String> list = new ArrayList<>();
        String fg = null;
        try {
            fg = getBuildFingerprint();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        if (context != null) {
            try {
                String androidId = Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (StringUtil.isNotEmpty(androidId)) {
                    if (StringUtil.isNotEmpty(fg)) {
                        String mdStr = androidId + fg;
                        list.add(mdStr);
                    } else {
                        list.add(androidId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (StringUtil.isNotEmpty(fg)) {
            list.add(fg);
        }
        try {
            String mac = NetworkUtil.getLocalMacAddressFromWifi(context);
            if (isValidMacAddress(mac)) {
                list.add(mac);
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        // Here the IMEI is queried only with a non-null context.
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                String imei = (tm != null) ? tm.getDeviceId() : null;
                if (isValidDeviceId(imei)) {
                    list.add(imei);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        list.add(UUID.randomUUID().toString());
        for (String tempStr : list) {
            tempStr = md5Id(StringUtil.toUpperCase(tempStr.trim()), false);
            if (!LoadErrorDeviceIDTask
                    .isErrorDeviceId(tempStr)) {
                return tempStr;
            }
        }

        return null;
    }

}
