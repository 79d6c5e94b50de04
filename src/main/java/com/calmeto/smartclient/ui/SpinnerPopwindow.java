/*
 * Specializes the generic SpinerPopWindow to Popbean items. It passes the list and click listener
 * straight through, together with a fixed true flag that the superclass handles.
 */
package com.calmeto.smartclient.ui;

import android.content.Context;
import android.widget.AdapterView;

import com.calmeto.smartclient.bean.Popbean;
import com.calmeto.smartclient.custom.SpinerPopWindow;

import java.util.List;

/**
 * The drop-down list of Popbean names.
 */
public class SpinnerPopwindow extends SpinerPopWindow<Popbean> {
    public SpinnerPopwindow(Context context, List<Popbean> list, AdapterView.OnItemClickListener clickListener) {
        super(context, list, clickListener, true);
    }
}
