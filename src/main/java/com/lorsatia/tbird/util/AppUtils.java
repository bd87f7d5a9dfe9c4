package com.lorsatia.tbird.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Utilities
 */
public final class AppUtils {

    private static final String hashSalt = Long.valueOf((long) (Math.E * Math.pow(10, 15))).toString();

    private static final String cypher = "";

    /**
     * Decode
     *
     * @param xorBytes XorBytes
     * @return Decoded string
     */
    public static String decodeXor(final byte[] xorBytes) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < xorBytes.length; i++) {
            stringBuilder.append((char) (xorBytes[i] ^ cypher.charAt(i % cypher.length())));
        }

        return stringBuilder.toString();
    }

    /**
     * Convert SHA-256 hash to string
     *
     * @param input Input
     * @return String
     */
    public static String sha256Hex(String input) {
        String hashtext;
        try {
            StringBuffer hexString = new StringBuffer();
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(input.getBytes());

            for (byte b : hash) {
                hexString.append(String.format("", (Object) b));
            }
            hashtext = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            hashtext = null;
        } catch (Exception e) {
            hashtext = null;
        }

        return hashtext;
    }

    /**
     * Hash the input and convert the digest to string
     *
     * @param input Input
     * @return String
     */
    public static String digestToHex(String input) {
        String hashtext;
        try {
            StringBuffer hexString = new StringBuffer();
            MessageDigest md = MessageDigest.getInstance("");
            byte[] hash = md.digest(input.getBytes());

            for (byte b : hash) {
                hexString.append(String.format("", (Object) b));
            }
            hashtext = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            hashtext = null;
        } catch (Exception e) {
            hashtext = null;
        }

        return hashtext;
    }

    /**
     * Copy file from {@code in} to {@code out}
     *
     * @param in  Source file
     * @param out Destination file
     * @return TRUE if success, FALSE otherwise.
     */
    public static boolean copyFile(File in, File out) {
        boolean result = false;

        try {
            FileChannel src = new FileInputStream(in).getChannel();
            if (!out.exists()) {
                out.createNewFile();
            }

            FileChannel dst = new FileOutputStream(out).getChannel();
            dst.transferFrom(src, 0, src.size());
            if (src != null) {
                src.close();
            }
            if (dst != null) {
                dst.close();
            }
            result = true;
        } catch (Exception ex) {
            // We ignore all errors
        }

        return result;
    }

    /**
     * Get data directory for application
     *
     * @param context Context
     * @return Data directory
     */
    public static String getDataDir(Context context) {
        String path = null;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            path = info.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException nameNotFound) {
            // We ignore the exception here...
        }

        return path;
    }

    public static PowerManager.WakeLock getWakeLock() {
        return null;
    }

    public static void clearState() {
    }

    public static void resetState() {
    }

    /**
     * Random delay between 60000 (inclusive) and 600000 (exclusive) milliseconds
     */
    public static int randomDelayMillis() {
        return new Random().nextInt(540000) + 60000;
    }


    /**
     * Check if application is run for the first time
     *
     * @param context Context
     * @return TRUE if first run, FALSE otherwise
     */
    public static boolean isFreshInstall(Context context) {
        boolean isFreshInstall = true;

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }

        if (packageInfo != null && packageInfo.firstInstallTime < packageInfo.lastUpdateTime) {
            isFreshInstall = false;
        }

        return isFreshInstall;
    }

    /**
     * Check if application is debugable
     *
     * @param context Context
     * @return TRUE if app is debugable, FALSE otherwise
     */
    public static boolean isDebuggable(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Strip quotes
     *
     * @param value Value
     * @return String
     */
    public static String stripQuotes(String value) {
        if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            // Strip the quotes
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Get OS version
     *
     * @return OS version
     */
    public static String getOsVersion() {
        return "Android OS " + Build.VERSION.RELEASE;
    }

    public static String buildVersionKey(String major, String minor) {
        return StringFormatter.format("", padThreeDigits(major), padThreeDigits(minor), "000000000");
    }

    private static String padThreeDigits(String str) {
        if (str == null || str.isEmpty() || str.length() > 3) {
            return "-1";
        }

        return StringFormatter.format("", "000", str).substring(str.length());
    }

    public static String createSignedToken(Context context, String tokenId) {
        final String digest = sha256Hex(sha256Hex(context.getPackageName() + hashSalt) + Long.valueOf((long) (Math.PI * Math.pow(10, 15))).toString());
        int salt = -1;
        Random mRandom = new Random();
        while (salt < 0) {
            salt = mRandom.nextInt();
        }
        final String pri = "MDM-Android" + tokenId + digest + salt;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        md.update(pri.getBytes());
        byte[] digestts = md.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : digestts) {
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return "" + tokenId + ":" + sb.toString() + ":" + salt;
    }
}
