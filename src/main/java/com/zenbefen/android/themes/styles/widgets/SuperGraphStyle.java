/*
 * Gson fills these fields from the graph's theme block, and the getters return them as read; there
 * is no logic, so every default is the field's own initializer or Java's 0 and null.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

/**
 * Style of the enhanced graph: its title, legend, period picker and value bar.
 */
public class SuperGraphStyle extends WidgetStyle {

    /**
     * Five text style names, one per text area; each stays null when its key is missing.
     */
    private String titleTextStyle;
    private String messageTextStyle;
    private String legendTextStyle;
    private String periodTextStyle;
    private String valueTextStyle;

    /**
     * Colors of the button icons and of the selected period.
     */
    private int buttonIconColor;
    private int periodSelectionColor;

    /**
     * The value bar background color; its opacity is kept in the separate alpha field below.
     */
    private int valueBarBackgroundColor;
    /**
     * Defaults to 1f when not set.
     */
    private float valueBarBackgroundAlpha = 1f;

    public SuperGraphStyle() {
    }

    public int getButtonIconColor() {
        return buttonIconColor;
    }

    public String getLegendTextStyle() {
        return legendTextStyle;
    }

    public String getMessageTextStyle() {
        return messageTextStyle;
    }

    public int getPeriodSelectionColor() {
        return periodSelectionColor;
    }

    public String getPeriodTextStyle() {
        return periodTextStyle;
    }

    public String getTitleTextStyle() {
        return titleTextStyle;
    }

    public float getValueBarBackgroundAlpha() {
        return valueBarBackgroundAlpha;
    }

    public int getValueBarBackgroundColor() {
        return valueBarBackgroundColor;
    }

    public String getValueTextStyle() {
        return valueTextStyle;
    }
}
