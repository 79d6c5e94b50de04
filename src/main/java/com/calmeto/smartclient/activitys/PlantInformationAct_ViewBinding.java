/*
 * Butter Knife view binding for PlantInformationAct: the constructor assigns the activity's web
 * view container and WebView from the source view, and unbind clears them again.
 * findRequiredViewAsType throws when an id is missing or has another type, and names the quoted
 * field in its message.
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

public class PlantInformationAct_ViewBinding<T extends PlantInformationAct> implements Unbinder {
  protected T target;

  @UiThread
  public PlantInformationAct_ViewBinding(T target, View source) {
    this.target = target;

    target.webviewLayout = Utils.findRequiredViewAsType(source, R.id.plant_info_webview, "field 'webviewLayout'", LinearLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.plant_list_webview, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webviewLayout = null;
    target.webView = null;

    this.target = null;
  }
}
