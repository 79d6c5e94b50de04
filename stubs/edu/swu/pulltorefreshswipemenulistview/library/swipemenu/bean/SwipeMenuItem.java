// Replacement for PullToRefreshSwipeMenuListView (not served): one menu item: a title and/or an icon on a background.
package edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    private int width, title, titleSize, titleColor, icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public void setTitleSize(int sp) {
        this.titleSize = sp;
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /** The item as a view of the menu. */
    public TextView toView() {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        // The width is only a minimum here, and the dialog row shares its width evenly among
        // items. The library's menu gives each item exactly this width.
        v.setMinWidth(width);
        v.setBackground(background);
        if (title != 0) v.setText(title);
        if (titleSize > 0) v.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        if (titleColor != 0) v.setTextColor(titleColor);
        if (icon != 0) v.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        return v;
    }
}
