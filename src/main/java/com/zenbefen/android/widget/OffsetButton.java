/*
 * Button whose label shifts down by one dp while pressed, by moving padding from the bottom to the
 * top, and whose saved padding is put back on release. Press and release changes are posted to the
 * view's message queue, and any still pending are dropped when the view is detached.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.util.OsUtil;

public class OffsetButton extends AppCompatButton {

    private int pressOffset;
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

    public OffsetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPressState();
    }

    public OffsetButton(Context context) {
        super(context);
        setupPressState();
    }

    private void setupPressState() {
        // The 1 dp shift is converted to pixels once; long click and text selection are turned off
        // for this button.
        pressOffset = OsUtil.dpToPxInt(1, getContext());
        setLongClickable(false);
        setTextIsSelectable(false);
    }

    protected void applyPressedPadding() {
        // Padding is saved at press time so release can restore it exactly; e.g. top 8, bottom 8
        // and a 3 px offset give 11 and 5 while pressed, then 8 and 8 again. Padding set by other
        // code while pressed is replaced on release.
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
        removeCallbacks(pressRunnable);
        removeCallbacks(releaseRunnable);
    }

    @Override
    public boolean performLongClick() {
        // On Samsung devices up to Android 8.1 a NullPointerException from the platform's long
        // click is logged with the view id and the click counts as handled; elsewhere the platform
        // result is returned as is.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            try {
                return super.performLongClick();
            } catch (NullPointerException e) {
                AppLogger.logError("OffsetButton", "id=" + getId(), e);
            }
        } else {
            return super.performLongClick();
        }
        return true;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Only a real change of pressed state posts work, so repeated setPressed(true) calls
        // cannot apply the offset twice and lose the saved padding.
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
