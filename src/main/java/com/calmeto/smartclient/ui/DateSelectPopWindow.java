package com.calmeto.smartclient.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.utils.AppUtil;

/**
 * The date presets of the alarm lists (today, yesterday, this week, month, year, all time, a
 * range). A tap goes to the caller's listener; the last chosen preset stays marked in the next
 * popup. The window behind is dimmed while it shows.
 */
public class DateSelectPopWindow extends PopupWindow {
    private static final int[] BUTTONS = {R.id.btn_today, R.id.btn_yesterday, R.id.btn_this_week, R.id.btn_this_month,
            R.id.btn_this_year, R.id.btn_total, R.id.btn_date_range};
    private static int selected = R.id.btn_today;
    private final Context context;

    public DateSelectPopWindow(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.date_select_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
        for (int id : BUTTONS) getContentView().findViewById(id).setOnClickListener(listener);
        mark();
    }

    public void refreshBtnState(View clicked) {
        selected = clicked.getId();
        mark();
    }

    private void mark() {
        for (int id : BUTTONS) getContentView().findViewById(id).setSelected(id == selected);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (context instanceof Activity) AppUtil.backgroundAlpha((Activity) context, 0.6f);
        super.showAsDropDown(anchor);
    }
}
