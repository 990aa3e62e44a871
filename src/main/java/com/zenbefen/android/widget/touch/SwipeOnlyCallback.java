/*
 * An ItemTouchHelper callback that allows horizontal swipes only, never drags, and reports each
 * swiped position to a SwipeController. Flags are worked out per holder, and a swipe is refused
 * when the controller turns swiping off, when the holder is not SwipeAllowed, or when the list
 * uses a GridLayoutManager. During a swipe the row fades as it slides out, and clearView restores
 * full opacity.
 */
package com.zenbefen.android.widget.touch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeOnlyCallback extends ItemTouchHelper.Callback {

    private final SwipeController controller;

    public SwipeOnlyCallback(SwipeController controller) {
        this.controller = controller;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        //disable drag behaviour
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        //disable drag behaviour
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        controller.onSwipeAction(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // The superclass resets the translation, and this line undoes the fade that onChildDraw
        // left behind.
        viewHolder.itemView.setAlpha(1);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags stop ItemTouchHelper from starting any gesture on this row.
        if (!controller.isSwipeEnabled() || !(viewHolder instanceof SwipeAllowed)) {
            return makeMovementFlags(0, 0);
        }

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(0, 0);
        } else {
            // START and END follow the layout direction, so swipes work the same way in
            // right-to-left layouts.
            return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The translation is set by hand and the row fades linearly. For example, with a width
            // of 400 and dX of -100, alpha is 1 - 100/400 = 0.75, and it reaches 0 at full width.
            final float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);

        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

}
