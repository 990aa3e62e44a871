package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class LCDStyle extends WidgetStyle {

    /**
     * -1 means the LCD has no default color of its own and takes the widgets color.
     */
    private int defaultColor = -1;

    private int lightColor;
    private int darkColor;

    /**
     * Drawable name of the logo; null keeps the built-in logo.
     */
    private String logoImage;

    public LCDStyle() {
    }

    public int getDarkColor() {
        return darkColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public int getLightColor() {
        return lightColor;
    }

    public String getLogoImage() {
        return logoImage;
    }
}
