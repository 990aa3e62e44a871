/*
 * Holds one text style name for the interval border; it stays null when no value is set.
 */
package com.zenbefen.android.themes.styles.settings;

public class TimerSettingsStyle {

    private String intervalBorderTextStyle;

    public TimerSettingsStyle() {
    }

    public String getIntervalBorderTextStyle() {
        return intervalBorderTextStyle;
    }
}
