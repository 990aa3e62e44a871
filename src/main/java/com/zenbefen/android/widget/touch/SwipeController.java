/*
 * Supplies the swipe switch and receives the swiped adapter position.
 */
package com.zenbefen.android.widget.touch;

public interface SwipeController {

    boolean isSwipeEnabled();

    void onSwipeAction(int position);
}
