/*
 * Holds a reporting widget's stroke, corner radius, three text sizes, icon colour and value text
 * style, each returned as stored.
 */
package com.zenbefen.android.themes.styles.widgets;

public class ReportingWidgetStyle {
    private int stroke;
    private int cornersRadius;
    private int smallTextSize;
    private int mediumTextSize;
    private int largeTextSize;
    /**
     * Has no preset, so it reads 0 unless set after construction, unlike the sizes below.
     */
    private int iconColor;
    private String valueTextStyle;

    /**
     * Presets stroke and corner radius to 2 and the text sizes to 12, 16 and 20; the icon colour
     * and value text style stay 0 and null.
     */
    public ReportingWidgetStyle() {
        this.stroke = 2;
        this.cornersRadius = 2;
        this.smallTextSize = 12;
        this.mediumTextSize = 16;
        this.largeTextSize = 20;
    }

    public int getCornersRadius() {
        return cornersRadius;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getLargeTextSize() {
        return largeTextSize;
    }

    public int getMediumTextSize() {
        return mediumTextSize;
    }

    public int getSmallTextSize() {
        return smallTextSize;
    }

    public int getStroke() {
        return stroke;
    }

    public String getValueTextStyle() {
        return valueTextStyle;
    }
}
