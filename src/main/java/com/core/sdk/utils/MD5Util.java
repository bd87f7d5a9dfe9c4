package com.core.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5摘要(小写十六进制)
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Shift then mask, because bytes are signed. 0xAB is -85, and -85 >> 4 is -6; the mask
            // turns that into 10, giving 'a'. Each byte yields two characters, so an MD5 gives 32.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    public static String toMd5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Text is hashed as its UTF-8 bytes. MD5 and UTF-8 are required on every Java
            // platform, so the unchecked rethrow should not occur.
            return toHex(md.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 文件内容的MD5；文件不存在或读取失败返回null
     */
    public static String toMd5(File file) {
        // Directories and missing files both give null.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream is = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            // Read in 8 KB chunks so memory use does not grow with the file size.
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                md.update(buf, 0, len);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 大写形式的MD5
     */
    public static String toUpperCaseMd5(String text) {
        String md5 = toMd5(text);
        return md5 == null ? null : md5.toUpperCase();
    }
}
