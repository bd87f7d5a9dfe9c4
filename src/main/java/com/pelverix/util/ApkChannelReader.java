/*
 * Finds the installed APK for a context and reads a channel name stored at the end of the file,
 * returning it in lower case. getChannel gets the path from getApkPath and checks that the file
 * exists. It then asks readChannelFromApk for the raw text. The reader seeks from the end of the
 * file with RandomAccessFile and falls back to a built-in default name when that read throws.
 */
package com.pelverix.util;

import android.content.Context;
import android.os.Build;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.SupperApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipFile;

/**
 * 从 APK 的 ZIP 注释中读取渠道名。
 */
public class ApkChannelReader {

    /**
     * Returns null when no path is found, the file is missing, or the reader yields null or empty
     * text; otherwise it returns the text in lower case.
     */
    public static String getChannel(Context context) {
        String channel = null;
        String apkPath = getApkPath(context);
        if (!StringUtil.isEmpty(apkPath)) {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                String comment = readChannelFromApk(apkFile);
                if (!StringUtil.isEmpty(comment)) {
                    channel = StringUtil.toLowerCase(comment);
                }
            }
        }
        return channel;
    }

    private static String getApkPath(Context context) {
        String apkPath = null;
        // A null context falls back to the application instance; if that is also null, there is no
        // path.
        if (context == null) {
            context = SupperApplication.getInstance();
        }
        if (context == null) {
            return null;
        }
        apkPath = context.getPackageCodePath();
        // The code path is tried first, and the resource path is used when it is empty.
        if (StringUtil.isEmpty(apkPath)) {
            apkPath = context.getPackageResourcePath();
        }
        return apkPath;
    }

    private static String readChannelFromApk(File apkFile) {
        String channel = "reader_youqi";
        // On KitKat and later the archive is opened with ZipFile only to check whether it has a
        // comment at all. A null comment ends the read with null. The comment text itself is not
        // used, and an exception here falls through to the raw read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                ZipFile zipFile = new ZipFile(apkFile);
                String comment = zipFile.getComment();
                zipFile.close();
                if (comment == null)
                    return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(apkFile, "r");
            long fileSize = file.length();
            byte[] shortBytes = new byte[2];
            file.seek(fileSize - shortBytes.length);
            file.readFully(shortBytes);
            // Treats the final two bytes of the file as a little-endian length n and reads the n
            // bytes just before them as UTF-8. Example: a 1000-byte file ending in 05 00 gives n =
            // 5, a seek to 1000 - 5 - 2 = 993, and bytes 993 to 997 as the name. A length with its
            // high bit set reads as negative, so the array allocation throws and the default is
            // returned.
            short commentLength = readLittleEndianShort(shortBytes, 0);
            byte[] commentBytes = new byte[commentLength];
            file.seek(fileSize - commentBytes.length - shortBytes.length);
            file.readFully(commentBytes);
            channel = new String(commentBytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channel;
    }

    /**
     * Uses buff[index] as the low byte and buff[index + 1] as the high byte, so bytes 05 00 give
     * 5.
     */
    private static short readLittleEndianShort(byte[] buff, int index) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(buff[index]);
        bb.put(buff[index + 1]);
        return bb.getShort(0);
    }

    private static byte[] toLittleEndianBytes(short value) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(value);
        ((Buffer) bb).flip();
        return bb.array();
    }


}
