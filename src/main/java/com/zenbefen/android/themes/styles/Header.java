/*
 * Style data for a header bar: background and icon colors, a text style name and a shadow string.
 */
package com.zenbefen.android.themes.styles;

@SuppressWarnings("FieldCanBeLocal")
public class Header {

    private int backgroundColor;
    private int iconColor;

    private String textStyle;
    private String shadow;

    public Header() {
    }

    /**
     * Copy constructor that takes every field from header except backgroundColor, which comes from
     * the argument. header must not be null.
     */
    public Header(Header header, int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.iconColor = header.iconColor;
        this.textStyle = header.textStyle;
        this.shadow = header.shadow;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public String getShadow() {
        return shadow;
    }

    public String getTextStyle() {
        return textStyle;
    }
}
