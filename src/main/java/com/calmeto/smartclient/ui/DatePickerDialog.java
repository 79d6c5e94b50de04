/*
 * Shows two date pickers preset from copies of the given start and end calendars, and reads the
 * picked days back as new calendars. The pickers exist only after onCreate has found them, so the
 * getters work only once the dialog has been created.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import com.calmeto.smartclient.R;

import java.util.Calendar;

/**
 * Picks a date range: a start and an end picker over the confirm and cancel buttons. Neither
 * button closes the dialog; the listener does.
 */
public class DatePickerDialog extends MessageDialog {
    private final Calendar start, end;
    private DatePicker startPicker, endPicker;

    public DatePickerDialog(Context context, Calendar start, Calendar end) {
        super(context);
        // Cloning means later changes to the caller's calendars do not alter what onCreate
        // presets.
        this.start = (Calendar) start.clone();
        this.end = (Calendar) end.clone();
    }

    @Override
    protected int initLayoutResId() {
        return R.layout.date_range_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPicker = findViewById(R.id.start_picker);
        endPicker = findViewById(R.id.end_picker);
        // Calendar.MONTH and DatePicker both count months from 0, so the value passes through
        // unchanged.
        startPicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        endPicker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Each call builds a new Calendar, so changing the result does not move the picker.
     */
    public Calendar getStartCal() {
        return picked(startPicker);
    }

    public Calendar getEndCal() {
        return picked(endPicker);
    }

    private static Calendar picked(DatePicker p) {
        Calendar c = Calendar.getInstance();
        // clear() drops the time of day, so picking 5 March gives 5 March at 00:00:00.000 in the
        // default time zone.
        c.clear();
        c.set(p.getYear(), p.getMonth(), p.getDayOfMonth());
        return c;
    }
}
