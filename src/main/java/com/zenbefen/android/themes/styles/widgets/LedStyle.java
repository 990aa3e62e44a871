/*
 * LED widget style filled by Gson; it holds only a stroke color, 0 when the theme sets none.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class LedStyle extends WidgetStyle {

    private int strokeColor;

    public LedStyle() {
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
