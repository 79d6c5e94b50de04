/*
 * Tracks each gesture from ACTION_DOWN to ACTION_UP to spot a pull from the top, and a footer tap
 * to ask for more. The refreshing and loading flags block a second request until the owner calls
 * stopRefresh or stopLoadMore. Each request goes to the IXListViewListener, and without one,
 * nothing happens.
 */
package com.calmeto.smartclient.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.smartclient.R;

/**
 * A ListView whose header row (always position 0) refreshes the list when it is pulled down from
 * the top, and whose footer row, shown while loading more is enabled, loads the next page when
 * tapped. Neither row reaches the item click listener.
 */
public class XListView extends ListView {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The visible TextViews inside the header and footer rows.
     */
    private TextView header, footer;
    private IXListViewListener listener;
    /**
     * Pull-to-refresh starts on and load-more starts off, so the footer stays hidden until
     * setPullLoadEnable(true).
     */
    private boolean pullRefresh = true, pullLoad, refreshing, loading;
    /**
     * Appended to the header text on the next refresh only.
     */
    private String refreshTime = "";
    /**
     * -1 means no ACTION_DOWN has been seen for the current gesture.
     */
    private float downY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /** The header and footer rows keep their place; their text collapses to nothing while hidden. */
    private void init(Context context) {
        header = row(context, true);
        footer = row(context, false);
        footer.setText(R.string.xlistview_footer_hint_normal);
        // The tap is ignored while a load is under way, when loading more is off, or when no
        // listener is set.
        footer.setOnClickListener(v -> {
            if (pullLoad && !loading && listener != null) {
                loading = true;
                // This text stays until stopLoadMore restores the hint.
                footer.setText(R.string.wanming);
                listener.onLoadMore();
            }
        });
    }

    /**
     * Wrapping the TextView in a FrameLayout keeps the row in the list while its text is GONE, so
     * the header always sits at position 0. Passing false for isSelectable keeps the row away from
     * item clicks.
     */
    private TextView row(Context context, boolean top) {
        FrameLayout row = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 20, 0, 20);
        text.setVisibility(GONE);
        row.addView(text, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // init runs from every constructor, so both rows are added before any adapter is set.
        if (top) addHeaderView(row, null, false);
        else addFooterView(row, null, false);
        return text;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        // Only the header is hidden here, and refreshTime is left as it was.
        header.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText(R.string.xlistview_footer_hint_normal);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
            // For example, a down at rawY 300 and an up at 420 gives 120, which is over 100, so it
            // counts if the first row is visible; an up at 380 gives 80 and does not.
            boolean pulled = ev.getRawY() - downY > 100 && getFirstVisiblePosition() == 0;
            // Cleared on every up, so an up with no down before it can never trigger a refresh.
            downY = -1;
            if (pulled && pullRefresh && !refreshing && listener != null) {
                refreshing = true;
                header.setText(getContext().getString(R.string.xlistview_header_hint_loading) + "\n"
                        + getContext().getString(R.string.xlistview_header_last_time) + refreshTime);
                header.setVisibility(VISIBLE);
                listener.onRefresh();
            }
        }
        // Every event still reaches ListView, so scrolling and item clicks work as usual.
        return super.onTouchEvent(ev);
    }
}
