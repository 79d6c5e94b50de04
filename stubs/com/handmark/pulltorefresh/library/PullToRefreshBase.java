// Replacement for the handmark PullToRefresh library (not served): a vertical layout of a header line
// over the refreshable view. Pulling down by 48dp while the view is at its top refreshes: the header
// shows the last-updated label and the listener runs, until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode { PULL_FROM_START }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView header;
    private final T refreshableView;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private float downY = -1;

    protected PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setPadding(pad, pad, pad, pad);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        refreshableView.setOnTouchListener(this::pull);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return header::setText;
    }

    /** Shows the header and calls the listener, unless a refresh is running. */
    public final void setRefreshing() {
        if (refreshing) return;
        refreshing = true;
        header.setVisibility(VISIBLE);
        if (listener != null) listener.onRefresh(this);
    }

    public final void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    /** Touches of the view: a pull from its top refreshes; the view still gets them. */
    private boolean pull(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) downY = isReadyForPullStart() ? ev.getY() : -1;
        else if (ev.getAction() == MotionEvent.ACTION_MOVE && downY >= 0
                && ev.getY() - downY > 48 * getResources().getDisplayMetrics().density) {
            downY = -1;
            setRefreshing();
        }
        return false;
    }
}
