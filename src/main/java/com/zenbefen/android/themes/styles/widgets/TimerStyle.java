package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

/**
 * Widget style read from the theme. The widget draws with the shared widget colors, so no field
 * of its own is read yet.
 */
public class TimerStyle extends WidgetStyle {

    public TimerStyle() {
    }
}
