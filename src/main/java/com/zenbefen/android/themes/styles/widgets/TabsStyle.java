package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class TabsStyle extends WidgetStyle {

    /**
     * Name of the tab item text style.
     */
    public String tabItemTextStyle;
    /**
     * Name of the shadow style under the tabs; null gives no elevation.
     */
    public String shadow;

    public TabsStyle() {
    }
}
