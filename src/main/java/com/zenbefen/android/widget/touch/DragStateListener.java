package com.zenbefen.android.widget.touch;

/**
 * Touch listener that also hears which item is held during drag or swipe.
 */
public interface DragStateListener extends TouchListener {

    /**
     * Called with the adapter position of the item picked up for drag or swipe,
     * and with -1 once it is released.
     * @param position adapter position of the item, or -1
     */
    void onItemStateChanged(int position);
}
