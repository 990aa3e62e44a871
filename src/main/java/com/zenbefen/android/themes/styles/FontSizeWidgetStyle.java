/*
 * Adds three text sizes to WidgetStyle, which default to 12, 16 and 20 when the instance is built
 * through its constructor and the values are not overwritten.
 */
package com.zenbefen.android.themes.styles;

public class FontSizeWidgetStyle extends WidgetStyle {

    private int smallTextSize = 12;
    private int mediumTextSize = 16;
    private int largeTextSize = 20;

    public int getLargeTextSize() {
        return largeTextSize;
    }

    public int getMediumTextSize() {
        return mediumTextSize;
    }

    public int getSmallTextSize() {
        return smallTextSize;
    }
}
