/*
 * Butter Knife binding for HomeActivi. The constructor finds each required view in source, assigns
 * it to the target's fields and wires the map switch button to target.switchMap through a
 * debouncing click listener. unbind() nulls those fields, removes the listener and clears target,
 * so a second unbind() throws IllegalStateException.
 */
package com.calmeto.smartclient.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmeto.smartclient.R;

/**
 * Binds HomeActivi's map switch, address and title bars and web map; unbind() releases them and
 * the switch's listener.
 */
public class HomeActivi_ViewBinding<T extends HomeActivi> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind() can remove the click listener it set.
   */
  private View viewSwitchMap;

  @UiThread
  public HomeActivi_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source; the description string names the
    // field and the method in that error.
    view = Utils.findRequiredView(source, R.id.switch_map_btn, "field 'switchMapBtn' and method 'switchMap'");
    target.switchMapBtn = Utils.castView(view, R.id.switch_map_btn, "field 'switchMapBtn'", Button.class);
    viewSwitchMap = view;
    // DebouncingOnClickListener drops clicks that follow too closely, so a double tap does not run
    // switchMap twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchMap(p0);
      }
    });
    target.addressLayout = Utils.findRequiredViewAsType(source, R.id.address_layout, "field 'addressLayout'", RelativeLayout.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", LinearLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, because target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.switchMapBtn = null;
    target.addressLayout = null;
    target.titleLayout = null;
    target.webView = null;

    viewSwitchMap.setOnClickListener(null);
    viewSwitchMap = null;

    this.target = null;
  }
}
