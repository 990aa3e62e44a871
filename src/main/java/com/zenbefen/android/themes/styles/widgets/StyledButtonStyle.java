/*
 * Final WidgetStyle for styled buttons holding a text-style name, a stroke width and a corner
 * radius.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public final class StyledButtonStyle extends WidgetStyle {
    private String textStyle;
    private int stroke;
    private int cornersRadius;

    /**
     * Presets stroke and corner radius to 2; the text style stays null until set.
     */
    public StyledButtonStyle() {
        this.stroke = 2;
        this.cornersRadius = 2;
    }

    public int getCornersRadius() {
        return cornersRadius;
    }

    public int getStroke() {
        return stroke;
    }

    public String getTextStyle() {
        return textStyle;
    }
}
