/*
 * Moves a year-month-day date string one day forward or back by hand-coded calendar rules and
 * rebuilds it with the same separator, zero-padding month and day.
 */
package com.calmeto.smartclient.utils;

import java.util.ArrayList;

public class tools {
    /**
     * isAdd chooses forward or back and isDashStatus chooses the separator; isLegalDate is reused
     * as a flag marking that the 31-day month block handled the date, so passing true skips the
     * 30-day month block.
     */
    public static String getdta(boolean isAdd, boolean isLegalDate, String oldDateStr, boolean isDashStatus) {
        String nextDate = null;
        String oldDateA[];
        if (isDashStatus) {
            oldDateA = oldDateStr.split("-");
        } else {
            oldDateA = oldDateStr.split("/");
        }
        // Input needs at least three numeric parts; otherwise parsing or indexing throws. The year
        // is never padded in the output.
        int year = Integer.parseInt(oldDateA[0]);
        int month = Integer.parseInt(oldDateA[1]);
        int day = Integer.parseInt(oldDateA[2]);

        // Month lists are kept as strings and compared through parseInt; February is in neither
        // list and has its own branch.
        ArrayList<String> bigMonth = new ArrayList<String>();
        bigMonth.add("1");
        bigMonth.add("3");
        bigMonth.add("5");
        bigMonth.add("7");
        bigMonth.add("8");
        bigMonth.add("10");
        bigMonth.add("12");

        ArrayList<String> smallMonth = new ArrayList<String>();
        smallMonth.add("4");
        smallMonth.add("6");
        smallMonth.add("9");
        smallMonth.add("11");

        // January 1 going back crosses the year, e.g. 2024-01-01 becomes 2023-12-31; January 1
        // going forward falls through to the 31-day block.
        if (month == 1 && day == 1 && !isAdd) {
            year = year - 1;
            month = 12;
            day = 31;
        } else if (month == 2) {
            if (day == 29) {
                if (isAdd) {
                    month = month + 1;
                    day = 1;
                } else {
                    day = day - 1;
                }
            } else if (day == 28) {
                // Leap-year test: 2024-02-28 forward gives 2024-02-29, while 2023-02-28 forward
                // gives 2023-03-01.
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    if (isAdd) {
                        day = day + 1;
                    } else {
                        day = day - 1;
                    }
                } else {
                    if (isAdd) {
                        month = month + 1;
                        day = 1;
                    } else {
                        day = day - 1;
                    }
                }
            } else if (day == 1) {
                // February 1 going back lands on January 31.
                if (isAdd) {
                    day = day + 1;
                } else {
                    month = month - 1;
                    day = 31;
                }
            } else {
                if (isAdd) {
                    day = day + 1;
                } else {
                    day = day - 1;
                }
            }
        } else {
            for (int i = 0; i < bigMonth.size(); i++) {
                if (month == Integer.parseInt(bigMonth.get(i))) {
                    if (day == 31) {
                        if (isAdd) {
                            month = month + 1;
                            day = 1;
                            // Only December can pass 12 here, so December 31 rolls into January 1
                            // of the next year.
                            if (month > 12) {
                                month = 1;
                                year = year + 1;
                            }
                        } else {
                            day = day - 1;
                        }
                    } else if (day == 1 && month != 1) {
                        if (isAdd) {
                            day = day + 1;
                        } else {
                            month = month - 1;
                            // Going back from March 1 needs the leap rule, e.g. 2024-03-01 becomes
                            // 2024-02-29; for other months the two loops below overwrite the day
                            // with 31 or 30.
                            if (month == 2) {
                                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                                    day = 29;
                                } else {
                                    day = 28;
                                }
                            }

                            for (int j = 0; j < bigMonth.size(); j++) {
                                if (month == Integer.parseInt(bigMonth.get(j))) {
                                    day = 31;
                                }
                            }

                            for (int j = 0; j < smallMonth.size(); j++) {
                                if (month == Integer.parseInt(smallMonth
                                        .get(j))) {
                                    day = 30;
                                }
                            }
                        }
                    } else {
                        if (isAdd) {
                            day = day + 1;
                        } else {
                            day = day - 1;
                        }
                    }
                    // Marks the date as handled so the 30-day block below is skipped.
                    isLegalDate = true;
                    // stop so the shifted month is not matched again
                    break;
                }
            }

            if (isLegalDate == false) {
                // No break is needed, because every month this block produces (3, 5, 7, 8, 10 or
                // 12) is absent from the list and so cannot match twice; going back from day 1
                // always lands on a 31-day month.
                for (int smallIndex = 0; smallIndex < smallMonth.size(); smallIndex++) {
                    if (month == Integer.parseInt(smallMonth.get(smallIndex))) {
                        if (day == 30) {
                            if (isAdd) {
                                month = month + 1;
                                day = 1;
                            } else {
                                day = day - 1;
                            }
                        } else if (day == 1) {
                            if (isAdd) {
                                day = day + 1;
                            } else {
                                month = month - 1;
                                day = 31;
                            }
                        } else {
                            if (isAdd) {
                                day = day + 1;
                            } else {
                                day = day - 1;
                            }
                        }
                    }
                }
            }
        }

        String monthStr = month + "";
        String dayStr = day + "";

        // Single-digit parts get a leading zero, e.g. month 3 and day 1 become "03" and "01".
        if (month < 10) {
            monthStr = "0" + month;
        }

        if (day < 10) {
            dayStr = "0" + day;
        }


        // Output uses the same separator the input was split on.
        if (isDashStatus) {
            nextDate = year + "-" + monthStr + "-" + dayStr;
        } else {
            nextDate = year + "/" + monthStr + "/" + dayStr;
        }

        return nextDate;
    }
}
