// Replacement for PullToRefreshSwipeMenuListView (not served): a ListView whose first row is the
// pull-to-refresh header (so item clicks count from 1). Pulling down from the top calls onRefresh; with
// load-more on, a footer row calls onLoadMore when tapped. A long press on a row opens the row's menu
// (from the creator) in a dialog, between the swipe listener's start and end; picking an item calls the menu
// listener with the data position.
package edu.swu.pulltorefreshswipemenulistview.library;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnSwipeListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;

public class PullToRefreshSwipeMenuListView extends ListView {
    private final TextView header, footer;
    private boolean refreshEnabled = true, loadEnabled, refreshing;
    private float downY = -1;
    private IXListViewListener listener;
    private SwipeMenuCreator creator;
    private OnMenuItemClickListener menuListener;
    private OnSwipeListener swipeListener;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.listViewStyle);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setPadding(pad, pad, pad, pad);
        footer = new TextView(context);
        footer.setPadding(pad, pad, pad, pad);
        footer.setText("…");
        footer.setOnClickListener(v -> {
            if (listener != null) listener.onLoadMore();
        });
        addHeaderView(header, null, false);
        setOnItemLongClickListener((parent, view, position, id) -> showMenu(position - getHeaderViewsCount()));
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        if (enable == loadEnabled) return;
        loadEnabled = enable;
        if (enable) addFooterView(footer, null, false);
        else removeFooterView(footer);
    }

    public void setRefreshTime(String time) {
        header.setText(time);
    }

    public void stopRefresh() {
        // Only clears the flag that holds back a second onRefresh. The header here is a plain text
        // row whose height never changes, so there is nothing to reset, while the library's
        // XListView-style header shrinks back out of sight.
        refreshing = false;
    }

    /**
     * Empty in this stub because the footer keeps no loading state. The library's list sets its
     * footer back to the normal state here.
     */
    public void stopLoadMore() {
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
            // A refresh needs a pull longer than twice the header's height plus one pixel. For a
            // 40 px header, that is more than 81 px. The library instead grows the header as the
            // finger moves.
            boolean pulled = ev.getY() - downY > 2 * header.getHeight() + 1;
            downY = -1;
            if (pulled && refreshEnabled && !refreshing && listener != null) {
                refreshing = true;
                listener.onRefresh();
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean showMenu(int position) {
        if (creator == null || position < 0) return false;
        SwipeMenu menu = new SwipeMenu();
        creator.create(menu);
        Dialog dialog = new Dialog(getContext());
        LinearLayout row = new LinearLayout(getContext());
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            View v = item.toView();
            int index = i;
            v.setOnClickListener(x -> {
                dialog.dismiss();
                if (menuListener != null) menuListener.onMenuItemClick(position, menu, index);
            });
            row.addView(v, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        dialog.setContentView(row);
        if (swipeListener != null) {
            swipeListener.onSwipeStart(position);
            dialog.setOnDismissListener(d -> swipeListener.onSwipeEnd(position));
        }
        dialog.show();
        return true;
    }
}
