package com.core.sdk.utils;

import java.util.regex.Pattern;

/**
 * 手机号码工具
 */
public class PhoneNumberUtil {

    /**
     * 运营商
     */
    public enum Phone_Type {
        yidong, liantong, dianxin
    }

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern YIDONG = Pattern.compile("^1(34[0-8]|3[5-9]\\d|47\\d|5[0-27-9]\\d|78\\d|8[2-47-8]\\d|98\\d)\\d{7}$");
    private static final Pattern LIANTONG = Pattern.compile("^1(3[0-2]|45|5[5-6]|66|7[56]|8[5-6])\\d{8}$");
    private static final Pattern DIANXIN = Pattern.compile("^1(33|349|53|7[37]|8[019]|99)\\d+$");

    private static String normalize(String number) {
        if (number == null) {
            return null;
        }
        // Example: "+86 138-1234-5678" becomes "13812345678".
        String n = number.replace(" ", "").replace("-", "").trim();
        if (n.startsWith("+86")) {
            n = n.substring(3);
        } else if (n.startsWith("86") && n.length() == 13) {
            n = n.substring(2);
        }
        return n;
    }

    /**
     * 11位、以1开头的大陆手机号
     */
    public static boolean isPhoneNumber(String number) {
        String n = normalize(number);
        return n != null && MOBILE.matcher(n).matches();
    }

    /**
     * 按号段判断运营商；不是手机号或号段未知返回null
     */
    public static Phone_Type isValidPhoneNumber(String number) {
        String n = normalize(number);
        // The carrier patterns are tried only on numbers that already pass this 11-digit check.
        if (n == null || !MOBILE.matcher(n).matches()) {
            return null;
        }
        if (YIDONG.matcher(n).matches()) {
            return Phone_Type.yidong;
        }
        if (LIANTONG.matcher(n).matches()) {
            return Phone_Type.liantong;
        }
        if (DIANXIN.matcher(n).matches() && n.length() == 11) {
            return Phone_Type.dianxin;
        }
        return null;
    }

    /**
     * 隐去中间四位，如 13812345678 得到 138****5678
     */
    public static String getAnonymousPhoneNum(String number) {
        // The input is masked as given, without normalize, so separators or a "+86" prefix stay in
        // the kept characters.
        if (number == null || number.length() < 7) {
            return number;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }
}
