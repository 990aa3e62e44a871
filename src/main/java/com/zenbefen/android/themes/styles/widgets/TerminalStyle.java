package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class TerminalStyle extends WidgetStyle {

    /**
     * -1 means the terminal has no default color of its own and takes the widgets color.
     */
    private int defaultColor = -1;

    private int lightColor;
    private int darkColor;

    private String inputLineTextStyle;

    public TerminalStyle() {
    }

    public int getDarkColor() {
        return darkColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public String getInputLineTextStyle() {
        return inputLineTextStyle;
    }

    public int getLightColor() {
        return lightColor;
    }
}
