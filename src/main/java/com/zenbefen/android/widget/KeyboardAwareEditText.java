/*
 * Edit text that shows its cursor only while it has focus and the soft keyboard is reported as
 * showing. The keyboard state arrives as a local broadcast, which it listens for only while
 * attached to a window, and focus changes reapply the last known state.
 */
package com.zenbefen.android.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * An EditText that automatically hides/shows cursor based on keyboard state
 */
public class KeyboardAwareEditText extends androidx.appcompat.widget.AppCompatEditText {

    private boolean keyboardShowing = false;

    public KeyboardAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardAwareEditText(Context context) {
        super(context);
    }

    private final BroadcastReceiver keyboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as hidden; the state is stored even when unfocused so it can
            // be applied once focus arrives.
            keyboardShowing = intent.getBooleanExtra("is_showing", false);
            if (isFocused()) {
                updateCursorVisibility(keyboardShowing);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(keyboardReceiver, new IntentFilter("com.zenbefen.android.ACTION_KEYBOARD_STATE_CHANGED"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering pairs with the registration in onAttachedToWindow, so the broadcast
        // manager stops holding this view's receiver.
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(keyboardReceiver);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            updateCursorVisibility(keyboardShowing);
        } else if (keyboardShowing) {
            keyboardShowing = false;
            updateCursorVisibility(keyboardShowing);
        }
    }

    /**
     * Subclasses can override this to react differently to the keyboard state.
     */
    protected void updateCursorVisibility(boolean isShowing) {
        setCursorVisible(isShowing);
    }

}
