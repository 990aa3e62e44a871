/*
 * Receives the new selected state each time a PressableTextView sets and reports its selection.
 */
package com.zenbefen.android.widget.dashboard.views.button;

@SuppressWarnings("WeakerAccess")
public interface OnSelectedChangedListener {

    void onSelectedChanged(boolean selected);

}
