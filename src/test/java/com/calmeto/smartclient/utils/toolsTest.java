/*
 * Checks that tools.getdta moves a date string one day forward (first argument true) or back
 * (false) across month ends, leap days and a year end. A true last argument goes with
 * dash-separated dates and a false one with slash-separated dates.
 */
package com.calmeto.smartclient.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class toolsTest {
    private static String next(String date) {
        return tools.getdta(true, false, date, true);
    }

    private static String previous(String date) {
        return tools.getdta(false, false, date, true);
    }

    @Test
    public void stepsOverMonthEnds() {
        assertEquals("2021-02-01", next("2021-01-31"));
        assertEquals("2021-05-01", next("2021-04-30"));
        assertEquals("2021-04-30", previous("2021-05-01"));
        assertEquals("2021-03-31", previous("2021-04-01"));
        assertEquals("2021-01-31", previous("2021-02-01"));
        assertEquals("2021-04-30", next("2021-04-29"));
    }

    @Test
    public void februaryFollowsTheGregorianLeapRule() {
        assertEquals("2024-02-29", next("2024-02-28"));
        assertEquals("2000-02-29", next("2000-02-28"));
        // 1900 is divisible by 100 but not by 400, so it has no February 29th; 2000 is divisible
        // by 400 and 2024 by 4, so both have one.
        assertEquals("1900-03-01", next("1900-02-28"));
        assertEquals("2024-03-01", next("2024-02-29"));
        assertEquals("2024-02-29", previous("2024-03-01"));
        assertEquals("2023-02-28", previous("2023-03-01"));
    }

    @Test
    public void crossesTheYearAndKeepsTheSlashSeparator() {
        assertEquals("2022/01/01", tools.getdta(true, false, "2021/12/31", false));
        // The input has an unpadded month and day, yet the expected result is zero-padded.
        assertEquals("2020/12/31", tools.getdta(false, false, "2021/1/1", false));
    }
}
