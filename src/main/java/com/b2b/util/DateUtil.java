/*
 * Formats epoch milliseconds as date text in three patterns through one helper. Example: 0 in a
 * UTC+8 default zone gives "1970-01-01 08:00".
 */
package com.b2b.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化(参数为毫秒)
 */
public class DateUtil {

    public static String dateToString(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String dateToStringForMMdd(long time) {
        return format("MM-dd", time);
    }

    public static String dateToStringForyyyyMM(long time) {
        return format("yyyy-MM", time);
    }

    private static String format(String pattern, long time) {
        // Each call makes a new formatter, since SimpleDateFormat is not thread-safe. The device's
        // default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
