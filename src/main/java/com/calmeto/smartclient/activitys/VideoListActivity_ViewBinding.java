/*
 * Connects the add_camera_btn view to VideoListActivity. The constructor stores the view in
 * addCameraBtn and forwards its debounced clicks to openScanActivity, and unbind undoes both.
 */
package com.calmeto.smartclient.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calmeto.smartclient.R;

public class VideoListActivity_ViewBinding<T extends VideoListActivity> implements Unbinder {
	protected T target;

	/**
	 * Keeps the bound view so unbind can remove its click listener.
	 */
	private View view2131296316;

	@UiThread
	public VideoListActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// findRequiredView fails with the given description if the layout lacks add_camera_btn.
		view = Utils.findRequiredView(source, R.id.add_camera_btn, "field 'addCameraBtn' and method 'openScanActivity'");
		target.addCameraBtn = Utils.castView(view, R.id.add_camera_btn, "field 'addCameraBtn'", ImageButton.class);
		view2131296316 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.openScanActivity();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind throws, because target is nulled at the end of the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.addCameraBtn = null;

		view2131296316.setOnClickListener(null);
		view2131296316 = null;

		this.target = null;
	}
}
