/*
 * Finds the cache-size text and the clear-cache row in the inflated view, writes the text into the
 * activity's field and sends the row's clicks to clearCache(). unbind() undoes both and may run
 * only once.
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

/**
 * Binds AboutVenderadmininfoAct's cache size and the clear-cache row's click; unbind() releases
 * them and the listener.
 */
public class AboutVenderadmininfoAct_ViewBinding<T extends AboutVenderadmininfoAct> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind() can detach its listener.
   */
  private View viewClearCache;

  @UiThread
  public AboutVenderadmininfoAct_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvCache = Utils.findRequiredViewAsType(source, R.id.tv_cache, "field 'tvCache'", TextView.class);
    // findRequiredView fails with the quoted description when the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.rl_clear_cache, "method 'clearCache'");
    viewClearCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCache();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() ends here, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCache = null;

    viewClearCache.setOnClickListener(null);
    viewClearCache = null;

    this.target = null;
  }
}
