/*
 * Image view that nudges its content down one dp while pressed, adding the offset to the top
 * padding and taking it from the bottom. On release it restores the padding saved at press time.
 * Both changes are posted rather than applied inside setPressed, pending ones are cancelled on
 * detach, and subclasses hook the press and release steps through the two protected methods.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenbefen.android.util.OsUtil;

public class OffsetImageView extends AppCompatImageView {

    private int savedPaddingTop = 0;
    private int savedPaddingBottom = 0;

    private final Runnable pressRunnable = new Runnable() {
        @Override
        public void run() {
            applyPressedPadding();
        }
    };

    private final Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            restorePadding();
        }
    };

    private final int pressOffset;

    public OffsetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pressOffset = OsUtil.dpToPxInt(1, getContext());

    }

    public OffsetImageView(Context context) {
        super(context);
        pressOffset = OsUtil.dpToPxInt(1, getContext());
    }

    protected void applyPressedPadding() {
        savedPaddingTop = getPaddingTop();
        savedPaddingBottom = getPaddingBottom();
        setPaddingRelative(getPaddingStart(), savedPaddingTop + pressOffset,
                getPaddingEnd(), savedPaddingBottom - pressOffset);
    }

    protected void restorePadding() {
        setPaddingRelative(getPaddingStart(), savedPaddingTop,
                getPaddingEnd(), savedPaddingBottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping pending runnables stops a queued press or release from changing padding after
        // the view leaves the window.
        removeCallbacks(pressRunnable);
        removeCallbacks(releaseRunnable);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Only a real change of state posts work; applying the offset twice would shift the
        // padding by two dp and overwrite the saved originals.
        final boolean needsRefresh = pressed != isPressed();
        super.setPressed(pressed);
        if (needsRefresh) {
            if (pressed) {
                post(pressRunnable);
            } else {
                post(releaseRunnable);
            }
        }
    }
}
