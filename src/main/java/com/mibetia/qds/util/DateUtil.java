package com.mibetia.qds.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String getDateMinute(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    public static String getDefaultDate(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /**
     * Recent times relative to now ("刚刚", "5分钟前", "3小时前"), older ones as a date.
     */
    public static String getCustomStr(long millis) {
        long d = System.currentTimeMillis() - millis;
        if (d < 60 * 1000L) return "刚刚";
        if (d < 60 * 60 * 1000L) return d / 60000 + "分钟前";
        if (d < 24 * 60 * 60 * 1000L) return d / 3600000 + "小时前";
        return getDateMinute(millis);
    }

    /**
     * 1-based month of the year.
     */
    public static int getMonth(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.MONTH) + 1;
    }

    /**
     * Millis of a "yyyy-MM-dd" date; 0 for an empty or unreadable one.
     */
    public static long getMillisFromDate(String date) {
        if (StringUtils.isNullOrEmpty(date)) return 0;
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
