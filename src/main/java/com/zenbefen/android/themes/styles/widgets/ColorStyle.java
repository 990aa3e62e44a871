/*
 * Package-private WidgetStyle carrying a single colour, set by the one-argument constructor or
 * left at 0 by the no-argument one.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

class ColorStyle extends WidgetStyle {
    private int color;

    ColorStyle(int color) {
        this.color = color;
    }

    ColorStyle() {
    }

    public int getColor() {
        return color;
    }
}
