/*
 * RGB widget style filled by Gson with the handle's stroke width and color; neither has a default,
 * so both read 0 when absent.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class RGBStyle extends WidgetStyle {

    private int handleStrokeWidth;
    private int handleStrokeColor;

    public RGBStyle() {
    }

    public int getHandleStrokeColor() {
        return handleStrokeColor;
    }

    public int getHandleStrokeWidth() {
        return handleStrokeWidth;
    }
}
