/*
 * Small helpers for strings and file sizes; getPrintSize turns a byte count into text with the
 * largest unit that fits, up to GB.
 */
package com.mibetia.qds.util;

import java.io.File;

public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * Byte count as text with a unit, e.g. 1536 gives "1.50KB".
     */
    public static String getPrintSize(long size) {
        if (size < 1024) return size + "B";
        String[] units = {"KB", "MB", "GB"};
        double s = size / 1024.0;
        int i = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB, so 5 TB gives
        // "5120.00GB".
        while (s >= 1024 && i < units.length - 1) {
            s /= 1024;
            i++;
        }
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2f%s", s, units[i]);
    }
}
