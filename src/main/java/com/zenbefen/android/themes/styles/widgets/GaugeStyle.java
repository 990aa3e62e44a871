/*
 * Gauge widget style filled by Gson from its theme block; the getters hand out the label text
 * styles and the path background color and alpha unchanged.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class GaugeStyle extends WidgetStyle {

    /**
     * Either text style stays null when its key is absent.
     */
    private String minMaxLabelTextStyle;
    private String valueLabelTextStyle;

    private int pathBackgroundColor;
    /**
     * Defaults to 1f when not set; the color defaults to 0.
     */
    private float pathBackgroundAlpha = 1f;

    public GaugeStyle() {
    }

    public String getMinMaxLabelTextStyle() {
        return minMaxLabelTextStyle;
    }

    public float getPathBackgroundAlpha() {
        return pathBackgroundAlpha;
    }

    public int getPathBackgroundColor() {
        return pathBackgroundColor;
    }

    public String getValueLabelTextStyle() {
        return valueLabelTextStyle;
    }
}
