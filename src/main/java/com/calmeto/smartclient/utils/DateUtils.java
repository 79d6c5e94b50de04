package com.calmeto.smartclient.utils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time zone helpers.
 */
public class DateUtils {
    /** The device's current UTC offset as "GMT+08:00" (daylight saving included). */
    public static String getCurrentTimeZone() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.ROOT, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }
}
