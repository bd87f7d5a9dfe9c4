package com.core.sdk.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * null, "" and whitespace-only strings count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static String toLowerCase(String str) {
        // Locale.ENGLISH gives the same result on every device. Under a Turkish locale, "I" would
        // lower to a dotless i.
        return str == null ? null : str.toLowerCase(Locale.ENGLISH);
    }

    public static String toUpperCase(String str) {
        return str == null ? null : str.toUpperCase(Locale.ENGLISH);
    }

    /**
     * 去掉回车换行符及首尾空白
     */
    public static String replaceTrim_R_N(String str) {
        if (str == null) {
            return null;
        }
        return str.replace("\r", "").replace("\n", "").trim();
    }

    /**
     * Last path segment of a path or url, without query or fragment, e.g.
     * "http://h/a/b.txt?x=1" gives "b.txt".
     */
    public static String getFileName(String path) {
        if (isEmpty(path)) {
            return null;
        }
        // Backslashes count as separators, so "C:\d\a.txt" gives "a.txt". The query is cut first,
        // then the fragment. A path ending in '/' gives "".
        String p = path.trim().replace('\\', '/');
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        int h = p.indexOf('#');
        if (h >= 0) {
            p = p.substring(0, h);
        }
        int pos = p.lastIndexOf('/');
        return pos >= 0 ? p.substring(pos + 1) : p;
    }

    /**
     * File name without its extension, e.g. "/a/b/book.txt" gives "book".
     */
    public static String getBaseFileName(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".nomedia" whole. Only the last extension is
        // removed, so "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * URL解码(UTF-8)；不能解码时原样返回
     */
    public static String decode(String str) {
        if (str == null) {
            return null;
        }
        try {
            // '+' decodes to a space. A malformed "%" sequence throws, and the input comes back
            // unchanged.
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * 过滤乱码字符：去掉替换字符(U+FFFD)、控制字符和未配对的代理字符
     */
    public static String filterLuanMan(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Tab is the only control character kept; CR and LF are removed.
            if (c == '\uFFFD' || (Character.isISOControl(c) && c != '\t')) {
                continue;
            }
            if (Character.isHighSurrogate(c)) {
                // A high surrogate is kept only together with the low surrogate that follows it.
                // Both are appended and the index skips the pair.
                if (i + 1 < str.length() && Character.isLowSurrogate(str.charAt(i + 1))) {
                    sb.append(c).append(str.charAt(++i));
                }
                continue;
            }
            if (Character.isLowSurrogate(c)) {
                continue;
            }
            sb.append(c);
        }
        // Trimming comes after filtering, so spaces left at either end by removed characters go
        // too.
        return sb.toString().trim();
    }

    /**
     * True when the text parses as a JSON object or array.
     */
    public static boolean isValidJsonStr(String str) {
        if (isEmpty(str)) {
            return false;
        }
        try {
            JsonElement e = new JsonParser().parse(str);
            // A bare number or string is valid JSON but gives false here.
            return e.isJsonObject() || e.isJsonArray();
        } catch (Exception e) {
            return false;
        }
    }
}
