/*
 * Reserves a strip below list rows and paints a line in it. getItemOffsets and onDraw both ask
 * hasDivider, so the space a row is given and the line painted there always agree. A subclass
 * decides which rows get no divider by overriding isIgnoreViewId.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;

/**
 * Draws a thin divider line below each row of a vertical list, except below the rows whose view id
 * a subclass ignores.
 */
public class RecyclerViewListDivider extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;

    public RecyclerViewListDivider(@NonNull Context context) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.black_10_transparent));
        // The line is one dp tall, rounded to whole pixels and never thinner than one pixel. For
        // example, density 0.75 rounds to 1 and density 2.625 rounds to 3.
        mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    /**
     * @return whether no divider is drawn below a row with this view id
     */
    protected boolean isIgnoreViewId(int viewId) {
        return false;
    }

    private boolean hasDivider(@NonNull View view, @NonNull RecyclerView parent) {
        // NO_POSITION comes back for a row that has no adapter position, such as one being
        // removed; such a row gets no divider.
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // No divider below the last row
        return !isIgnoreViewId(view.getId()) && adapter != null && position != RecyclerView.NO_POSITION
                && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the bottom is offset, so the line sits in the gap opened under the row and never
        // overlaps the next row.
        outRect.set(0, 0, 0, hasDivider(view, parent) ? mHeight : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The line spans the width between the list's left and right padding, not the full view
        // width.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Adding translationY makes the line follow a row that an item animation is
                // moving, instead of staying at its layout position.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                canvas.drawRect(left, top, right, top + mHeight, mPaint);
            }
        }
    }
}
