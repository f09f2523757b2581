package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager subclass that allows for disabling paging behavior if needed.
 *
 * This is done using the built-in method setPagingEnabled(boolean).
 */
public class CustomViewPager extends ViewPager {

    private float startDragX;

    private boolean pagingEnabled = true;
    private boolean pagingRightLimited = false;
    private boolean receiveEvents = true;

    private int pagingRightLimit = 0;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Checks the paging state to determine which action to return.
     *
     * @param event
     * @return boolean
     */
    private boolean performPagingBehavior(MotionEvent event) {
        if (!pagingEnabled) {
            // Disable paging all together.
            return false;
        }

        if (pagingRightLimited && getCurrentItem() == pagingRightLimit) {
            // Disable continued paging to the right.
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startDragX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (startDragX > x) {
                        // Dragging right, so disable.
                        return false;
                    }
                    break;
            }
        }

        // Perform standard paging behavior.
        return true;
    }

    /**
     * Gets the current paging right limit.
     *
     * @return int
     */
    public int getPagingRightLimit() {
        return pagingRightLimit;
    }

    /**
     * Capture the current motion event, and determine if it needs to be handled.
     *
     * @param event
     * @return boolean
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!receiveEvents) {
            return false;
        }

        boolean proceed = performPagingBehavior(event);
        return proceed && super.onInterceptTouchEvent(event);
    }

    /**
     * Handle the touch motion event.
     *
     * @param event
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!receiveEvents) {
            return false;
        }

        boolean proceed = performPagingBehavior(event);
        return proceed && super.onTouchEvent(event);
    }

    /**
     * Set the new state of the paging behavior.
     *
     * @param newState
     */
    public void setPagingEnabled(boolean newState) {
        pagingEnabled = newState;
    }

    /**
     * Set the right paging limit.
     * This is generally set to the current pager position to stop paging to the right.
     *
     * @param value
     */
    public void setPagingRightLimit(int value) {
        pagingRightLimit = value;
    }

    /**
     * Set the right paging limited state.
     *
     * @param newState
     */
    public void setPagingRightLimited(boolean newState) {
        pagingRightLimited = newState;

        if (pagingRightLimited) {
            // Pin the limit to the current item.
            setPagingRightLimit(getCurrentItem());
        }
    }

    /**
     * Set whether the ViewPager is receiving incoming events.
     *
     * @param isReceiving
     */
    public void setReceiveEvents(boolean isReceiving) {
        receiveEvents = isReceiving;
    }
}
