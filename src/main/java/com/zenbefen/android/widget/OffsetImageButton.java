/*
 * Offset image view that also dims to 60% opacity while pressed and remembers its click listener
 * so callers can read it back through getOnClickListener.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class OffsetImageButton extends OffsetImageView {

    protected OnClickListener clickListener;

    public OffsetImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OffsetImageButton(Context context) {
        super(context);
    }

    @Override
    protected void applyPressedPadding() {
        super.applyPressedPadding();
        setAlpha(0.6f);
    }

    @Override
    protected void restorePadding() {
        super.restorePadding();
        setAlpha(1f);
    }

    public OnClickListener getOnClickListener() {
        return clickListener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is kept here too because the platform View offers no public getter for it.
        super.setOnClickListener(l);
        this.clickListener = l;
    }
}
