// Replacement for PullToRefreshSwipeMenuListView (not served): told when the list is pulled down or asks for more.
package edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces;

public interface IXListViewListener {
    void onRefresh();

    void onLoadMore();
}
