/*
 * Binds the views of a CaijiqiinfoAct layout to that activity's fields and attaches its click
 * handlers, and unbind undoes both. The constructor finds each view by id under source, casts it
 * to the field's type, and keeps every clickable view in a private field so unbind can detach its
 * listener later. Every listener is a DebouncingOnClickListener that forwards to a method on
 * target. The object works once: after unbind, a second call throws.
 */
package com.calmeto.smartclient.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.ui.MLineChart;

public class CaijiqiinfoAct_ViewBinding<T extends CaijiqiinfoAct> implements Unbinder {
    /**
     * Held until unbind; a null value marks the bindings as already cleared.
     */
    protected T target;

    /**
     * These private View fields keep only the views that were given a click listener, so unbind
     * can remove those listeners without looking the views up again.
     */
    private View view2131296558;

    private View view2131296918;

    private View view2131297219;

    private View view2131296593;

    private View view2131297261;

    private View view2131297210;

    @UiThread
    public CaijiqiinfoAct_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not found under source. The description string
        // names the field and method in that error message.
        view = Utils.findRequiredView(source, R.id.component, "field 'comSwitchTv' and method 'switchCompontent'");
        // castView fails with the field name if the view is not a TextView, so a layout change to
        // another widget type shows up here at bind time.
        target.comSwitchTv = Utils.castView(view, R.id.component, "field 'comSwitchTv'", TextView.class);
        view2131296558 = view;
        // The debouncing listener ignores clicks that arrive while an earlier click is still being
        // handled, which blocks fast double taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchCompontent(p0);
            }
        });
        // Bound as a plain View, with no cast and no listener.
        target.view3 = Utils.findRequiredView(source, R.id.view3, "field 'view3'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.lineChart = Utils.findRequiredViewAsType(source, R.id.lineChart, "field 'lineChart'", MLineChart.class);
        target.rightTextTv = Utils.findRequiredViewAsType(source, R.id.right_text_tv, "field 'rightTextTv'", TextView.class);
        target.leftTextTv = Utils.findRequiredViewAsType(source, R.id.left_text_tv, "field 'leftTextTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.left_iv, "field 'leftIv' and method 'seekBarReduce'");
        target.leftIv = Utils.castView(view, R.id.left_iv, "field 'leftIv'", ImageView.class);
        view2131296918 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.seekBarReduce();
            }
        });
        view = Utils.findRequiredView(source, R.id.right_iv, "field 'rightIv' and method 'seekBarAdd'");
        target.rightIv = Utils.castView(view, R.id.right_iv, "field 'rightIv'", ImageView.class);
        view2131297219 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.seekBarAdd();
            }
        });
        target.comSeekBar = Utils.findRequiredViewAsType(source, R.id.small_seekbar, "field 'comSeekBar'", SeekBar.class);
        target.componentLayout = Utils.findRequiredViewAsType(source, R.id.small_collector_layout, "field 'componentLayout'", LinearLayout.class);
        // One view drives two handlers.
        view = Utils.findRequiredView(source, R.id.data_type_tv, "field 'dataTypeTv', method 'showDataTypeWindow', and method 'showDataTypeList'");
        target.dataTypeTv = Utils.castView(view, R.id.data_type_tv, "field 'dataTypeTv'", TextView.class);
        view2131296593 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Both run on each click, in this order, with the same clicked view.
                target.showDataTypeWindow(p0);
                target.showDataTypeList(p0);
            }
        });
        target.localTimeTv = Utils.findRequiredViewAsType(source, R.id.local_time_tv, "field 'localTimeTv'", TextView.class);
        // The date view shares switchCompontent with the component view and the refresh view, so
        // that method gets the clicked view as p0 to tell them apart.
        view = Utils.findRequiredView(source, R.id.sc_date_tv, "field 'dateSelectTv' and method 'switchCompontent'");
        target.dateSelectTv = Utils.castView(view, R.id.sc_date_tv, "field 'dateSelectTv'", TextView.class);
        view2131297261 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchCompontent(p0);
            }
        });
        // This view gets only a listener; target has no field for it.
        view = Utils.findRequiredView(source, R.id.refresh_device_count, "method 'switchCompontent'");
        view2131297210 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchCompontent(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Stops a second unbind from dereferencing fields that are already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the fields lets the activity drop its references to the views after unbind.
        target.comSwitchTv = null;
        target.view3 = null;
        target.recyclerView = null;
        target.lineChart = null;
        target.rightTextTv = null;
        target.leftTextTv = null;
        target.leftIv = null;
        target.rightIv = null;
        target.comSeekBar = null;
        target.componentLayout = null;
        target.dataTypeTv = null;
        target.localTimeTv = null;
        target.dateSelectTv = null;

        // Removing each listener cuts the view's link to the anonymous listener, which holds
        // target.
        view2131296558.setOnClickListener(null);
        view2131296558 = null;
        view2131296918.setOnClickListener(null);
        view2131296918 = null;
        view2131297219.setOnClickListener(null);
        view2131297219 = null;
        view2131296593.setOnClickListener(null);
        view2131296593 = null;
        view2131297261.setOnClickListener(null);
        view2131297261 = null;
        view2131297210.setOnClickListener(null);
        view2131297210 = null;

        // Cleared last, so the guard above trips on any later call.
        this.target = null;
    }
}
