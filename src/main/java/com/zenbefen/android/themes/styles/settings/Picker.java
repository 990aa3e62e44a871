/*
 * Holds a background color and two text style names for pickers; it only stores them, and any
 * field left unset stays 0 or null.
 */
package com.zenbefen.android.themes.styles.settings;

/**
 * Style of pickers, bottom sheets and themed dialogs.
 */
public class Picker {

    private int backgroundColor;

    private String headerTextStyle;
    private String pinTypeTextStyle;

    public Picker() {
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getHeaderTextStyle() {
        return headerTextStyle;
    }

    public String getPinTypeTextStyle() {
        return pinTypeTextStyle;
    }
}
