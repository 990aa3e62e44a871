package com.zenbefen.android.themes.styles.settings;

/**
 * Style of the settings switch and of the labels on either side of it.
 */
public class SwitchStyle {

    private int circleColor;
    private int strokeColor;

    private String activeLabelTextStyle;
    private String idleLabelTextStyle;

    public SwitchStyle() {
    }

    public String getActiveLabelTextStyle() {
        return activeLabelTextStyle;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public String getIdleLabelTextStyle() {
        return idleLabelTextStyle;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
