/*
 * Lets a view holder react to being picked up or released.
 */
package com.zenbefen.android.widget.touch;

public interface SelectionCallback {

    void onItemSelected();

    void onItemCleared();
}
