/*
 * Turns RecyclerView touches into item clicks by feeding every event offered to an item touch
 * listener into a GestureDetector, without intercepting. Because nothing is intercepted, scrolling
 * and child views keep their normal handling. Single tap-ups and long presses are mapped to the
 * child view under the touch point and its adapter position, then passed to the caller's
 * OnItem2ClickListener.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's cells into item clicks with the cell and its
 * adapter position.
 */
public class RecyclerViewClickListener implements RecyclerView.OnItemTouchListener {
    public interface OnItem2ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final GestureDetector detector;

    /**
     * The detector's callbacks capture this recyclerView and listener, so the instance must be
     * added to the same RecyclerView.
     */
    public RecyclerViewClickListener(Context context, RecyclerView recyclerView, OnItem2ClickListener listener) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A touch on empty space finds no child and reports nothing. The position can be
                // RecyclerView.NO_POSITION (-1) for a child that is being removed or is not yet
                // laid out.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                // Returns true whether or not a child was hit.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        detector.onTouchEvent(e);
        // Returning false leaves the gesture to the RecyclerView, which keeps offering later
        // events here, so the detector still sees the whole gesture.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
