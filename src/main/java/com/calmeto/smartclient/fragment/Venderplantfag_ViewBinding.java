package com.calmeto.smartclient.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmeto.smartclient.R;

/**
 * Binds Venderplantfag's search box and search button with its click; unbind() releases them and
 * the listener.
 */
public class Venderplantfag_ViewBinding<T extends Venderplantfag> implements Unbinder {
  protected T target;

  private View viewSearch;

  @UiThread
  public Venderplantfag_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etSearchName = Utils.findRequiredViewAsType(source, R.id.et_search_plant, "field 'etSearchName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.rightview, "field 'rlSearchBtn' and method 'searchPlant'");
    target.rlSearchBtn = Utils.castView(view, R.id.rightview, "field 'rlSearchBtn'", RelativeLayout.class);
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchPlant();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etSearchName = null;
    target.rlSearchBtn = null;

    viewSearch.setOnClickListener(null);
    viewSearch = null;

    this.target = null;
  }
}
