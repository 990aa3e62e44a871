package com.zenbefen.android.widget.touch;

/**
 * Gets move and swipe events from TouchHelperCallback, as adapter positions.
 */
public interface TouchListener {

    /**
     * Called when ItemTouchHelper wants to move the dragged item from its old position to
     * the new position.
     * @param fromPosition The start position of the moved item.
     * @param toPosition The resolved position of the moved item.
     */
    boolean onMove(int fromPosition, int toPosition);

    /** Decides whether item views can be swiped. */
    boolean isSwipeEnabled();

    /**
     * position is the adapter position of the swiped item.
     */
    void onSwiped(int position);
}
