/*
 * Wires an activity's views to its fields after the layout is inflated, sends clicks on the date
 * button and on the title text to the same chooseData() call, and copies four strings from
 * resources into the target. The constructor runs once against the inflated view tree. unbind()
 * then clears the view fields and detaches both listeners, and a second unbind() throws because
 * target is already null.
 */
package com.calmeto.smartclient.vender;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmeto.smartclient.R;

/**
 * Binds MonthAlarmAct's views, title and arrow clicks and strings from source; unbind() releases the
 * views and the listeners.
 */
public class MonthAlarmAct_ViewBinding<T extends MonthAlarmAct> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind() can detach the listener set on the title text view; view2131297493 holds the
   * image button for the same reason.
   */
  private View view2131297494;

  private View view2131297493;

  @UiThread
  public MonthAlarmAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ib_data_choose, "field 'dateChooseIb' and method 'chooseData'");
    target.dateChooseIb = Utils.castView(view, R.id.ib_data_choose, "field 'dateChooseIb'", ImageButton.class);
    view2131297493 = view;
    // Both listeners call chooseData(), so tapping either the button or the title opens the same
    // chooser; the debouncing base class filters out repeated quick taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseData();
      }
    });
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_data_choose, "field 'title' and method 'chooseData'");
    target.title = Utils.castView(view, R.id.tv_data_choose, "field 'title'", TextView.class);
    view2131297494 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseData();
      }
    });
    Resources res = source.getResources();
    target.DATE_TYPE_MONTH = res.getString(R.string.date_type_month);
    target.DATE_TYPE_YEAR = res.getString(R.string.date_type_year);
    target.DATE_TYPE_HISTORY = res.getString(R.string.date_type_history);
    target.alarmUnit = res.getString(R.string.alarm_unit);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null only at the end of unbind(), so a null here means unbind() already ran
    // and the view fields are gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dateChooseIb = null;
    target.titleLayout = null;
    target.title = null;

    view2131297494.setOnClickListener(null);
    view2131297494 = null;
    view2131297493.setOnClickListener(null);
    view2131297493 = null;

    this.target = null;
  }
}
