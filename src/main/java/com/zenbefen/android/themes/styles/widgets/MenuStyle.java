/*
 * WidgetStyle for menus that only adds a value text-style name, null when unset.
 */
package com.zenbefen.android.themes.styles.widgets;

import com.zenbefen.android.themes.styles.WidgetStyle;

public class MenuStyle extends WidgetStyle {

    private String valueTextStyle;

    public MenuStyle() {
    }

    public String getValueTextStyle() {
        return valueTextStyle;
    }
}
