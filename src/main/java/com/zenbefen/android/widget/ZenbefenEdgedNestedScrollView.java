/*
 * Nested scroll view that reports the current theme's primary colour as its solid background,
 * which the view system uses when drawing fading edges. The colour is read on each call, so a
 * theme change shows up on the next draw.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import com.zenbefen.android.themes.ThemesManager;

public class ZenbefenEdgedNestedScrollView extends NestedScrollView {

    public ZenbefenEdgedNestedScrollView(Context context) {
        super(context);
    }

    @Override
    public int getSolidColor() {
        return ThemesManager.getInstance().getCurrentAppTheme().getPrimaryColor();
    }

    public ZenbefenEdgedNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
