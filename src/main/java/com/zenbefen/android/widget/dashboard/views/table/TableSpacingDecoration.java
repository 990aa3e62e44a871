/*
 * Adds fixed vertical gaps, in pixels, between items of a RecyclerView through item offsets. The
 * no-argument constructor leaves spacing at zero with fromBottom true, so it adds nothing until
 * setSpacing is called. setSpacing changes only offsets computed after the call.
 */
package com.zenbefen.android.widget.dashboard.views.table;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class TableSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean fromBottom = true;

    public TableSpacingDecoration(int spacing, boolean fromBottom) {
        this.spacing = spacing;
        this.fromBottom = fromBottom;
    }

    public TableSpacingDecoration() {
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Bottom spacing for all items except the last one, otherwise top spacing for every item
        if (fromBottom) {
            // Example: with 4 items, positions 0 to 2 get bottom spacing and position 3 gets none.
            // A view that is being removed reports position -1, which is below the limit, so it
            // also gets spacing.
            if (parent.getChildAdapterPosition(view) < parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = spacing;
            }
        } else {
            outRect.top = spacing;
        }
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
