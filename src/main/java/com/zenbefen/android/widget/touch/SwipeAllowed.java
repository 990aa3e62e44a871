/*
 * A marker that SwipeOnlyCallback requires before it lets a holder swipe.
 */
package com.zenbefen.android.widget.touch;

public interface SwipeAllowed {
}
