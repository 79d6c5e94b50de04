package com.calmeto.smartclient.utils;

import java.util.Calendar;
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

    /**
     * {start, end} as "yyyy-MM-dd" of the last "year", else the last month, ending tomorrow as
     * UsermanagementAct's 7 and 14 day ranges do.
     */
    public static String[] getDate(String period) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        String end = Utils.DateFormat("yyyy-MM-dd", c.getTime());
        c.add("year".equals(period) ? Calendar.YEAR : Calendar.MONTH, -1);
        return new String[]{Utils.DateFormat("yyyy-MM-dd", c.getTime()), end};
    }
}
