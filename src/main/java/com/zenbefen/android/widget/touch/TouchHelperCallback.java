/*
 * An ItemTouchHelper callback for reorderable lists. Drags pass each step to TouchListener.onMove.
 * When the gesture ends, one onItemMoved call reports the overall start and end positions, which
 * are recorded in lastFrom and lastTo and reset in clearView. Pick-up and release are forwarded to
 * holders that implement SelectionCallback, and to the listener when it is a DragStateListener.
 * Lists with a linear layout also allow horizontal swipes whenever touchListener permits them.
 */
package com.zenbefen.android.widget.touch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class TouchHelperCallback extends ItemTouchHelper.Callback {

    private final TouchListener touchListener;

    /**
     * This listener is optional. When it is null, a finished drag sends no summary.
     */
    private OnItemMovedListener listener;

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    public TouchHelperCallback(TouchListener listener) {
        this.touchListener = listener;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        this.listener = listener;
    }

    /**
     * -1 means no move has been recorded in the current gesture.
     */
    private int lastFrom = -1;
    private int lastTo = -1;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids drag in four directions with no swipe. Linear lists drag vertically and swipe
        // horizontally, with swiping still gated by isItemViewSwipeEnabled.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                    0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return touchListener.isSwipeEnabled();
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            final float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);

        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items are never moved across different view types.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Only the first step sets the start, while every step updates the end. For example,
        // dragging from 2 to 3 and then to 4 reports onItemMoved(2, 4) on release. Dragging back
        // to 2 reports nothing.
        if (lastFrom == -1) {
            lastFrom = source.getAdapterPosition();
        }
        lastTo = target.getAdapterPosition();

        // The listener gets each single step, and returning true tells ItemTouchHelper the move
        // happened.
        touchListener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        viewHolder.itemView.setAlpha(1);

        // The -1 release signal goes out only for holders that implement SelectionCallback, which
        // mirrors onSelectedChanged.
        if (viewHolder instanceof SelectionCallback) {
            ((SelectionCallback) viewHolder).onItemCleared();

            if (touchListener instanceof DragStateListener) {
                ((DragStateListener) touchListener).onItemStateChanged(-1);
            }
        }

        if (lastFrom != -1 && lastTo != -1 && lastFrom != lastTo) {
            if (listener != null) {
                listener.onItemMoved(lastFrom, lastTo);
            }
        }

        // The positions are reset after every release, swipes included, so the next gesture starts
        // fresh.
        lastFrom = -1;
        lastTo = -1;

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state, which marks a release, is skipped here, because release is handled in
        // clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof SelectionCallback) {
            ((SelectionCallback) viewHolder).onItemSelected();

            if (touchListener instanceof DragStateListener) {
                ((DragStateListener) touchListener).onItemStateChanged(viewHolder.getAdapterPosition());
            }
        }

        // The superclass runs after the notifications for both active and idle states.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swiped item's adapter position is passed on, and the listener decides what happens
        // to it.
        touchListener.onSwiped(viewHolder.getAdapterPosition());
    }
}
