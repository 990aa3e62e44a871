/*
 * Time input widget style filled by Gson, holding text style names for the time and the week, null
 * when unset.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class TimeInputStyle extends WidgetStyle {

    private String timeTextStyle;
    private String weekTextStyle;

    public TimeInputStyle() {
    }

    public String getTimeTextStyle() {
        return timeTextStyle;
    }

    public String getWeekTextStyle() {
        return weekTextStyle;
    }
}
