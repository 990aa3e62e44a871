/*
 * Adds spacing around the rows of a RecyclerView. Each row gets the same left and right margin and
 * no bottom margin. Every row after the first gets a top gap, so the gap appears only between
 * rows.
 */
package com.zenbefen.android.widget.reports.recipients;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int topMargin;
    private final int sideMargin;

    public SpacingItemDecoration(int sideMargin, int topMargin) {
        this.sideMargin = sideMargin;
        this.topMargin = topMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Position 0 gets no top gap, and neither does RecyclerView.NO_POSITION (-1) for a view
        // that is not tied to the adapter.
        if (position > 0) {
            outRect.top = topMargin;
        }
        outRect.left = sideMargin;
        outRect.right = sideMargin;
        outRect.bottom = 0;
    }
}
