package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

/**
 * Style of the dashboard button widget. This is not the settings ButtonStyle used for screen
 * buttons.
 */
public class ButtonStyle extends WidgetStyle {

    private int stroke;
    private int cornerRadius;
    /**
     * -1 means no percentage radius, so the fixed cornerRadius applies.
     */
    private int cornerRadiusInPercent = -1;

    private int textSelectedColor;
    private String textStyle;

    public ButtonStyle() {
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getCornerRadiusInPercent() {
        return cornerRadiusInPercent;
    }

    public int getStroke() {
        return stroke;
    }

    public int getTextSelectedColor() {
        return textSelectedColor;
    }

    public String getTextStyle() {
        return textStyle;
    }
}
