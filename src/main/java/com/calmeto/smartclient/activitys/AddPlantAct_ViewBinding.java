/*
 * Writes the web view and its container from the inflated layout into the activity's fields.
 * unbind() nulls them and the stored target, so a second call throws.
 */
package com.calmeto.smartclient.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calmeto.smartclient.R;

/**
 * Binds AddPlantAct's web map views; unbind() releases them.
 */
public class AddPlantAct_ViewBinding<T extends AddPlantAct> implements Unbinder {
  protected T target;

  @UiThread
  public AddPlantAct_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has another type.
    target.webView = Utils.findRequiredViewAsType(source, R.id.plant_list_webview, "field 'webView'", WebView.class);
    target.webviewLayout = Utils.findRequiredViewAsType(source, R.id.webview_layout, "field 'webviewLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;
    target.webviewLayout = null;

    this.target = null;
  }
}
