/*
 * Callback receiving the index of the row whose pin button was clicked.
 */
package com.zenbefen.android.widget.pin;

public interface OnPinRequestedListener {

    void onPinRequested(int index);

}
