package com.pelverix.task;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells the scan of the app folder which files there are the app's own data, not books to import.
 */
public class IgnoreFileChecker {

    /**
     * Names (without suffix) of data files the app writes into its folder, e.g. HuoDongTask's
     * huo_dong_hand.txt.
     */
    private static final Set<String> APP_FILES = new HashSet<String>(Arrays.asList("huo_dong_hand"));

    /**
     * Hidden files (name starting with ".") and the app's own data files are ignored.
     */
    public static boolean isIgnored(String fileNameNoSuffix) {
        // Null or empty names are ignored rather than imported.
        if (fileNameNoSuffix == null || fileNameNoSuffix.length() == 0) {
            return true;
        }
        // Matching is exact and case-sensitive, and the name must already have its suffix removed.
        return fileNameNoSuffix.startsWith(".") || APP_FILES.contains(fileNameNoSuffix);
    }
}
