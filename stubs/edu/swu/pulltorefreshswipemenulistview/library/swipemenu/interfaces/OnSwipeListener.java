// Replacement for PullToRefreshSwipeMenuListView (not served): told when a row's menu opens and closes (position counts data rows from 0).
package edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces;

public interface OnSwipeListener {
    void onSwipeStart(int position);

    void onSwipeEnd(int position);
}
