/*
 * Describes an input field's stroke, background, corner radius, text style and hint alpha. Most
 * values are returned as stored, while the icon colour is taken from the theme passed in rather
 * than from any field here.
 */
package com.zenbefen.android.themes.styles.settings;

import com.zenbefen.android.themes.AppTheme;

public class InputField {

    /**
     * Sentinel for "not set" on the background colour and percentage corner radius.
     */
    public static final int NONE = -1;

    private int strokeWidth;
    private int strokeColor;
    private float strokeAlpha;
    private float strokeUnselectedAlpha;

    /**
     * Starts at NONE while strokeColor starts at 0, so an unset background reads as -1.
     */
    private int backgroundColor = NONE;
    private float backgroundAlpha;

    private int cornerRadius;
    /**
     * Defaults to NONE, unlike cornerRadius, which defaults to 0.
     */
    private int cornerRadiusInPercent = NONE;

    private String textStyle;

    private float hintAlpha;

    public InputField() {
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getCornerRadiusInPercent() {
        return cornerRadiusInPercent;
    }

    public float getHintAlpha() {
        return hintAlpha;
    }

    /**
     * Uses none of this object's fields: it asks the theme for its colour tagged "green" and, only
     * when that lookup returns -1, falls back to the theme's primary colour.
     */
    public int getIconColor(AppTheme appTheme) {
        int color = appTheme.getColorByTag("green");
        if (color == -1) {
            color = appTheme.getPrimaryColor();
        }
        return color;
    }

    public float getStrokeAlpha() {
        return strokeAlpha;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeUnselectedAlpha() {
        return strokeUnselectedAlpha;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public String getTextStyle() {
        return textStyle;
    }
}
