package com.qualadex.android.ui;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * SnapHelper for RecyclerView that works like a {@link PagerSnapHelper}
 * buts snaps by group of items, instead of single item.
 *
 *  P.S. Group size should be an odd number.
 */

public class GroupPagerSnapHelper extends PagerSnapHelper {

    /**
     * Number of items per group
     */
    private int mGroupSize;

    private int mNextSnapPosition = -1;
    private int mCountFromGroupStartToCenter;

    /**
     * Creates a snap helper to make exactly one group of items snapped at a time
     *
     * @param groupSize Number of items per group. Should be an odd number
     * @throws IllegalArgumentException if groupSize is not an odd number
     */
    public GroupPagerSnapHelper(int groupSize) throws IllegalArgumentException {
        if (groupSize % 2 == 0) {
            throw new IllegalArgumentException("Group size must be odd number");
        }
        mGroupSize = groupSize;
        mCountFromGroupStartToCenter = groupSize / 2;
    }

    private int getCenterPositionForGroup(int position, int positionInGroup) {
        return position - positionInGroup + mCountFromGroupStartToCenter;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View currentSnapView = super.findSnapView(layoutManager);
        if (currentSnapView != null) {
            int currentSnapPosition = layoutManager.getPosition(currentSnapView);
            int positionInGroup = currentSnapPosition % mGroupSize;
            if (positionInGroup != mCountFromGroupStartToCenter) {
                int newSnapPosition = getCenterPositionForGroup(currentSnapPosition, positionInGroup);
                currentSnapView = layoutManager.findViewByPosition(newSnapPosition);
            }
            if (currentSnapView != null) {
                mNextSnapPosition = layoutManager.getPosition(currentSnapView);
            }
        }
        return currentSnapView;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX,
                                      int velocityY) {
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        int positionInGroup = position % mGroupSize;
        if (positionInGroup != mCountFromGroupStartToCenter) {
            position = getCenterPositionForGroup(position, positionInGroup);
        }
        return position;
    }

    /**
     * Return next snap position. Can be -1 if could not find next position
     *
     * @return Next snap position
     */
    public int getNextSnapPosition() {
        return mNextSnapPosition;
    }
}
