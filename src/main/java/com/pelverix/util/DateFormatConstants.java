package com.pelverix.util;

/**
 * 日期格式
 */
public class DateFormatConstants {

    /*
     * 时间格式
     */
    public static final String  DATE_TIME_PATTERN     = "yyyy-MM-dd HH:mm:ss";

}
