/*
 * Binds the views of a ChargerActivity layout: one field, paramType, plus twelve click sources.
 * Eleven of them forward the clicked view to the shared onClickListener(View). The data-parameter
 * view calls paramTypeOnclick() with no argument. Clickable views are kept in private fields so
 * unbind can detach their listeners. unbind clears paramType and those listeners, then nulls
 * target, and a second call throws.
 */
package com.calmeto.smartclient.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmeto.smartclient.R;

public class ChargerActivity_ViewBinding<T extends ChargerActivity> implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; null means the bindings are cleared.
     */
    protected T target;

    /**
     * Each of these fields holds one view that got a listener, so unbind can take it off again.
     */
    private View view2131297495;

    private View view2131296520;

    private View view2131296927;

    private View view2131296917;

    private View view2131296369;

    private View view2131297217;

    private View view2131296922;

    private View view2131297225;

    private View view2131297293;

    private View view2131297381;

    private View view2131296882;

    private View view2131297059;

    @UiThread
    public ChargerActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The description names only the method, so a missing view reports paramTypeOnclick. The
        // castView call below reports the field name if the type is wrong.
        view = Utils.findRequiredView(source, R.id.tv_data_param, "method 'paramTypeOnclick'");
        target.paramType = Utils.castView(view, R.id.tv_data_param, "field 'paramType'", TextView.class);
        view2131297495 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Called without the view, unlike the other handlers.
                target.paramTypeOnclick();
            }
        });
        // This view and the ten below all call the same onClickListener. The clicked view p0 is
        // the only thing that lets it tell the eleven sources apart.
        view = Utils.findRequiredView(source, R.id.canshu, "method 'onClickListener'");
        view2131296520 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The listener is debounced, so a rapid second tap before the first is handled is
                // dropped.
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.lianjieshbei, "method 'onClickListener'");
        view2131296927 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.left_chart, "method 'onClickListener'");
        view2131296917 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.back_lay, "method 'onClickListener'");
        view2131296369 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.right_chart, "method 'onClickListener'");
        view2131297217 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.leftview, "method 'onClickListener'");
        view2131296922 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rightview, "method 'onClickListener'");
        view2131297225 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.set_lay, "method 'onClickListener'");
        view2131297293 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.sure_tv, "method 'onClickListener'");
        view2131297381 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.last, "method 'onClickListener'");
        view2131296882 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        // Last binding; every lookup above throws if its id is missing, so a partly bound activity
        // cannot result.
        view = Utils.findRequiredView(source, R.id.next, "method 'onClickListener'");
        view2131297059 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against unbinding twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // paramType is the only field this binding assigns on target, so it is the only one
        // cleared.
        target.paramType = null;

        // Detaching the listeners releases each view's reference to target through the anonymous
        // listener.
        view2131297495.setOnClickListener(null);
        view2131297495 = null;
        view2131296520.setOnClickListener(null);
        view2131296520 = null;
        view2131296927.setOnClickListener(null);
        view2131296927 = null;
        view2131296917.setOnClickListener(null);
        view2131296917 = null;
        view2131296369.setOnClickListener(null);
        view2131296369 = null;
        view2131297217.setOnClickListener(null);
        view2131297217 = null;
        view2131296922.setOnClickListener(null);
        view2131296922 = null;
        view2131297225.setOnClickListener(null);
        view2131297225 = null;
        view2131297293.setOnClickListener(null);
        view2131297293 = null;
        view2131297381.setOnClickListener(null);
        view2131297381 = null;
        view2131296882.setOnClickListener(null);
        view2131296882 = null;
        view2131297059.setOnClickListener(null);
        view2131297059 = null;

        // Nulled last so any later unbind call fails the check above.
        this.target = null;
    }
}
