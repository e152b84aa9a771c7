/*
 * Shows five item views in a vertical column, with the current item in the middle and two
 * neighbours on each side, and rebuilds them from the adapter whenever the current item changes.
 * Touch handling turns vertical drag distance into whole-item steps passed to setCurrentItem. It
 * also tells the scrolling listeners when a drag starts and when it ends. Items appear only once
 * an adapter is set, and setting one resets the current item to 0.
 */
package com.pribeno.all.pakistan.fm.radio.Wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: shows the adapter's item views with the current one in the middle. Dragging
 * it up or down by one item's height moves the current item by one, and the scrolling listeners
 * hear when a drag starts and when it ends.
 */
public class WheelView extends LinearLayout {

    /**
     * With five rows, the current item always sits at the third position of the column.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int ITEM_HEIGHT_DP = 40;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private boolean isScrolling;
    private float lastTouchY;
    private float draggedDistance;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves the current item, kept within the adapter's items.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Clamps the index to 0 through count-1: with 10 items, 12 becomes 9 and -3 becomes 0.
        currentItem = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        rebuildItems();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Converts 40 dp to pixels for this display; at density 2 that is 80 px.
     */
    private int itemHeight() {
        return Math.round(ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    private void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // Covers currentItem-2 to currentItem+2; slots outside the adapter get an empty item, so
        // the current item stays centred even at either end.
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            // Passing null as the cached view makes the adapter build fresh views on every
            // rebuild.
            View item = viewAdapter.getItem(i, null, this);
            if (item == null) {
                item = viewAdapter.getEmptyItem(null, this);
            }
            // The current item stands out; its neighbours are faded.
            item.setAlpha(i == currentItem ? 1f : 0.35f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                draggedDistance = 0;
                // Returning true for the down event is what lets this view receive the move events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isScrolling) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // Dragging upwards brings the following items into the middle.
                draggedDistance += lastTouchY - event.getY();
                lastTouchY = event.getY();
                // Steps truncate toward zero and the remainder is kept. With 80 px items, a 200 px
                // drag upward gives 2 steps and leaves 40 px; a 90 px drag downward gives -1 and
                // leaves -10.
                int steps = (int) (draggedDistance / itemHeight());
                if (steps != 0) {
                    // At either end setCurrentItem clamps the index, but the distance is still
                    // consumed, so dragging past the end builds up no extra movement.
                    draggedDistance -= steps * itemHeight();
                    setCurrentItem(currentItem + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap with no move never started scrolling, so no finish is reported for it.
                if (isScrolling) {
                    isScrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
