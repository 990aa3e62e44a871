/*
 * Scroll view that reports the current theme's primary colour as its solid background for fading
 * edges, fetched again on every call.
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.zenbefen.android.themes.ThemesManager;

public class ZenbefenEdgedScrollView extends ScrollView {

    public ZenbefenEdgedScrollView(Context context) {
        super(context);
    }

    public ZenbefenEdgedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getSolidColor() {
        return ThemesManager.getInstance().getCurrentAppTheme().getPrimaryColor();
    }
}
