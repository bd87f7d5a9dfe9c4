package com.core.sdk.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常信息工具
 */
public class ExceptionUtil {

    public static String getStackTrace(Throwable t) {
        // Null gives an empty string, not "null".
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * The message of the throwable (or of its deepest cause that has one); the class name when no
     * message exists.
     */
    public static String getErrorMessage(Throwable t) {
        if (t == null) {
            return "";
        }
        Throwable cur = t;
        String msg = cur.getMessage();
        // Follows causes until one has a message, and stops at a cause that points to itself.
        while ((msg == null || msg.length() == 0) && cur.getCause() != null && cur.getCause() != cur) {
            cur = cur.getCause();
            msg = cur.getMessage();
        }
        // The fallback is the outer throwable's class name, never the cause's.
        return (msg == null || msg.length() == 0) ? t.getClass().getName() : msg;
    }
}
