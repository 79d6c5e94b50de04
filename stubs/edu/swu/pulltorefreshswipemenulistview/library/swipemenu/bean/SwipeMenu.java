// Replacement for PullToRefreshSwipeMenuListView (not served): the items a row's menu offers.
package edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
