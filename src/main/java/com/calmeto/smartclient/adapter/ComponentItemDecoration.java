/*
 * Pads every component grid cell by 2dp on each side, so neighbouring cells end up 4dp apart.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of 2dp around each cell of the component grid.
 */
public class ComponentItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public ComponentItemDecoration(Context context) {
        // 2dp converted to pixels by screen density and truncated; at density 3.0 that is 6px.
        space = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
