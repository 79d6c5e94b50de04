// Stand-in for the codbking PickTime library: a dialog with the framework DatePicker and an OK button.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Only the date fields are offered, whatever the type; the message shows the picked date in the message format. */
public class DatePickDialog extends Dialog {
    private int yearLimit = 10;
    private String title = "", messageFormat = "yyyy-MM-dd";
    private OnSureLisener onSure;
    private OnChangeLisener onChange;

    public DatePickDialog(Context context) {
        super(context);
    }

    public void setYearLimt(int years) {
        yearLimit = years;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(DateType type) {
    }

    public void setMessageFormat(String format) {
        messageFormat = format;
    }

    public void setOnSureLisener(OnSureLisener listener) {
        onSure = listener;
    }

    public void setOnChangeLisener(OnChangeLisener listener) {
        onChange = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView head = new TextView(getContext());
        head.setText(title);
        TextView message = new TextView(getContext());
        DatePicker picker = new DatePicker(getContext());
        Calendar now = Calendar.getInstance();
        now.add(Calendar.YEAR, -yearLimit);
        picker.setMinDate(now.getTimeInMillis());
        now.add(Calendar.YEAR, 2 * yearLimit);
        picker.setMaxDate(now.getTimeInMillis());
        SimpleDateFormat format = new SimpleDateFormat(messageFormat, Locale.getDefault());
        message.setText(format.format(picked(picker).getTime()));
        picker.setOnDateChangedListener((v, y, m, d) -> {
            message.setText(format.format(picked(picker).getTime()));
            if (onChange != null) onChange.onChanged(picked(picker).getTime());
        });
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            dismiss();
            if (onSure != null) onSure.onSure(picked(picker).getTime());
        });
        root.addView(head);
        root.addView(message);
        root.addView(picker);
        root.addView(ok);
        setContentView(root);
    }

    private static Calendar picked(DatePicker picker) {
        Calendar c = Calendar.getInstance();
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return c;
    }
}
