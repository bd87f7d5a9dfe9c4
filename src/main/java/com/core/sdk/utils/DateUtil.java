package com.core.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    /**
     * Formats with {@link #DEFAULT_PATTERN}, e.g. "2020-01-31"; two times on the same day give
     * the same text.
     */
    public static String formatDate(long millis) {
        return formatDate(millis, DEFAULT_PATTERN);
    }

    public static String formatDate(long millis, String pattern) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. It uses
        // the default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * Day text ("yyyy-MM-dd"), so two times compare equal when they fall on the same day.
     */
    public static String getDateStr(long millis) {
        return formatDate(millis, DEFAULT_PATTERN);
    }

    /**
     * Parses with {@link #DEFAULT_PATTERN}; a longer text such as "2020-01-31 08:00:00" is read
     * up to the date.
     */
    public static long getMillonsByDateStr(String dateStr) {
        return getMillonsByDateStr(dateStr, DEFAULT_PATTERN);
    }

    /**
     * @throws IllegalArgumentException when the text is empty or does not match the pattern
     */
    public static long getMillonsByDateStr(String dateStr, String pattern) {
        // Null or blank text is rejected; surrounding whitespace is trimmed before parsing.
        if (dateStr == null || dateStr.trim().length() == 0) {
            throw new IllegalArgumentException("date string is empty");
        }
        try {
            // The result is midnight of that day in the default time zone.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(dateStr.trim()).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("can't parse date:" + dateStr + " pattern:" + pattern, e);
        }
    }
}
